/*
 * Runs the face-verification step between a code scan and the identity result screen. A sticky
 * S2iFaceResultMessage supplies the captured face image bytes, the face token, the scan result and
 * whether the camera was switched; onCreate registers first so these arrive, then exits early if
 * any of the three inputs it checks is missing. FindFaceTask rotates the image, shows it as a
 * round preview under a spinning frame, and runs the platform face detector off the main thread.
 * If a face is found, the image and token are posted as JSON to a remote face-comparison service
 * with a configured auth value; a score above 80 opens the identity result screen, and failures
 * are reported through one confirm dialog that closes the screen.
 */
package com.selvara.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.eventbus.message.S2iFaceResultMessage;
import com.selvara.net.ValidateFaceRequest;
import com.selvara.okhttp.android.base.model.FaceBack;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S2iFaceExecuteActivity extends AbsBaseActivity {

    private ImageView faceImageFrame;
    private ImageView faceImageReal;
    /**
     * Encoded image bytes from the sticky message; null means no message arrived, and onCreate
     * finishes.
     */
    private byte[] imageData;
    private String faceToken;
    private static final String TAG = "S2iFaceExecuteActivity";
    private AlertDialog sAlertDialog;
    /**
     * Kept so onDestroy can cancel detection if the screen closes while it runs.
     */
    private FindFaceTask findFaceTask;

    //跳转界面的码识别信息,保存后显示在结果界面用
    private NanogridDecodersResponseModel nanogridDecoderDto;

    /**
     * Created on the UI thread inside FindFaceTask; the dialog stops it with clearAnimation on the
     * frame view.
     */
    private RotateAnimation rotate;

    //是否切换了摄像头
    private boolean isCameraChanged;
    private TextView waitValidateText;
    /**
     * Read from the FACE_AUTH config key with an empty default and passed unchanged to the
     * validation request.
     */
    private String auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede the checks below: registering on the main thread delivers the sticky
        // S2iFaceResultMessage to this MAIN-mode subscriber at once, which fills imageData,
        // faceToken and nanogridDecoderDto.
        EventBus.getDefault().register(this);

        // Each missing input finishes the screen before any layout is set, so later code can rely
        // on all three being non-null.
        if(imageData==null){
            RLog.e(TAG,"no face image data was found, please check");
            finish();
            return;
        }
        if(StringUtils.isEmpty(faceToken)){
            RLog.e(TAG,"no face token was found, please check");
            finish();
            return;
        }
        if(nanogridDecoderDto==null){
            RLog.e(TAG,"no result was found, please check");
            finish();
            return;
        }

        auth = GlobInfo.getConfigValue("FACE_AUTH", "");

        setContentView(R.layout.s2i_face_execute);
        enableBackBtn();
        setCustomTitle(getString(R.string.discover_face));

        faceImageFrame=findViewById(R.id.face_image_frame);
        faceImageReal=findViewById(R.id.face_image_real);
        waitValidateText=findViewById(R.id.wait_validate_text);
        // Detection starts only after the views are found, because the task updates faceImageReal
        // and faceImageFrame from its UI callback.
        findFaceTask = new FindFaceTask(imageData);
        findFaceTask.execute();
    }

    /**
     * 接收识别结果,跳转到结果页面前的结果信息
     * @param s2iFaceResultMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void getFaceMessage(S2iFaceResultMessage s2iFaceResultMessage){
        if(null != s2iFaceResultMessage){
            imageData=s2iFaceResultMessage.getData();
            nanogridDecoderDto=s2iFaceResultMessage.getNanogridDecoderDto();
            faceToken=s2iFaceResultMessage.getFaceToken();
            isCameraChanged=s2iFaceResultMessage.isCameraChanged();
        }
    }

    private class FindFaceTask extends AsyncTask<Void, Void, FaceDetector.Face[]> {

        private final byte[] data;
        private Bitmap bitmap;

        FindFaceTask(byte[] data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected FaceDetector.Face[] doInBackground(Void... voids) {
            bitmap = ImageUtil.convertByteToBitmap(data);

            int degrees;
            // Rotation depends on the camera: 270 degrees after a camera switch, otherwise 90.
            if(isCameraChanged) {
                degrees = 270;
            }else {
                degrees=90;
            }
            bitmap = ImageUtil.rotateBmp(bitmap,degrees);

            // The platform FaceDetector accepts only RGB_565 bitmaps, so a mutable RGB_565 copy
            // replaces the rotated bitmap.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            // Views may only be touched on the UI thread, so the round preview and the endlessly
            // repeating 2-second rotation of the frame are posted from this background thread.
            runOnUiThread(() -> {
                faceImageReal.setImageBitmap(toRoundBitmap(bitmap));
                //创建旋转动画
                rotate = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                //定义一个采样方式
                LinearInterpolator lin = new LinearInterpolator();
                rotate.setInterpolator(lin);
                //设置动画执行的时间
                rotate.setDuration(2000);
                //设置动画重复执行的次数
                rotate.setRepeatCount(-1);
                //不保持动画完成状态
                rotate.setFillAfter(false);
                //设置下次动画开始等待的时间
                rotate.setStartOffset(10);
                //开始动画
                faceImageFrame.startAnimation(rotate);
            });

            // Searches for at most 5 faces; findFaces returns how many it found, and zero maps to
            // null so onPostExecute shows the unidentified-face dialog.
            FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 5);
            FaceDetector.Face[] faces = new FaceDetector.Face[5];
            int count = faceDetector.findFaces(bitmap, faces);
            if (count > 0) {
                return faces;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(FaceDetector.Face[] faces) {
            // A detected face leads to the remote check; if the JSON array cannot be built, no
            // request is sent.
            if (faces != null && bitmap != null) {
                JSONArray array = getJSONArray(bitmap);
                if(array!=null) {
                    doFaceDetectorByBaiDu(array);
                }
            }else {
                createLoupeTipDialog(getString(R.string.face_unidentified_title),getString(R.string.face_unidentified_message));
            }
        }
    }

    public void createLoupeTipDialog(String title,String message) {
        // Only one dialog exists at a time. Calls made while one is open are ignored, so the first
        // message wins. A late answer after the screen was left shows nothing.
        if (sAlertDialog == null && !isDestroyed()) {
            RelativeLayout tipMsgLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_s2i_exit_confirm, new RelativeLayout(this), false).findViewById(R.id.rl_exit);
            sAlertDialog = new AlertDialog.Builder(this).create();
            sAlertDialog.show();
            // Once any result dialog appears, the spinning frame stops and the waiting text is
            // hidden.
            faceImageFrame.clearAnimation();
            waitValidateText.setVisibility(View.GONE);
            sAlertDialog.setContentView(tipMsgLayout);
            sAlertDialog.setCanceledOnTouchOutside(false);
            sAlertDialog.setCancelable(false);
            Button mPositive = tipMsgLayout.findViewById(R.id.grain_tip_btn_ok);
            TextView titleView = tipMsgLayout.findViewById(R.id.location_tip_tv_title);
            titleView.setText(title);
            LinearLayout cancelLayout = tipMsgLayout.findViewById(R.id.btn_cancel_layout);
            cancelLayout.setVisibility(View.GONE);
            TextView messageView = tipMsgLayout.findViewById(R.id.location_tip_tv_msg);
            messageView.setText(message);
            mPositive.setText(R.string.btn_confirm);
            // The dialog cannot be cancelled, so confirming is the only way out, and it also
            // closes the screen.
            mPositive.setOnClickListener(view -> {
                if (sAlertDialog != null) {
                    sAlertDialog.dismiss();
                    sAlertDialog = null;
                    finish();
                }
            });
        }
    }

    /**
     * Known error codes map to fixed inline messages, with 222201 and 222205 sharing one; any
     * other code, including 0 when the score was too low, uses the generic failure resource.
     */
    private void showFailReason(int error_code) {
        String title = getString(R.string.face_validation_failed_title);
        String message;

        switch (error_code){
            case 222201:
            case 222205:
                message = "服务端请求失败";
                break;
            case 222202:
                message = "图片中没有人脸";
                break;
            case 223115:
                message = "人脸光照不好";
                break;
            case 222209:
                message = "face token不存在";
                break;
            case 223120:
                message = "活体检测未通过";
                break;
            default:
                message = getString(R.string.face_validation_failed_message);
                break;
        }

        createLoupeTipDialog(title,message);
    }

    private void validateFail(){
        String title = getString(R.string.face_validation_failed_title);
        String message = getString(R.string.face_validation_failed_message);
        createLoupeTipDialog(title,message);
    }

    /**
     * Crops a square and masks it to a circle. Example: 600×400 gives clip 100 and source rect
     * 100..500 × 0..400 drawn into a 400×400 output; a portrait 400×600 takes the top 400×400
     * rather than the centre. roundPx uses integer division, so an odd side such as 401 gives
     * radius 200.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // The division is done on ints before assignment, so 601×400 gives clip 100 and a
            // source rect of 100..501.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff35cbc9;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        paint.setAntiAlias(true);
        // Fills the output with fully transparent pixels so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        // SRC_IN keeps bitmap pixels only where the circle was painted; the circle's own colour is
        // replaced, so it serves only as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Two entries are sent, the captured image as Base64 and the stored face token, each with the
     * same fixed face type, liveness and quality settings; if either entry fails to build, the
     * whole array is dropped.
     */
    private JSONArray getJSONArray(Bitmap bitmap) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject1=setJsonObject(ImageUtil.BitmapToBase64(bitmap),"BASE64");
        JSONObject jsonObject2=setJsonObject(faceToken,"FACE_TOKEN");
        if(jsonObject1==null||jsonObject2==null){
            return null;
        }

        jsonArray.put(jsonObject1);
        jsonArray.put(jsonObject2);
        return jsonArray;
    }

    private JSONObject setJsonObject(String data, String format){
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("image", data);
            jsonObject.put("image_type", format);
            jsonObject.put("face_type", "LIVE");
            jsonObject.put("liveness_control", "LOW");
            jsonObject.put("quality_control", "HIGH");
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    private void doFaceDetectorByBaiDu(JSONArray jsonArray) {
        ValidateFaceRequest faceRequest = new ValidateFaceRequest();
        // Dialog work in both callbacks is posted with runOnUiThread before it touches views.
        faceRequest.post(auth,jsonArray.toString(), new HttpClientCallback<FaceBack>() {

            @Override
            public void onSuccess(FaceBack faceBack) {
                // Success needs a non-null response, a non-null result and error_code 0, and then
                // a score above 80.0; a score of exactly 80.0 fails and shows the generic message
                // through showFailReason(0).
                if (faceBack != null && faceBack.getFaceResult() != null && faceBack.getError_code() == 0) {
                    if (faceBack.getFaceResult().getScore() > 80.0) {
                        Intent intent = new Intent();
                        intent.setClass(S2iFaceExecuteActivity.this, S2iNewDecIdentityCardActivity.class);
                        // The scan result is forwarded to the identity result screen with the
                        // from-capture view state, and RESULT_OK tells the caller that the check
                        // passed before this screen finishes.
                        intent.putExtra("s2i_result", nanogridDecoderDto);
                        intent.putExtra(S2iNewDecBaseActivity.STR_RESULTVIEWSTATE_KEY,
                                S2iNewDecBaseActivity.ResultViewState.VIEWSTATE_FROMCAPTURE);
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        runOnUiThread(() -> showFailReason(faceBack.getError_code()));
                    }
                }else {
                    // A null response shows no dialog.
                    if(faceBack!=null){
                        runOnUiThread(() -> showFailReason(faceBack.getError_code()));
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // Transport failures ignore the code and text and show the generic failure dialog.
                runOnUiThread(() -> validateFail());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (findFaceTask != null) {
            // cancel(true) interrupts the background thread if detection is still running and
            // prevents onPostExecute from being called.
            findFaceTask.cancel(true);
        }
        // Removes every sticky event on the default bus, not only the face message, then
        // unregisters so no further events reach the destroyed screen.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }
}
