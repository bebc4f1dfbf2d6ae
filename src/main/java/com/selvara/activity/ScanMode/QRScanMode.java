/*
 * Runs the QR-code scan mode of the camera screen: it builds the QR overlay and focus views, sets
 * zoom and flash, moves to neighbouring modes on swipe or tap, and decodes preview frames. A frame
 * passed to handlePreviewImageData sets skipDecode and starts a background task. The task crops
 * the centre of the frame, rotates it, tries HMS ScanUtil and falls back to ZXing, then reports
 * the frame's colour analysis to onLightChange, which shows or hides the torch button. A decoded
 * string is either sent back through the mode callback or checked against white and black lists
 * and opened as a web page or barcode screen. skipDecode is cleared in the task's result handling
 * or by a dialog's confirm callback.
 */
package com.selvara.activity.ScanMode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.S2i.s2i.R;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.selvara.activity.CameraInterface;
import com.selvara.activity.S2iBarcodeActivity;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.bean.helpModel.HelpModel;
import com.selvara.camera.FocusView;
import com.selvara.camera.QrFocusView;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.QrCodeUtils;
import com.selvara.util.RLog;
import com.selvara.view.CustomViewL;
import com.selvara.view.scan.NavigationSettingView;
import com.selvara.view.scan.QrView;

import java.util.ArrayList;
import java.util.List;

/**
 * File: QRScanMode
 * From: 扫一扫识别
 */
public class QRScanMode extends BaseScanMode {
    protected static final String TAG = "QRScanMode";

    /**
     * When true, preview frames are dropped without decoding. It is set while a decode task runs,
     * and by setUpZoom on "CRUISE" device types. The task's onPostExecute and the block dialogs'
     * confirm callbacks clear it.
     */
    private boolean skipDecode = false;

    public QRScanMode(@NonNull ScanModeCallback callback, boolean sdk, @NonNull CameraInterface cameraInterface) {
        super(callback, sdk, cameraInterface);
        // Builds the views right after the base constructor has stored the callback, sdk flag and
        // camera interface, which initWithSuperView reads through context and cameraInterface.
        initWithSuperView();
    }

    @Override
    protected void initWithSuperView() {
        super.initWithSuperView();

        // scanView must be a QrView, because the listener below, onLightChange and the layout code
        // cast it to QrView.
        scanView = new QrView(context);
        focusView = new QrFocusView(context);
        focusView.setButtonName(context.getString(R.string.scan_mode_qr));
        ((QrView) scanView).setLightChangeListener((button, isChecked) -> {
            // The torch toggle both drives the camera flash and records its state in
            // GlobInfo.QR_OPEN_LIGHT, which onLightChange reads so the button is not hidden while
            // the torch is on.
            if (isChecked) {
                cameraInterface.openFlash();
                GlobInfo.QR_OPEN_LIGHT = true;
            } else {
                cameraInterface.closeFlash();
                GlobInfo.QR_OPEN_LIGHT = false;
            }
        });
        // Placing the light button needs the focus view's laid-out position, so it is deferred
        // with post until after layout; the null check covers focusView being cleared before the
        // runnable runs.
        scanView.post(() -> {
            if (focusView == null) {
                return;
            }
            ((QrView) scanView).setLightPosition(focusView);
        });

        updateSettingButtons();
    }

