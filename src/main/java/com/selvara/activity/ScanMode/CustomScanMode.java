/*
 * Scan mode that puts mask-shaped scan and focus views in place of the ones set up by the parent
 * mode. The mask type is stored in config under S2I_SCAN_CODE_MASK, with STAR as the default. When
 * the user picks a new mask, the listener saves it, updates both views, resets GlobInfo.maskDpi
 * and asks the camera to re-zoom. The navigation buttons are laid out one way in SDK use and
 * another way in the app.
 */
package com.selvara.activity.ScanMode;

import android.view.View;

import com.S2i.s2i.R;
import com.selvara.activity.CameraInterface;
import com.selvara.camera.MaskView;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.view.scan.MaskScanView;
import com.selvara.view.scan.MaskScanView.MaskType;
import com.selvara.view.scan.NavigationSettingView;

public class CustomScanMode extends MacroScanMode {
    public CustomScanMode(ScanModeCallback callback, boolean isSdk, CameraInterface cameraInterface) {
        super(callback, isSdk, cameraInterface);
    }

    @Override
    protected void initWithSuperView() {
        super.initWithSuperView();

        // valueOf throws IllegalArgumentException if the stored string is not a MaskType constant
        // name.
        MaskType maskType = MaskType.valueOf(GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_MASK, MaskType.STAR.toString()));

        this.scanView = new MaskScanView(context);
        this.focusView = new MaskView(context, maskType);
        ((MaskScanView) this.scanView).setMaskType(maskType);
        this.focusView.setDetectParam(openCVDetectParam);

        // FLOWER and STAR map to 1200 and every other mask to 2000. The listener below repeats
        // this rule, so the two places must agree.
        GlobInfo.maskDpi = maskType == MaskType.FLOWER || maskType == MaskType.STAR ? 1200 : 2000;
        ((MaskScanView) this.scanView).setOnMaskSelectedListener((MaskType newMask) -> {

            GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_MASK, newMask.toString());
            ((MaskScanView) this.scanView).setMaskType(newMask);
            ((MaskView) focusView).updateMask(newMask);

            GlobInfo.maskDpi = newMask == MaskType.FLOWER || newMask == MaskType.STAR ? 1200 : 2000;
            // Runs after maskDpi is updated, so the zoom is worked out from the new mask's value.
            this.cameraInterface.setZoomByDpi();
        });

        // Shows either the tip banner or the tip animation, never both.
        if(GlobInfo.isShowScanBoxBanner(context)) {
            this.scanView.setScanTipViewVisible();
        } else {
            this.scanView.setScanTipAnimVisible();
        }
    }

    @Override
    protected void updateSettingButtons() {
        super.updateSettingButtons();

        // The parent's update may leave settingView null, in which case there is nothing to lay
        // out.
        if (this.settingView == null) {
            return;
        }

        this.settingView.reset();

        // In the SDK, BACK goes on the left. REFRESH takes RIGHT1, or moves to RIGHT2 when SETTING
        // is shown. In the app, SETTING goes left and REFRESH takes RIGHT1.
        if (this.sdk) {
            this.settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);

            if (!Constants.isShowSettings()) {
                this.settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT1);
            } else {
                this.settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
                this.settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT2);
            }

            this.settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
            // BACK is hidden whenever changeLeftBackState returns true.
            this.settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, changeLeftBackState() ? View.GONE : View.VISIBLE);
        } else {
            this.settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
            this.settingView.initImageButton(NavigationSettingView.ButtonType.REFRESH, NavigationSettingView.ButtonLocation.RIGHT1);
        }

        // Whatever slot REFRESH got, it is visible only in debug builds.
        this.settingView.setButtonVisibility(NavigationSettingView.ButtonType.REFRESH, GlobInfo.isDebug() ? View.VISIBLE : View.GONE);
        this.settingView.setButtonImage(NavigationSettingView.ButtonType.REFRESH, R.drawable.ic_refresh);
        this.settingView.setButtonListener(NavigationSettingView.ButtonType.REFRESH, refreshClickListener);
        this.settingView.hideUseLessButton();
        this.setSoundAndHelpShow();
        this.updateServerTypeColor();
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_CUSTOM;
    }

    /**
     * Left empty, so this mode sets up no sensor here.
     */
    @Override
    protected void setSensor() {

    }

    @Override
    public void updateNewDeviceLayout(int resId) {
        // do nothing now.
    }
}
