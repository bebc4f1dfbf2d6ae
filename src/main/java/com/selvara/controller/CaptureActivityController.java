/*
 * Builds the capture screen's modal dialogs, rescales the captured picture and moves between
 * activities, all through the Activity passed at construction. Both loading dialogs inflate the
 * same spinner layout and differ only in how they can be dismissed. The message dialog uses its
 * own layout and style. getCapResultPic turns the view's raw result into the fixed size from
 * Constants, and release frees the held bitmap. Both navigation methods finish the host activity,
 * and one first opens S2iCameraActivity.
 */
package com.selvara.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.activity.S2iCameraActivity;
import com.selvara.camera.CaptureView;
import com.selvara.util.Constants;
import com.selvara.util.RLog;

public class CaptureActivityController {
    private static final int N_MSG_SAVEPICRESULT = 1;
    /**
     * Host activity that every dialog, inflater and navigation call goes through, so it must still
     * be alive when they run.
     */
    private Activity mContext = null;
    private Bitmap m_objOcvResultPic = null;
    protected String m_strTakePicPath = "";
    public CaptureActivityController(Activity context) {
        mContext = context;
    }

    public Dialog createLoadingDialog(String sMsg) {
        // 首先得到整个View
        LinearLayout linearLayout = new LinearLayout(mContext);
        // The throwaway LinearLayout is passed as parent only so the root's layout params are
        // read. attach is false, so the view is not added to it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_s2ipic_send, linearLayout, false);
        // Only the dialog_view child becomes the dialog content, with MATCH_PARENT params set
        // below.
        LinearLayout layout = view.findViewById(R.id.dialog_view);
        // 页面中的图片
        ImageView img = view.findViewById(R.id.img);
        // 页面中显示文本
        TextView tipView = view.findViewById(R.id.tipTextView);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
        // 使用ImageView显示动画
        img.startAnimation(hyperspaceJumpAnimation);
        tipView.setText(sMsg);
        Dialog loadingDialog = new Dialog(mContext, R.style.loading_dialog1);// 创建自定义样式dialog
        // The back key cannot dismiss this dialog, so the caller must dismiss it when the work
        // ends.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;
    }

    public Dialog createLoadingDialogCanCandel(String sMsg, DialogInterface.OnCancelListener l) {
        // 首先得到整个View
        LinearLayout linearLayout = new LinearLayout(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_s2ipic_send, linearLayout, false);
        LinearLayout layout = view.findViewById(R.id.dialog_view);
        // 页面中的图片
        ImageView img = view.findViewById(R.id.img);
        // 页面中显示文本
        TextView tipView = view.findViewById(R.id.tipTextView);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
        // 使用ImageView显示动画
        img.startAnimation(hyperspaceJumpAnimation);
        tipView.setText(sMsg);
        Dialog loadingDialog = new Dialog(mContext, R.style.loading_dialog1);// 创建自定义样式dialog
        // Unlike createLoadingDialog, cancelable keeps its default, so the back key cancels this
        // dialog and fires listener l. Touches outside do not.
        loadingDialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        loadingDialog.setOnCancelListener(l);
        return loadingDialog;
    }

    public Bitmap getCapResultPic(CaptureView captureView) {
        Bitmap bitmapReturnSource = captureView.getResultPic();

        Bitmap bitmapReturnS2i = null;

        // A null source picture yields null rather than a scaled copy.
        if (null != bitmapReturnSource) {
            // Scales to the fixed Constants size whatever the source aspect ratio is. filter false
            // means nearest-neighbour sampling with no smoothing.
            bitmapReturnS2i =Bitmap.createScaledBitmap(bitmapReturnSource, Constants.getS2iPicWidth(), Constants.getS2iPicHeight(), false);
            RLog.i("SO","Constants.getS2iPicWidth()=" + Constants.getS2iPicWidth());
        }

        return bitmapReturnS2i;
    }

    public Dialog createMsgDialog(String sMsg) {
        // 首先得到整个View
        LinearLayout linearLayout = new LinearLayout(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.s2i_customprogressdialog, linearLayout, false);
        LinearLayout layout = view.findViewById(R.id.dialog_view);

        // 页面中显示文本
        TextView tipView = view.findViewById(R.id.tipTextView);
        tipView.setText(sMsg);
        Dialog loadingDialog = new Dialog(mContext, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        // Outside taps dismiss this message dialog, unlike the two loading dialogs.
        loadingDialog.setCanceledOnTouchOutside(true);
        // The empty click listener makes the content view clickable, so taps on it are consumed
        // and do nothing.
        view.setOnClickListener(view1 -> {
        });
        return loadingDialog;
    }

    public void release() {
        // The field is checked and then nulled, so a second call does nothing and recycle never
        // runs twice on one bitmap.
        if (null != m_objOcvResultPic) {
            m_objOcvResultPic.recycle();
            m_objOcvResultPic  = null;
        }
    }

    public void onScanMenuBtn() {
        // Closes the host activity and returns to whatever lies beneath it.
        mContext.finish();
    }

    public void gotoS2iResult() {
        Intent intent = new Intent();
        intent.setClass(mContext, S2iCameraActivity.class);
        // Starts the next screen before finishing this one, so this activity leaves the back stack
        // and Back from S2iCameraActivity skips it.
        mContext.startActivity(intent);
        mContext.finish();
    }
}
