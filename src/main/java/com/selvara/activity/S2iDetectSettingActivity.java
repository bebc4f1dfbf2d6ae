/*
 * Shows a settings screen for detection thresholds. Five editable numbers are loaded from
 * GlobInfo, and a read-only panel shows camera and preview values taken from GlobInfo config keys
 * with Constants fallbacks. Save writes the editable numbers into GlobInfo with no network call.
 * Upload first queries the device list for the current config id, then sends a filled-in
 * DeviceConfig, and, when that list had more than one entry, attaches the returned config to the
 * current device. The isCreate field carries that device-count decision from the list callbacks to
 * the upload callback, and reset refills fields and GlobInfo thresholds from Constants.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.net.GetDeviceListRequest;
import com.selvara.net.UpdateDeviceRequest;
import com.selvara.net.UploadDeviceConfigRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Device;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ToastUtil;

import java.math.BigDecimal;
import java.util.List;

public class S2iDetectSettingActivity extends AbsBaseActivity {

    private TextView scanModeTextView;
    private EditText distEditText, sharpnessEditText, intensitiveEditText, snrEditText, maxLoupeZoomEditText, minLoupeZoomEditText;
    private TextView previewWidthTextView, previewHeightTextView, cameraTextView, focusModeTextView;
    private TextView focusBoxWidthTextView, zoomTextView;
    /**
     * Set from device-list callbacks: true when the last query for the current config id returned
     * more than one device. It is read in the upload success callback to decide whether to link
     * the returned config to the current device. It is false when Constants has no device config.
     */
    private boolean isCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_setting);
        setCustomTitle("detect参数阈值设置");
        enableBackBtn();
        distEditText = findViewById(R.id.et_dist);
        sharpnessEditText = findViewById(R.id.et_sharpness);
        intensitiveEditText = findViewById(R.id.et_intensitive);
        snrEditText = findViewById(R.id.et_snr);
        maxLoupeZoomEditText = findViewById(R.id.et_loupe_max);
        minLoupeZoomEditText = findViewById(R.id.et_loupe_min);

        // The read-only panel and both config buttons live inside this ViewStub, so it must be
        // inflated before their lookups on uneditableDetectLayout; a ViewStub can be inflated only
        // once.
        ViewStub viewStub = findViewById(R.id.vs_uneditable_detect);
        ConstraintLayout uneditableDetectLayout = (ConstraintLayout) viewStub.inflate();

        focusBoxWidthTextView = uneditableDetectLayout.findViewById(R.id.tv_focus_num);
        zoomTextView = uneditableDetectLayout.findViewById(R.id.tv_zoom_num);
        previewWidthTextView = uneditableDetectLayout.findViewById(R.id.tv_preview_width_num);
        previewHeightTextView = uneditableDetectLayout.findViewById(R.id.tv_preview_height_num);
        cameraTextView = uneditableDetectLayout.findViewById(R.id.tv_camera_type);
        focusModeTextView = uneditableDetectLayout.findViewById(R.id.tv_focus_mode_type);
        scanModeTextView = uneditableDetectLayout.findViewById(R.id.tv_scan_type);

        Button uploadConfigBtn = uneditableDetectLayout.findViewById(R.id.device_config_upload);
        Button saveConfigBtn = uneditableDetectLayout.findViewById(R.id.device_config_save);

        TextView rightBtn = findViewById(R.id.navigation_text_right);
        rightBtn.setVisibility(View.VISIBLE);

        initData();

        rightBtn.setText("重置");

        // Reset and upload are offered only when auto-login is on and the stored login name equals
        // this literal; the save button's visibility is left as the layout sets it.
        if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false) && "demo_admin".equals(GlobInfo.getConfigValue(GlobInfo.USER_LOGIN_USER_NAME, ""))) {
            rightBtn.setVisibility(View.VISIBLE);
            uploadConfigBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
            uploadConfigBtn.setVisibility(View.GONE);
        }

        uploadConfigBtn.setOnClickListener(v -> {
            uploadConfig();
        });

        saveConfigBtn.setOnClickListener(v -> {
            saveConfig();
        });

        rightBtn.setOnClickListener(v -> {
            reset();
            ToastUtil.showToast("重置成功");
        });
    }

    private void initData() {
        // Fields show GlobInfo's current values, not Constants defaults, so the screen reflects
        // what was last saved or uploaded; SNR values are cast to int so they display as whole
        // numbers that Integer.parseInt can read back.
        distEditText.setText(String.valueOf(GlobInfo.getLocalOpenCvSharpness()));
        sharpnessEditText.setText(String.valueOf(GlobInfo.getLocalOpenCvReflectionMax()));
        intensitiveEditText.setText(String.valueOf(GlobInfo.getLocalCameraId()));
        snrEditText.setText(String.valueOf((int)GlobInfo.getMinSNR()));
        maxLoupeZoomEditText.setText(String.valueOf(GlobInfo.getMinIntensitive()));
        minLoupeZoomEditText.setText(String.valueOf((int)GlobInfo.getMinSNR()));

        focusBoxWidthTextView.setText(String.valueOf(Constants.getFocusBoxWidth()));
        zoomTextView.setText(String.valueOf(Constants.getDeviceDefaultZoom()));

        // The preview size is stored as one "WIDTHxHEIGHT" string, and the default is built the
        // same way; for example "1280x720" splits into 1280 for width and 720 for height.
        String size = GlobInfo.getConfigValue("currentPreviewSize", Constants.getS2iPreviewWidth() + "x" + Constants.getS2iPreviewHeight());
        previewWidthTextView.setText(size.split("x")[0]);
        previewHeightTextView.setText(size.split("x")[1]);

        // A true camera-version flag is shown as Camera2 and false as Camera1; below, a true
        // takePic flag is shown as photo capture and false as video stream.
        cameraTextView.setText(GlobInfo.getConfigValue("cameraVersion", Constants.getCameraVersion()) ? "Camera2" : "Camera1");
        // Only FOCUSEMODE_CONTINUOUS is shown as AFC; any other value is shown as timed focus.
        focusModeTextView.setText(GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode()) == Constants.FOCUSEMODE_CONTINUOUS ? "AFC" : "定时对焦");
        scanModeTextView.setText(GlobInfo.getConfigValue("takePic", Constants.isTakePic()) ? "拍照" : "视频流");
        // Without a device config there is no id to query, so isCreate is forced false and the
        // device-list request is skipped.
        if(Constants.getDeviceConfigInfo() == null) {
            isCreate = false;
            return;
        }
        GetDeviceListRequest deviceListRequest = new GetDeviceListRequest();
        // The config id is a long and is narrowed to int for the request; on failure isCreate
        // keeps its previous value.
        deviceListRequest.getDeviceList((int) Constants.getDeviceConfigInfo().getId(), new HttpClientCallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> deviceList) {
                isCreate = deviceList.size() > 1;
            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtil.showToast("读取设备列表失败，无法创建新设备");
            }
        });
    }




    /**
     * Validates the editable fields, writes them and a set of fixed OpenCV parameters into the
     * DeviceConfig object from Constants.getDeviceConfigInfo(), and sends it only from the
     * device-list callbacks below.
     */
    private void uploadConfig() {
        int syckscySharpness, reflection, cameraId, maxLoupeZoom, minLoupeZoom;
        // Any empty or non-integer field, such as "" or "1.5", aborts with a toast before any
        // config value is touched.
        try {
            syckscySharpness = Integer.parseInt(distEditText.getText().toString());                 //清晰度
            reflection = Integer.parseInt(sharpnessEditText.getText().toString());     //最大反光值
            cameraId = Integer.parseInt(intensitiveEditText.getText().toString());                  //摄像头编号
            maxLoupeZoom = Integer.parseInt(maxLoupeZoomEditText.getText().toString());             //最小能量
            minLoupeZoom = Integer.parseInt(minLoupeZoomEditText.getText().toString());             //最小信噪比
        } catch (NumberFormatException e) {
            ToastUtil.showToast("请输入有效的数字");
            return;
        }


        int focusBoxWidth = Integer.parseInt(focusBoxWidthTextView.getText().toString());           //对焦框宽度
        int zoom = Integer.parseInt(zoomTextView.getText().toString());                             //默认放大倍数
        int previewWidth = Integer.parseInt(previewWidthTextView.getText().toString());             //预览宽度
        int previewHeight = Integer.parseInt(previewHeightTextView.getText().toString());           //预览高度

        // Each of the four thresholds must be non-zero. Camera id is checked only against an upper
        // bound from max_camera_number, which defaults to 2 here: with the default, 3 is rejected
        // and 2 is accepted.
        if (reflection == 0) {
            ToastUtil.showToast("反光值不能为0");
            return;
        }
        if (syckscySharpness == 0) {
            ToastUtil.showToast("清晰度不能为0");
            return;
        }
        if (maxLoupeZoom == 0) {
            ToastUtil.showToast("最小能量值不能为0");
            return;
        }
        if (minLoupeZoom == 0) {
            ToastUtil.showToast("最小信噪比不能为0");
            return;
        }
        if (cameraId > GlobInfo.getConfigValue("max_camera_number", 2)) {
            ToastUtil.showToast("摄像头无效");
            return;
        }

        DeviceConfig newConfig = Constants.getDeviceConfigInfo();
        if (newConfig == null) {
            ToastUtil.showToast("配置为空");
            return;
        }
        // The original id is kept for the device-list query because an id of 1 is rewritten before
        // upload: a config with id 1 queries devices for id 1 but is uploaded with id 0 and the
        // device type as its name.
        long configId = newConfig.getId();
        if (newConfig.getId() == 1L) {
            newConfig.setId(0L);
            newConfig.setName(Constants.getDeviceType());
        }

        // Exposure is forced to 0. The distEditText value becomes min sharpness, sharpnessEditText
        // becomes max reflection, maxLoupeZoom becomes min intensity, and minLoupeZoom becomes min
        // SNR.
        newConfig.setExposureValue(BigDecimal.valueOf(0.0));
        newConfig.setOpencvFrameWidth(focusBoxWidth);
        newConfig.setOpencvMinSharpness(syckscySharpness);
        newConfig.setOpencvZoom(zoom);
        newConfig.setOpencvMaxReflection(reflection);
        newConfig.setMinIntensitive(maxLoupeZoom);
        newConfig.setMinSNR(BigDecimal.valueOf(minLoupeZoom));
        newConfig.setCameraId(cameraId);

        // These fixed OpenCV values replace whatever the config held, including a zoom range of 0
        // to 100 and a 640 by 640 resize.
        newConfig.setOpencvAutoZoom(0.7f);
        newConfig.setOpencvBorderSize(104);
        newConfig.setOpencvMaxBrightness(250);
        newConfig.setOpencvMaxSizeRatio(1.5f);
        newConfig.setOpencvMinBrightness(50);
        newConfig.setOpencvMinSizeRatio(0.75f);
        newConfig.setOpencvRescaleFactor(0.015f);
        newConfig.setOpencvResizeHeight(640);
        newConfig.setOpencvResizeWidth(640);
        newConfig.setMaxZoom(BigDecimal.valueOf(100L));
        newConfig.setMinZoom(BigDecimal.valueOf(0L));
        // Preview size is copied only when both Constants preview dimensions are non-zero;
        // otherwise the config keeps its previous preview size.
        if (Constants.getS2iPreviewWidth() != 0 && Constants.getS2iPreviewHeight() != 0) {
            newConfig.setPreviewSizeHeight(previewHeight);
            newConfig.setPreviewSizeWidth(previewWidth);
        }
        // Scan mode and focus mode come from GlobInfo with Constants fallbacks, and the
        // camera-version flag is stored as disableDecode.
        newConfig.setTakePic(GlobInfo.getConfigValue("takePic", Constants.isTakePic()));
        newConfig.setFocusMode(GlobInfo.getConfigValue("focusMode", Constants.getFocuseMode()));
        newConfig.setDisableDecode(GlobInfo.getConfigValue("cameraVersion", Constants.getCameraVersion()));

        UploadDeviceConfigRequest uploadDeviceConfigRequest = new UploadDeviceConfigRequest(newConfig);
        S2iClientManager.runningRequestQueue.add(uploadDeviceConfigRequest);

        // Local thresholds in GlobInfo change only after the server accepts the upload, so a
        // failed upload leaves the previous values in place; isUploadConfig records that an upload
        // has succeeded.
        HttpClientCallback uploadCallback = new HttpClientCallback() {
            @Override
            public void onSuccess(Object o) {
                ToastUtil.showToast("uploadDeviceConfig success");
                GlobInfo.setMinIntensitive(maxLoupeZoom);
                GlobInfo.setMinSNR(minLoupeZoom);
                GlobInfo.setLocalOpenCvSharpness(syckscySharpness);
                GlobInfo.setLocalOpenCvReflectionMax(reflection);
                GlobInfo.setCameraId(cameraId);
                GlobInfo.setConfigValue("isUploadConfig", true);
                // When isCreate is set, the success payload is cast to DeviceConfig and attached
                // to Constants.getDevice(), and that device is sent in an update request. A failed
                // update only tells the user to link the device by hand.
                if (isCreate) {

                    DeviceConfig config = (DeviceConfig) o;
                    Device device = Constants.getDevice();
                    device.setDeviceConfig(config);

                    UpdateDeviceRequest updateDeviceRequest = new UpdateDeviceRequest(device);
                    S2iClientManager.runningRequestQueue.add(updateDeviceRequest);

                    updateDeviceRequest.doUpdateDeviceRequest(new HttpClientCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            ToastUtil.showToast("UpdateDeviceRequest success");
                        }

                        @Override
                        public void onFailure(int statusCode, String error) {
                            ToastUtil.showToast("关联设备失败：" + statusCode + "。\n请手动在后台进行设备关联。");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                ToastUtil.showToast("uploadDeviceConfig fail");
            }
        };

        // The upload is sent once, from the device-list callback (success or failure), after
        // isCreate has been set.
        GetDeviceListRequest deviceListRequest = new GetDeviceListRequest();
        S2iClientManager.runningRequestQueue.add(deviceListRequest);
        // The query uses the id captured before any rewrite to 0, not newConfig's current id.
        deviceListRequest.getDeviceList((int) configId, new HttpClientCallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> deviceList) {
                // With more than one device on this config, the config is sent with id 0 and the
                // device type as name, as in the id-1 case above. Otherwise its id is left as it
                // stands.
                if (deviceList.size() > 1) {
                    isCreate = true;
                    newConfig.setId(0L);
                    newConfig.setName(Constants.getDeviceType());
                } else {
                    isCreate = false;
                }

                uploadDeviceConfigRequest.doUploadDeviceConfigRequest(uploadCallback);
            }

            @Override
            public void onFailure(int code, String error) {
                // The upload still goes ahead with isCreate false, so a successful upload is not
                // followed by a device update.
                ToastUtil.showToast("读取设备列表失败，无法创建新设备");
                isCreate = false;
                uploadDeviceConfigRequest.doUploadDeviceConfigRequest(uploadCallback);
            }
        });
    }

    /**
     * Parses and zero-checks the same five fields as uploadConfig but only writes them locally to
     * GlobInfo, with no request. The camera limit defaults to 1 here instead of 2, so camera id 2
     * passes upload but fails save when max_camera_number is unset.
     */
    private void saveConfig() {
        int syckscySharpness, reflection, cameraId, maxLoupeZoom, minLoupeZoom;
        try {
            syckscySharpness = Integer.parseInt(distEditText.getText().toString());                 //清晰度
            reflection = Integer.parseInt(sharpnessEditText.getText().toString());     //最大反光值
            cameraId = Integer.parseInt(intensitiveEditText.getText().toString());                  //摄像头编号
            maxLoupeZoom = Integer.parseInt(maxLoupeZoomEditText.getText().toString());             //最小能量
            minLoupeZoom = Integer.parseInt(minLoupeZoomEditText.getText().toString());             //最小信噪比
        } catch (NumberFormatException e) {
            ToastUtil.showToast("请输入有效的数字");
            return;
        }

        if (syckscySharpness == 0) {
            ToastUtil.showToast("清晰度不能为0");
            return;
        }
        if (reflection == 0) {
            ToastUtil.showToast("反光值不能为0");
            return;
        }

        if (maxLoupeZoom == 0) {
            ToastUtil.showToast("最小能量值不能为0");
            return;
        }
        if (minLoupeZoom == 0) {
            ToastUtil.showToast("最小信噪比不能为0");
            return;
        }
        if (cameraId > GlobInfo.getConfigValue("max_camera_number", 1)) {
            ToastUtil.showToast("无效的镜头");
            return;
        }
        // Thresholds are written straight to GlobInfo's static fields, while camera id goes
        // through the S2I_CAMERA_ID config key.
        GlobInfo.S2I_OPENCV_REFLECTION_MAX = reflection;

        GlobInfo.S2I_OPENCV_SHARPNESS = syckscySharpness;

        GlobInfo.S2i_M1_RANGE = maxLoupeZoom;
        GlobInfo.S2I_MSEQSNR = minLoupeZoom;
        GlobInfo.setConfigValue(GlobInfo.S2I_CAMERA_ID, cameraId);

        ToastUtil.showToast("保存成功");
    }

    /**
     * Refills the edit fields from Constants defaults and resets the GlobInfo dist, sharpness,
     * intensity, SNR and zoom-range values. Reflection and camera id are reset only in the edit
     * fields.
     */
    private void reset() {

        distEditText.setText(String.valueOf(Constants.getOpenCvMinSharpness()));
        sharpnessEditText.setText(String.valueOf(Constants.getOpenCvReflection()));
        intensitiveEditText.setText(String.valueOf(Constants.getCameraId()));
        snrEditText.setText(String.valueOf((int)Constants.getMinSNR()));
        maxLoupeZoomEditText.setText(String.valueOf(Constants.getMinIntensitive()));
        minLoupeZoomEditText.setText(String.valueOf((int)Constants.getMinSNR()));

        GlobInfo.setMinDistBW(Constants.getMinDistBW());
        GlobInfo.setMinSharpness(Constants.getMinSharpness());
        GlobInfo.setMinIntensitive(Constants.getMinIntensitive());
        GlobInfo.setMinSNR(Constants.getMinSNR());
        GlobInfo.setLGMaxZoom(Constants.getLGMaxZoom());
        GlobInfo.setLGMinZoom(Constants.getLGMinZoom());
    }
}