    @Override
    protected void updateSettingButtons() {
        super.updateSettingButtons();
        // In SDK use, back goes in the left slot and settings in the first right slot, with back
        // hidden when changeLeftBackState is true. Otherwise settings takes the left slot.
        if (settingView != null) {
            settingView.reset();
            if (sdk) {
                settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, changeLeftBackState() ? View.GONE : View.VISIBLE);
            } else {
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
            }
            // Whichever branch ran above, Constants.isShowSettings has the last word on settings
            // visibility and overrides the VISIBLE set in the sdk branch.
            if (Constants.isShowSettings()) {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
            } else {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.GONE);
            }
            settingView.hideUseLessButton();
        }
        // Runs even when settingView is null.
        updateServerTypeColor();
    }

    @NonNull
    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_QRCODE;
    }

    @Nullable
    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    @Override
    public void addFocusViewToSuperview(@NonNull RelativeLayout mainLayout) {
        // Each view is first removed if mainLayout already holds it, so addView never receives a
        // child that still has this parent. The fixed indices 2 and 3 need mainLayout to hold at
        // least two other children, and they put the scan overlay above the focus view.
        if (focusView != null) {
            if (focusView.getParent() == mainLayout) {
                mainLayout.removeView(focusView);
            }
            focusView.setVisibility(View.VISIBLE);
            mainLayout.addView(focusView, 2);
        }
        if (scanView != null) {
            // Only the scan view step is guarded; an exception there is logged and swallowed,
            // while the focus view step above is not wrapped.
            try {
                if (scanView.getParent() == mainLayout) {
                    mainLayout.removeView(scanView);
                    RLog.i("允许LupeScan:removeView-focusView");
                }
                scanView.setVisibility(View.VISIBLE);
                mainLayout.addView(scanView, 3);
                scanView.setHintVisible(View.GONE);
                initTipGif();
            } catch (Exception e) {
                RLog.e(TAG, "addFocusViewToSuperview: error", e);
            }
        }
        showRipple(false);
    }

    @Override
    public void onViewTouchEvent(@NonNull MotionEvent event, @NonNull RelativeLayout mainLayout, int action) {
        super.onViewTouchEvent(event, mainLayout, action);
        if (scanView != null) {
            // Any touch on the preview hides the scan hint.
            scanView.setHintVisible(View.GONE);
        }
    }

    @Nullable
    @Override
    public String getRootViewName() {
        // The base result is discarded; the name is always the QR mode string.
        super.getRootViewName();
        return context.getString(R.string.scan_mode_qr);
    }

    @NonNull
    @Override
    public BaseScanMode getNextModel(int nScrollDirection, ArrayList<BaseScanMode> modelList) {
        super.getNextModel(nScrollDirection, modelList);

        // Steps from the QR entry in modelList. Direction 0 moves to the next index, 1 to the
        // previous, and any other value resets to 0; the result is clamped to [0, size-1]. For
        // example, with size 4, QR at index 3 and direction 0, 4 is clamped to 3 and the same mode
        // comes back. If no QR entry is found, the index stays 0 and the first mode is returned.
        int nNextModelIndex = 0;
        if (modelList.size() > 0) {
            for (int i = 0; i < modelList.size(); i++) {
                BaseScanMode sm = modelList.get(i);
                if (sm.getScanModel() == getScanModel()) {
                    nNextModelIndex = i;
                    if (nScrollDirection == 0) {
                        nNextModelIndex++;
                    } else if (nScrollDirection == 1) {
                        nNextModelIndex--;
                    } else {
                        nNextModelIndex = 0;
                    }

                    if (nNextModelIndex < modelList.size()) {
                        if (nNextModelIndex < 0) {
                            nNextModelIndex = 0;
                        }
                    } else {
                        nNextModelIndex = modelList.size() - 1;
                    }
                    break;
                }
            }
            return modelList.get(nNextModelIndex);
        }

        // Reached only when modelList is empty.
        RLog.i(TAG, "nNextModelIndex=" + nNextModelIndex);
        BaseScanMode nextView = null;
        for (BaseScanMode mode : modelList) {
            if (mode.getScanModel() == getScanModel()) {
                nextView = mode;
                break;
            }
        }
        if (nextView == null) {
            nextView = modelList.get(0);
        }

        return nextView;
    }

    @Override
    public boolean showNoPermission(LinearLayout layNoPermissionTip, LinearLayout layOpenGps, TextView text1,
                                 TextView text2, boolean showOpenGpsLay,
                                 RelativeLayout mainLayout, boolean isLocationScene) {
        // Returns true when camera permission is missing. In that case the tip texts are filled
        // and the tip panel is shown, and the GPS panel is hidden when the GPS-setting path
        // applies and the caller did not ask to show it. With permission, the views are attached
        // and both panels are hidden.
        boolean bPermission = checkPermission(context, Manifest.permission.CAMERA);
        if (!bPermission) {
            text1.setText(context.getString(R.string.permission_title_camera));
            text2.setText(context.getString(R.string.permission_camera));
            showTextTip(7, true);
            if (!layNoPermissionTip.isShown()) {
                layNoPermissionTip.setVisibility(View.VISIBLE);
            }
            if (isOpenGpsSetting()) {
                if (!showOpenGpsLay) {
                    if (layOpenGps != null) {
                        layOpenGps.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            addFocusViewToSuperview(mainLayout);
            if (layNoPermissionTip.isShown()) {
                layNoPermissionTip.setVisibility(View.GONE);
            }
            if (layOpenGps.isShown()) {
                layOpenGps.setVisibility(View.GONE);
            }
        }
        return !bPermission;
    }

    @NonNull
    @Override
    public boolean[] setUpZoom() {
        super.setUpZoom();
        showTextTip(null, false);
        cameraInterface.closeFlash();
        // Zoom is fixed at Constants.QR_ZOOM, the same value getPicZoom reports.
        cameraInterface.setZoom(Constants.QR_ZOOM);
        // On "CRUISE" devices decoding is switched off from the start. The tip dialog is static,
        // so it is built only once until its OK button clears it or its window goes away.
        if ("CRUISE".equals(Constants.getDeviceType())) {
            skipDecode = true;
            if (sAlertDialog == null) createTipDialog(context);
        }
        return new boolean[]{false, false};
    }

    @Override
    public boolean initZoomAndFlash(int nInitZoom) {
        super.initZoomAndFlash(nInitZoom);
        RLog.i(TAG, "initZoomAndFlash " + nInitZoom);
        // Only logs; QR mode returns false whatever the initial zoom.
        return false;
    }

    /**
     * Static, so one tip dialog is shared across instances. It is cleared when OK is pressed or
     * when its layout leaves the window, which lets setUpZoom tell whether one is already up.
     */
    private static AlertDialog sAlertDialog;

    private static void createTipDialog(Context context) {

        // Inflating against a throwaway RelativeLayout with attachToRoot false keeps the XML
        // layout params without attaching the view anywhere.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).
                inflate(R.layout.dialog_s2i_exit_confirm, new RelativeLayout(context), false).
                findViewById(R.id.rl_exit);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        sAlertDialog = builder.create();
        // show comes before setContentView because AlertDialog installs its own content when first
        // shown; set earlier, the custom layout would be replaced.
        sAlertDialog.show();
        sAlertDialog.setContentView(layout);
        // The captured dialog lets the detach listener clear the static field only while it still
        // points to this dialog, not to a newer one.
        final AlertDialog dialog = sAlertDialog;
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (sAlertDialog == dialog) {
                    sAlertDialog = null;
                }
            }
        });
        // Neither outside taps nor back close it, so the OK button is the only way out.
        sAlertDialog.setCanceledOnTouchOutside(false);
        sAlertDialog.setCancelable(false);
        Button btn_ok = layout.findViewById(R.id.grain_tip_btn_ok);
        LinearLayout btn_cancel_layout = layout.findViewById(R.id.btn_cancel_layout);
        // The cancel row is hidden, leaving a single-button message.
        btn_cancel_layout.setVisibility(View.GONE);
        TextView tv_msg= layout.findViewById(R.id.location_tip_tv_msg);
        tv_msg.setText("此设备不支持扫一扫功能");
        //设置窗口里控件的点击事件
        btn_ok.setText(R.string.btn_confirm);
        // Clearing the static reference here lets a later setUpZoom on such a device build a fresh
        // dialog.
        btn_ok.setOnClickListener(v -> {
            sAlertDialog.dismiss();
            sAlertDialog = null;
        });

    }

    /**
     * Tapping left of center by more than FOCUSXOFFSET moves to earlier modes. Tapping right of
     * center by more than half of FOCUSXOFFSET moves to later modes. For example, with width 1080
     * and offset 100, taps below 490 go left and taps above 590 go right. steps is the
     * number of positions to move.
     */
    @Override
    public BaseScanMode changeModel(float fx, int FOCUSXOFFSET, CustomViewL customViewL, @NonNull ArrayList<BaseScanMode> scanModesList,
                                    float scroll0MinWidht, float scroll0MaxWidth,
                                    float scroll1MinWidht, float scroll1MaxWidth,
                                    float scroll2MinWidht, float scroll2MaxWidth,
                                    float scroll3MinWidht, float scroll3MaxWidth,
                                    float scroll4MinWidht, float scroll4MaxWidth,
                                    float scroll5MinWidht, float scroll5MaxWidth,
                                    float scroll6MinWidht, float scroll6MaxWidth) {
        super.changeModel(fx, FOCUSXOFFSET, customViewL, scanModesList, scroll0MinWidht, scroll0MaxWidth, scroll1MinWidht, scroll1MaxWidth, scroll2MinWidht, scroll2MaxWidth, scroll3MinWidht, scroll3MaxWidth, scroll4MinWidht, scroll4MaxWidth, scroll5MinWidht, scroll5MaxWidth, scroll6MinWidht, scroll6MaxWidth);
        BaseScanMode returnMode = null;
        ScanModel returnModel = null;
        // nCurModel is the position of the QR entry and the base for every step below.
        int nCurModel = getModelIndex(scanModesList, ScanModel.ENUM_SCAN_STATE_QRCODE);
        //定义将要切换到newModel的type
        int steps = 0;
        // The number of focus zones limits how many positions a right-hand tap can reach.
        final int n_zone_len = Constants.getFocusModuleCount();
        // Left side: with two or more modes before QR, zone 0 goes back two positions and zone 1
        // goes back one; with exactly one mode before, only zone 0 counts and goes back one. For
        // example, with nCurModel 3, a tap inside zone 1 gives steps 1, target index 2, and
        // scrollRight(1).
        if (fx < GlobInfo.M_NSCREENWIDTH / 2.0f - FOCUSXOFFSET) {
            if (nCurModel > 1) {
                if (fx >= scroll0MinWidht && fx <= scroll0MaxWidth) {
                    steps = 2;
                } else if (fx >= scroll1MinWidht && fx <= scroll1MaxWidth) {
                    steps = 1;
                }
                if (steps != 0) {
                    returnModel = getMode(scanModesList, nCurModel - steps);
                }
            } else if (nCurModel > 0) {
                if (fx >= scroll0MinWidht && fx <= scroll0MaxWidth) {
                    steps = 1;
                    returnModel = getMode(scanModesList, nCurModel - steps);
                }
            }
            if (steps != 0) {
                // The chosen enum is mapped back to its mode instance, and the strip scrolls by
                // the same steps so its label matches.
                returnMode = getCurModel(returnModel, scanModesList);
                // TODO 注意动画
                customViewL.scrollRight(steps);
            }
        } else if (fx > GlobInfo.M_NSCREENWIDTH / 2.0f + FOCUSXOFFSET / 2.0f) {
            // 准备切换到比当前模式靠后的模式
            if (nCurModel == 0) {
                // Right side: from index 0 zone 1 moves one position, and from index 1 zone 2
                // moves one. From any later index, zones 3 to 6 move 1 to 4 positions, but only
                // when there are more than three zones. Zone 6's lower bound is exclusive, unlike
                // the others.
                if (n_zone_len > 1) {
                    if (fx >= scroll1MinWidht && fx <= scroll1MaxWidth) {
                        steps = 1;
                    }
                }
            } else if (nCurModel == 1) {
                if (n_zone_len > 2) {
                    if (fx >= scroll2MinWidht && fx <= scroll2MaxWidth) {
                        steps = 1;
                    }
                }
            } else {
                if (n_zone_len > 3) {
                    if (fx >= scroll3MinWidht && fx <= scroll3MaxWidth) {
                        steps = 1;
                    } else if (fx >= scroll4MinWidht && fx <= scroll4MaxWidth) {
                        steps = 2;
                    } else if (fx >= scroll5MinWidht && fx <= scroll5MaxWidth) {
                        steps = 3;
                    } else if (fx > scroll6MinWidht && fx <= scroll6MaxWidth) {
                        steps = 4;
                    }
                }
            }
            // steps stays 0 for taps in the central band or outside every zone, and the method
            // then returns null.
            if (steps != 0) {
                // 切换到比现在模式靠后的模式
                returnMode = getCurModel(getMode(scanModesList, nCurModel + steps), scanModesList);
                // TODO  注意动画
                customViewL.scrollLeft(steps);
            }
        }
        return returnMode;
    }

    @Override
    public void handlePreviewImageData(byte[] imageData, @SuppressWarnings("unused") long time, int width, int height,
                                int previewFormat, boolean isHalf, List<Float> stateList, float exposureTime) {
        RLog.i(TAG, "handlePreviewImageData " + skipDecode);
        // While a frame is being decoded, or decoding is switched off, incoming frames are dropped
        // and the camera is told setSkipDetect(false).
        if (skipDecode) {
            cameraInterface.setSkipDetect(false);
            return;
        }
        // The flag is raised before the task starts so that frames arriving during decoding are
        // dropped by the check above.
        skipDecode = true;
        try {
            // A new task starts only if none exists or the previous one has finished. Exceptions
            // from creating or executing it are printed and swallowed.
            if (s2iAnalysisBitmapColor == null || s2iAnalysisBitmapColor.getStatus() == AsyncTask.Status.FINISHED) {
                // 分析Bitmap颜色
                s2iAnalysisBitmapColor = new S2iAnalysisBitmapColor(this, imageData, width, height);
                s2iAnalysisBitmapColor.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The latest decode task, kept so a second one is not started while it runs.
     */
    private S2iAnalysisBitmapColor s2iAnalysisBitmapColor;

    /**
     * Static nested task that reaches the mode only through its explicit field. doInBackground
     * runs on a worker thread; onPostExecute runs on the main thread and may touch views.
     */
    private static class S2iAnalysisBitmapColor extends AsyncTask<String, Void, Boolean> {

        private final byte[] data;
        private final int imageWidth;
        private final int imageHeight;
        private final BaseScanMode mode;
        /**
         * The format name: "QR_CODE", "BAR_CODE" or "UNKNOWN" from HMS, or the ZXing format name.
         * It stays null when nothing decodes or HMS reports another type.
         */
        String decodeInfo;
        private String qrData;
        /**
         * Set only on the ZXing fallback path.
         */
        com.google.zxing.Result zxingResult;


        S2iAnalysisBitmapColor(BaseScanMode mode, byte[] _data, int imageWidth, int imageHeight) {
            this.mode = mode;
            data = _data;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // A null bitmap ends the task with false, so onPostExecute hides the torch button
            // unless the torch is on, then restarts the preview callback.
            Bitmap bmpBase = ImageUtil.convertDataToBitmapSmall(data, imageWidth, imageHeight);
            if (bmpBase == null) {
                return false;
            }
            // The crop is a square whose side is 1.1 times the focus view's preview height,
            // centred in screen coordinates. On a 1080x2340 screen with preview height 600,
            // cropWidth is 660 and the rect is (210,840)-(870,1500). getQRCropArea maps it into
            // bitmap coordinates, and the crop is then rotated 90 degrees.
            int cropWidth = (int) (mode.focusView.getPreviewHeight() * 1.1);
            Rect cropRect = new Rect((GlobInfo.M_NSCREENWIDTH - cropWidth) / 2, (GlobInfo.M_NSCREENHEIGHT - cropWidth) / 2, (GlobInfo.M_NSCREENWIDTH + cropWidth) / 2, (GlobInfo.M_NSCREENHEIGHT + cropWidth) / 2);
            Rect rcRect = ImageUtil.getQRCropArea(bmpBase.getWidth(), bmpBase.getHeight(), GlobInfo.M_NSCREENWIDTH, GlobInfo.M_NSCREENHEIGHT, cropRect);
            Bitmap newPic = ImageUtil.rotateBmp(ImageUtil.cropBitmap(bmpBase, rcRect), 90);

            try {
                // Only the first HMS result is used. Any Throwable from HMS, not an empty result,
                // triggers the ZXing fallback.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(mode.context, newPic, null);
                if (hmsScans != null && hmsScans.length != 0) {
                    this.qrData = hmsScans[0].originalValue;
                    int scanTyp = hmsScans[0].scanType;
                    // HmsScan 的 scanType 取值
                    switch (scanTyp) {
                        case 1:
                            this.decodeInfo = "QR_CODE";
                            break;
                        case 128:
                            this.decodeInfo = "BAR_CODE";
                            break;
                        case -1:
                            this.decodeInfo = "UNKNOWN";
                            break;
                    }
                }
            } catch (Throwable e) {
                // HMS 解码失败时改用 zxing 解码
                com.google.zxing.Result result = QrCodeUtils.decodeQR(newPic, true);
                zxingResult = result;
                if (result != null) {
                    this.qrData = result.getText();
                    this.decodeInfo = zxingResult.getBarcodeFormat().name();
                    RLog.i(TAG, "decodeQR " + zxingResult.getBarcodeFormat());
                    RLog.i(TAG, "decodeQR " + zxingResult.getText());
                }
            }

            // The colour analysis runs on the crop whether or not decoding worked; onPostExecute
            // passes it to onLightChange as showFlashViewGuideTip.
            return ImageUtil.analysisBitmapColor(newPic);

        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mode.onLightChange(aBoolean);
            // With decoded text and trace_callback on, the text and format go back through
            // onSendBtn. Otherwise the list check decides: a positive result opens http(s) text in
            // the web view and any other text in the barcode screen, -1 shows the whitelist-block
            // dialog, -2 the blacklist-block dialog, and 0 or other negatives do nothing.
            if (!TextUtils.isEmpty(qrData)) {

                // 开启trace_callback时 回传字符串
                if (GlobInfo.getConfigValue("trace_callback", false)) {
                    mode.scanModeCallback.onSendBtn(qrData, null, null, null, false, decodeInfo, 24, true);
                } else {
                    int userAuthTyp = Constants.checkQrCodeWhiteBlackList(Constants.getSoftware(), qrData);
                    RLog.i(TAG, "checkQrCodeWhiteBlackList ret: " + userAuthTyp);
                    if (userAuthTyp > 0) {
                        if (qrData.startsWith("http://") || qrData.startsWith("https://")) {
                            // 展示页面
                            mode.context.startActivity(new Intent(mode.context, S2iWebViewActivity.class)
                                    .putExtra("webSiteTitle", R.string.qr_scan_title).putExtra("webSiteUrl"
                                            , qrData));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("qrContent", qrData);
                            mode.context.startActivity(new Intent(mode.context, S2iBarcodeActivity.class).putExtras(bundle));
                        }
                    } else if (userAuthTyp == -1) {
                        // Confirm re-enables decoding and restarts the preview callback; cancel
                        // leaves the camera as it is.
                        GlobInfo.createLoupeTipDialog2(mode.context, mode.context.getString(R.string.dialog_error_title), mode.context.getString(R.string.qrcode_whitelist_blocked), new GlobInfo.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                RLog.i(TAG, "Alertdialog confirm button clicked");
                                if (mode instanceof QRScanMode) {
                                    ((QRScanMode) mode).skipDecode = false;
                                    mode.cameraInterface.startPreviewCallBack();
                                }
                            }

                            @Override
                            public void onCancel() {
                                /*不为所动*/
                            }
                        });

                    } else if (userAuthTyp == -2) {
                        GlobInfo.createLoupeTipDialog2(mode.context, mode.context.getString(R.string.dialog_error_title), mode.context.getString(R.string.qrcode_blacklist_blocked), new GlobInfo.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                if (mode instanceof QRScanMode) {
                                    ((QRScanMode) mode).skipDecode = false;
                                    mode.cameraInterface.startPreviewCallBack();
                                }
                            }

                            @Override
                            public void onCancel() {
                                /*不为所动*/
                            }
                        });
                    }
                }
                // After any decoded result skipDecode is cleared here, but the preview callback is
                // restarted only from a dialog confirm, unlike the no-result branch below.
                if (mode instanceof QRScanMode) {
                    ((QRScanMode) mode).skipDecode = false;
                }
            } else {
                // No text: decoding is re-enabled and the preview callback restarted so the next
                // frame gets decoded.
                if (mode instanceof QRScanMode) {
                    ((QRScanMode) mode).skipDecode = false;
                }
                mode.cameraInterface.startPreviewCallBack();
            }

        }
    }

    @Override
    public void onLightChange(boolean showFlashViewGuideTip) {
        // The button is shown when the colour analysis asks for it, and hidden otherwise only
        // while the torch is off, so a lit torch can still be switched off.
        if (showFlashViewGuideTip) {
            ((QrView) scanView).setLightVisibility(View.VISIBLE);
        } else {
            if (!GlobInfo.QR_OPEN_LIGHT) {
                ((QrView) scanView).setLightVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCurScanModel() {
        // Fixed mode number for the QR mode.
        return 3;
    }

    @Override
    public int getPicZoom() {
        return Constants.QR_ZOOM;
    }

    @Override
    public void setSkipDetect(boolean b) {
        // The argument is ignored; the skip-detect checkbox is always hidden in this mode.
        if (scanView != null) {
            scanView.setSkipDetectCheckBoxVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void addHelpModelCount(HelpModel helpModel) {
        // Help counts are only logged in this mode.
        RLog.i(TAG, "addHelpModelCount");
    }

    @Override
    public void addAssistInfo(SlaviDetectResult assistInfo) {
        Log.d(TAG, "addAssistInfo: uu");
    }

    @SuppressWarnings("unused")
    @Override
    protected void initTipGif() {
        Log.d(TAG, "initTipGif: hel");
    }

    @SuppressWarnings("unused")
    @Override
    public synchronized void showGifTip(Context context, int order) {
        Log.d(TAG, "showGifTip: dfjkd");
    }

    @SuppressWarnings("unused")
    @Override
    public boolean showTextTip(@Nullable Integer order, boolean showCancel) {
        // Shows nothing and always returns false, so the text-tip calls in setUpZoom and
        // showNoPermission have no visible effect here.
        return false;
    }

    @Override
    public void showGrainView(boolean bOld, LinearLayout layout, ImageView btnCamera, ImageView grainState) {
        // Only the old-style case hides the three grain views; otherwise their visibility is left
        // unchanged.
        if (bOld) {
            layout.setVisibility(View.GONE);
            btnCamera.setVisibility(View.GONE);
            grainState.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLocalZoom(int zoom) {
        //NOP
    }

}
