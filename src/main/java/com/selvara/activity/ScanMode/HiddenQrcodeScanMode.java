package com.selvara.activity.ScanMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.S2i.s2i.R;
import com.selvara.activity.CameraInterface;
import com.selvara.activity.S2iBarcodeActivity;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.camera.FocusView;
import com.selvara.camera.HiddenQrView;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.QrCodeUtils;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;
import com.selvara.view.CustomViewL;
import com.selvara.view.scan.HiddenQrcodeView;
import com.selvara.view.scan.NavigationSettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hidden QR code mode (shooting mode 6). The native library lifts a QR code printed too faintly to
 * see out of the square focus box; the lifted image is shown over the box and decoded like a plain
 * QR code, and the text opens the same screens as the QR mode.
 */
public class HiddenQrcodeScanMode extends BaseScanMode {
    private static final String TAG = "HiddenQrcodeScanMode";
    /** Side of the square image the native call lifts the code into. */
    private static final int HIDDEN_IMAGE_SIZE = 600;
    private static final int HIDDEN_IMAGE_BORDER = 30;
    /**
     * Grey-level thresholds (0-255) for the background and the border of the hidden code. A hidden
     * code is printed only a few grey levels darker than its paper, so a module counts when it is
     * more than 5 levels darker than its surroundings.
     */
    private static final int BACKGROUND_THRESHOLD = 5;
    private static final int BORDER_THRESHOLD = 128;

    private HiddenQrcodeTask hiddenQrcodeTask;

    public HiddenQrcodeScanMode(ScanModeCallback callback, boolean sdk, CameraInterface cameraInterface) {
        super(callback, sdk, cameraInterface);
    }

    @Override
    protected void initWithSuperView() {
        super.initWithSuperView();
        scanView = new HiddenQrcodeView(context);
        focusView = new HiddenQrView(context);
        focusView.setButtonName(getRootViewName());
        updateSettingButtons();
    }

