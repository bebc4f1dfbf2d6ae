/*
 * Shows an update prompt built from the software version info in S2iClientManager.mClientInit.
 * Confirming it opens S2iWebViewActivity on the update site. receiveVersionMsg is the entry point:
 * it checks the network, then builds or reuses one AlertDialog per manager instance and reports
 * its shown and hidden states to CameraInterface. When an update is forced, the dialog cannot be
 * cancelled, has no cancel button and stays open after Update is pressed.
 */
package com.selvara.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;

import androidx.appcompat.app.AlertDialog;

import com.S2i.s2i.R;
import com.selvara.activity.CameraInterface;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;

public class S2iUpdateManager {
    private final Context m_objContext;
    private AlertDialog.Builder builder = null;
    private AlertDialog dialog;
    private boolean isDownloadApk = false;
    private CameraInterface mCameraInterface;
    public S2iUpdateManager(Context mContext) {
        m_objContext = mContext;
    }

    public S2iUpdateManager(Context mContext, CameraInterface cameraInterface) {
        m_objContext = mContext;
        mCameraInterface = cameraInterface;
    }

    /**
     * Does nothing unless mClientInit carries a non-empty version list; the message text comes
     * from the first version entry. Any exception is caught and printed, leaving no dialog.
     */
    private void showNoticeDialog() {
        try {
            if (S2iClientManager.mClientInit != null
                    && S2iClientManager.mClientInit.getSoftware() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareVersions() != null
                    && S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().size() != 0) {
                // The builder is kept across calls and configured again each time.
                if (builder == null) {
                    builder = new AlertDialog.Builder(m_objContext, R.style.dialog_uvc);
                }

                builder.setTitle(m_objContext.getString(R.string.dialog_update_title) + "(" + Constants.getVersionName() + ")"//当前库版本显示
                )
                        .setMessage(S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().get(0).getDescription())
                        .setPositiveButton(R.string.btn_update, null);

                // The builder starts as non-cancelable and is only relaxed, with a cancel button
                // added, for optional updates.
                builder.setCancelable(false);
                if (!isForceUpdate()) {
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.btn_cancel, null);
                }

                // The dialog is created only on the first call; later calls reuse it, so builder
                // changes made on those calls are not applied to it.
                if (dialog == null) {
                    dialog = builder.create();
                }


                // Showing only when not already showing avoids a second show and a duplicate
                // isDialogShow(true, true) notification.
                if (!dialog.isShowing()) {
                    dialog.show();
                    mCameraInterface.isDialogShow(true, true);
                }

                // The listeners are attached after show(), because AlertDialog creates its buttons
                // only once it has been shown.
                dialog.setCanceledOnTouchOutside(false);
                // Reports the dialog as hidden. If a download was started, it also tells the
                // interface that the activity is no longer in front, since S2iWebViewActivity is
                // being opened.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mCameraInterface.isDialogShow(false, true);
                        if (isDownloadApk) {
                            mCameraInterface.setActivityInFront(false);
                        }
                    }
                });
                //处理更新版本事件
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() { // 更新版本

                    @Override
                    public void onClick(View v) {
                        //防止重复点击
                        if (System.currentTimeMillis() - lastClickTime < 2000) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        downLoadApk();
                        if (!isForceUpdate()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This field is read and written only by the positive-button listener above.
     */
    private long lastClickTime;

    /**
     * Clears the stored debug force-update flag, marks the download as started for the dismiss
     * listener, and opens S2iWebViewActivity with the title resource id, the update URL and the
     * no-cache mode.
     */
    public void downLoadApk() {
        //下载APK更新
        GlobInfo.setConfigValue(GlobInfo.STR_REG_UPDATEVERSION, false);
        isDownloadApk = true;
        Intent intent = new Intent(m_objContext, S2iWebViewActivity.class);
        intent.putExtra("webSiteTitle", R.string.dialog_update_title);
        intent.putExtra("webSiteUrl", Constants.getUpdateSite());
        intent.putExtra("cacheMode", WebSettings.LOAD_NO_CACHE);
        m_objContext.startActivity(intent);
    }

    /**
     * Without a network connection, a tip dialog is shown instead of the update prompt.
     */
    public void receiveVersionMsg() {
        if (NetUtil.checkNetworkState()) {
            showNoticeDialog();
        } else {
            GlobInfo.createLoupeTipDialog(m_objContext, m_objContext.getString(R.string.detect_permission_title), m_objContext.getString(R.string.net_error));
        }
    }

    /**
     * 是否强制更新
     */
    public static boolean isForceUpdate() {
        // In debug mode the stored flag forces the update; otherwise the server's software setting
        // decides. mClientInit and its software must be non-null here, which showNoticeDialog
        // checks before calling.
        if (GlobInfo.isDebug()
                && GlobInfo.getConfigValue(GlobInfo.STR_REG_UPDATEVERSION, false)) {
            return true;
        }
        return S2iClientManager.mClientInit.getSoftware().isForceUpdate();
    }
}
