/*
 * Dialog with upload and cancel buttons that forward their clicks to a DialogClickListener.
 * onCreate inflates the layout and wires both buttons.
 */
package com.selvara.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.facebook.drawee.interfaces.DraweeController;

public class UpLoadDialog extends Dialog {

  private TextView mUpload;
  private TextView mCancle;
  private Context mContext;
  private DialogClickListener mListener;
  private TextView mTitle;
  private TextView mContent;

  public UpLoadDialog(Context context) {
    super(context, R.style.dialog);
    this.mContext = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_s2i_upload);
    mCancle = findViewById(R.id.tv_cancle);
    mUpload = findViewById(R.id.tv_upload);
    mTitle = findViewById(R.id.tv_title);
    mContent = findViewById(R.id.tv_content);
    // The click handlers call mListener without a null check, so setListener must run before
    // either button can be tapped.
    mUpload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.onClickUpload();
      }
    });
    mCancle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.onClickCancle();
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float y = event.getY(); //获取点击事件发生的y坐标
    float x = event.getX(); //获取点击事件发生的x坐标
    return super.onTouchEvent(event);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }
  public void setListener(DialogClickListener listener) {
    mListener = listener;
  }

  /**
   * Callbacks for the two buttons; what to do after a tap, including dismissing the dialog, is
   * left to the implementer.
   */
  public interface DialogClickListener{
    void onClickUpload();
    void onClickCancle();
  }
  public void loadImage(DraweeController dc) {
  }

  public void release() {
  }
}