    @Override
    protected void updateSettingButtons() {
        super.updateSettingButtons();
        if (settingView == null) {
            return;
        }
        settingView.reset();
        if (sdk) {
            settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
            settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
            settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT2);
            settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, changeLeftBackState() ? View.GONE : View.VISIBLE);
        } else {
            settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
            settingView.initImageButton(NavigationSettingView.ButtonType.FLASH, NavigationSettingView.ButtonLocation.RIGHT1);
        }
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, Constants.isShowSettings() ? View.VISIBLE : View.GONE);
        settingView.setButtonImage(NavigationSettingView.ButtonType.FLASH, R.drawable.flash_close);
        settingView.setButtonListener(NavigationSettingView.ButtonType.FLASH, flashClickListener);
        settingView.setButtonVisibility(NavigationSettingView.ButtonType.FLASH, View.VISIBLE);
        settingView.hideUseLessButton();
        updateServerTypeColor();
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_HIDDEN_QRCODE;
    }

    @Override
    public int getCurScanModel() {
        return 6;
    }

    @Override
    public String getRootViewName() {
        return context.getString(R.string.scan_mode_hidden_qr);
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    @Override
    public int getFocusBoxWidth() {
        return Constants.getHiddenCodeFocusBoxWidth();
    }

    @Override
    public void addFocusViewToSuperview(RelativeLayout superView) {
        super.addFocusViewToSuperview(superView);
        if (focusView != null) {
            if (focusView.getParent() == superView) {
                superView.removeView(focusView);
            }
            focusView.setVisibility(View.VISIBLE);
            superView.addView(focusView, 2);
        }
        if (scanView != null) {
            if (scanView.getParent() == superView) {
                superView.removeView(scanView);
            }
            scanView.setVisibility(View.VISIBLE);
            superView.addView(scanView, 3);
            initTipGif();
        }
    }

    @Override
    public boolean[] setUpZoom() {
        super.setUpZoom();
        showTextTip(null, false);
        cameraInterface.closeFlash();
        setCurrentZoom();
        return new boolean[]{false, false};
    }

    @Override
    public boolean initZoomAndFlash(int zoom) {
        super.initZoomAndFlash(zoom);
        setCurrentZoom();
        return false;
    }

    @Override
    public void setCurrentZoom() {
        currentZoom = Constants.getHiddenCodeZoom(cameraInterface);
        cameraInterface.setZoom(currentZoom);
    }

    @Override
    public void setSeekBarData() {
        currentZoom = Constants.getHiddenCodeZoom(cameraInterface);
        super.setSeekBarData();
    }

    @Override
    public void setZoomSeekBar() {
        scanView.setZoomSeekBarVisible(View.VISIBLE);
    }

    @Override
    public void setLocalZoom(int zoom) {
        currentZoom = zoom;
    }

    @Override
    public void initSeekBarListeners() {
        super.initSeekBarListeners();
        // The focus-box bar sets the side of the square in steps of 10 px.
        ((HiddenQrcodeView) scanView).setOnFocusWidthChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    GlobInfo.S2I_HIDDEN_FOCUS_WIDTH = Math.max(progress, 1) * 10;
                    setDebugFocusBoxSeekBar();
                    focusView.postInvalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                cameraInterface.startPreviewCallBack();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                cameraInterface.startPreviewCallBack();
            }
        });
    }

    @Override
    public void setDebugFocusBoxSeekBar() {
        int width = Constants.getHiddenCodeFocusBoxWidth();
        ((HiddenQrcodeView) scanView).setFocusProgress(width / 10);
        ((HiddenQrcodeView) scanView).setFocusRightText(String.valueOf(width));
    }

    @Override
    public BaseScanMode getNextModel(int direction, ArrayList<BaseScanMode> modes) {
        super.getNextModel(direction, modes);
        return MacroScanMode.nextModel(this, direction, modes);
    }

    @Override
    public BaseScanMode changeModel(float x, int boxWidth, CustomViewL strip, ArrayList<BaseScanMode> modes, float zone1Start, float zone1End, float zone2Start, float zone2End, float zone3Start, float zone3End, float zone4Start, float zone4End, float zone5Start, float zone5End, float zone6Start, float zone6End, float zone7Start, float zone7End) {
        super.changeModel(x, boxWidth, strip, modes, zone1Start, zone1End, zone2Start, zone2End, zone3Start, zone3End, zone4Start, zone4End, zone5Start, zone5End, zone6Start, zone6End, zone7Start, zone7End);
        return MacroScanMode.modelAtTap(this, x, boxWidth, strip, modes, zone1Start, zone1End, zone2Start, zone2End, zone3Start, zone3End, zone4Start, zone4End, zone5Start, zone5End, zone6Start, zone6End, zone7Start, zone7End);
    }

    @Override
    public Rect getCrop(int frameWidth, int frameHeight, OpenCVUtils openCvUtil) {
        return openCvUtil.getCropArea(frameWidth, frameHeight, GlobInfo.M_NSCREENHEIGHT,
                Constants.getHiddenCodeFocusBoxWidth(), HIDDEN_IMAGE_BORDER, HIDDEN_IMAGE_SIZE, new Rect());
    }

    @Override
    public SlaviDetectParam getSlaviDetectParam(Rect frame) {
        SlaviDetectParam param = super.getSlaviDetectParam(frame);
        param.resize_width = HIDDEN_IMAGE_SIZE;
        param.resize_height = HIDDEN_IMAGE_SIZE;
        param.border_size = HIDDEN_IMAGE_BORDER;
        param.color_channel = 0;
        param.improve_histogram = 0;
        return param;
    }

    @Override
    public void handlePreviewImageData(byte[] data, long dataLength, int previewWidth, int previewHeight, int imageType, boolean takenPicture, List<Float> evList, float focusDistance) {
        // One frame at a time; frames arriving while one is worked on are dropped.
        if (hiddenQrcodeTask != null && hiddenQrcodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        hiddenQrcodeTask = new HiddenQrcodeTask(this, data, dataLength, previewWidth, previewHeight, imageType, takenPicture, evList, focusDistance);
        hiddenQrcodeTask.execute();
    }

    @Override
    public void stop() {
        if (hiddenQrcodeTask != null && hiddenQrcodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            hiddenQrcodeTask.cancel(true);
            hiddenQrcodeTask = null;
        }
        super.stop();
    }

    /**
     * Opens the decoded text the way the QR mode does: web addresses in the web view, other text
     * on the barcode screen. Text blocked by the white or black list is refused and scanning goes
     * on.
     */
    private void onHiddenQrcodeDecoded(String text) {
        int allowed = Constants.checkQrCodeWhiteBlackList(Constants.getSoftware(), text);
        RLog.i(TAG, "checkQrCodeWhiteBlackList ret: " + allowed);
        if (allowed > 0) {
            if (text.startsWith("http://") || text.startsWith("https://")) {
                context.startActivity(new Intent(context, S2iWebViewActivity.class)
                        .putExtra("webSiteTitle", R.string.qr_scan_title).putExtra("webSiteUrl", text));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("qrContent", text);
                context.startActivity(new Intent(context, S2iBarcodeActivity.class).putExtras(bundle));
            }
            return;
        }
        if (allowed == -1) {
            ToastUtil.showToast(context.getString(R.string.qrcode_whitelist_blocked));
        } else if (allowed == -2) {
            ToastUtil.showToast(context.getString(R.string.qrcode_blacklist_blocked));
        }
        cameraInterface.startPreviewCallBack();
    }

    /**
     * Lifts the hidden code out of one frame and decodes it off the UI thread.
     */
    private static class HiddenQrcodeTask extends S2iDetectAsyncTask {
        private Bitmap hiddenImage;
        private String qrText;

        HiddenQrcodeTask(BaseScanMode mode, byte[] data, long dataLength, int previewWidth, int previewHeight, int imageType, boolean takenPicture, List<Float> evList, float focusDistance) {
            super(mode, data, dataLength, previewWidth, previewHeight, imageType, takenPicture, evList, focusDistance);
        }

        @Override
        protected SlaviDetectResult doInBackground(String... strings) {
            try {
                if (openCVUtils == null) {
                    openCVUtils = new OpenCVUtils();
                }
                // Width and height are handed over crossed, as for the nanogrid detection.
                frame = baseScanMode.getCrop(imageHeight, imageWidth, openCVUtils);
                SlaviDetectParam param = baseScanMode.getSlaviDetectParam(frame);
                byte[] hiddenData = new byte[param.resize_width * param.resize_height];
                // Same argument layout as s2iOpencvSlaviDetect: JPEG data (type 8) passes its
                // length, a preview frame its width.
                long lengthOrWidth = imageType == 8 ? dataLength : imageWidth;
                int ret = openCVUtils.s2iOpencvHiddenQrcode(data, lengthOrWidth, imageHeight, imageType,
                        BACKGROUND_THRESHOLD, BORDER_THRESHOLD, param, hiddenData, "");
                RLog.i(TAG, "s2iOpencvHiddenQrcode ret: " + ret);
                SlaviDetectResult result = new SlaviDetectResult();
                if (ret == -1) {
                    return result;
                }
                hiddenImage = ImageUtil.convertDataToBitmap(hiddenData, param.resize_width, param.resize_height);
                if (hiddenImage != null) {
                    qrText = QrCodeUtils.openCVDecode(hiddenImage);
                }
                return result;
            } catch (Throwable throwable) {
                RLog.e(TAG, String.valueOf(throwable.getMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(SlaviDetectResult result) {
            HiddenQrcodeScanMode mode = (HiddenQrcodeScanMode) baseScanMode;
            if (hiddenImage != null) {
                ((HiddenQrcodeView) mode.scanView).setHiddenImageViewShow(hiddenImage);
            }
            if (!TextUtils.isEmpty(qrText)) {
                mode.getMediaUtil().setVibrator();
                mode.onHiddenQrcodeDecoded(qrText);
            } else {
                mode.cameraInterface.startPreviewCallBack();
            }
        }
    }
}
