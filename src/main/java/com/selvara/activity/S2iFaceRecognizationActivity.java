/*
 * Runs a live camera screen that takes one face photo and passes it on to S2iFaceExecuteActivity.
 * The FaceCamera view is built in onResume, placed beneath the inflated controls, and dropped in
 * onPause, so each camera call first checks it for null. Buttons take a picture, flip the camera
 * or toggle the flash. A captured image arrives in receiveTakenImageData, which stops preview
 * callbacks and posts a sticky S2iFaceResultMessage. That message carries the image, the face
 * token and the decoder model read from the starting intent. The execute screen's result decides
 * whether this screen reports RESULT_OK as it finishes.
 */
package com.selvara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.S2i.s2i.R;
import com.selvara.camera.CameraBaseInterface;
import com.selvara.camera.FaceCamera;
import com.selvara.eventbus.message.S2iFaceResultMessage;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class S2iFaceRecognizationActivity extends AbsBaseActivity implements CameraBaseInterface,
    CameraInterface, View.OnClickListener {

  /**
   * Intent extra keys that S2iFaceValidateActivity fills when it starts this screen;
   * startValidation reads them back.
   */
  public static final String FACE_TOKEN = "faceToken";
  public static final String S2I_RESULT = "s2iResult";
  /**
   * Set only between onResume and onPause; null at all other times.
   */
  private FaceCamera m_objCamera = null;

  private DrawerLayout drawerLayout;

  /**
   * True while the other camera is selected after a flip. It is reset to false on each resume and
   * copied into the result message.
   */
  private boolean cameraChanged = false;
  /**
   * Holds the action the next setOpenFlash call applies: false turns the flash off and true turns
   * it on. Each call then inverts it.
   */
  private boolean flashOn = false;
  private ImageView takePic;
  private ImageView openFlash;

  @Override
  @SuppressLint("InflateParams")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window w = getWindow();// get window
    Point pointAllRealSize = new Point();
    getWindowManager().getDefaultDisplay().getRealSize(pointAllRealSize);
    // Height divided by width. A 1920x1080 portrait screen gives 1.78, which equals 16/9, so the
    // navigation bar is hidden; 2340x1080 gives 2.17, so the bar is kept.
    double screenWHRatio = pointAllRealSize.y * 1.0 / pointAllRealSize.x;//screen w:h
    if (screenWHRatio <= 16.0 / 9) {//navigation is exist
      @SuppressLint("InlinedApi")
      int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      w.getDecorView().setSystemUiVisibility(option);
      w.setNavigationBarColor(Color.TRANSPARENT);
    }

    LayoutInflater l = LayoutInflater.from(this);
    // With a non-null root, the inflater attaches the layout to that new DrawerLayout and returns
    // it, so the cast holds whatever the layout's own root type is.
    DrawerLayout view = (DrawerLayout) l.inflate(R.layout.s2i_face_activity_main, new DrawerLayout(this));

    // This outer container is kept in a field so onResume can insert the camera view at index 0,
    // behind the controls.
    drawerLayout = new DrawerLayout(this);
    drawerLayout.addView(view);

    setContentView(drawerLayout);
    // 默认顶部
    enableBackBtn();
    setCustomTitle(getString(R.string.discover_face));

    initViewAndCamera();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Cleared because a new FaceCamera is built below and no flip has been applied to it yet.
    cameraChanged = false;
    // m_objCamera is still null at this point, so the closeFlash inside has no effect. Only the
    // icon and flashOn are reset, which leaves flashOn true so the first tap turns the flash on.
    setFlashState();
    takePic.setClickable(true);
    m_objCamera = new FaceCamera(this);
    m_objCamera.setCameraBaseInterface(S2iFaceRecognizationActivity.this);
    m_objCamera.setFrame(null);
    m_objCamera.setVisibility(View.VISIBLE);
    // Index 0 draws the preview underneath the buttons added in onCreate.
    drawerLayout.addView(m_objCamera, 0);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (m_objCamera != null) {
      if (drawerLayout != null) {
        drawerLayout.removeView(m_objCamera);
      }
      // Callbacks and preview are stopped and the view is dropped, so the next onResume starts
      // with a new camera.
      m_objCamera.setPreviewCallStop();
      m_objCamera.stopPreview();
    }
    m_objCamera = null;
  }

  private void initViewAndCamera() {
    takePic = findViewById(R.id.tv_takepic);
    ImageView flipCamera = findViewById(R.id.flip_camera);
    openFlash = findViewById(R.id.open_flash);
    takePic.setOnClickListener(this);
    flipCamera.setOnClickListener(this);
    openFlash.setOnClickListener(this);
  }

  private void setFlashState() {
    // After a flip, the flash button is hidden, the flash is closed and flashOn is left unchanged.
    // Otherwise the button is shown again and the flash is forced off, as on resume.
    if (cameraChanged) {
      openFlash.setVisibility(View.GONE);
      closeFlash();
    } else {
      openFlash.setVisibility(View.VISIBLE);
      flashOn = false;
      setOpenFlash();
    }

  }

  private void setOpenFlash() {
    if (flashOn) {
      openFlash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_face_light_on));
      openFlash();
    } else {
      openFlash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_face_light_off));
      closeFlash();
    }
    // Inverted after each use. For example, starting from false the flash is closed and flashOn
    // becomes true, so the next tap opens it.
    flashOn = !flashOn;
  }

  @Override
  public void onCameraBaseTouchEvent(MotionEvent event) {

  }

  @Override
  public void autoFocus(MotionEvent event) {

  }

  @Override
  public void pointFocus(MotionEvent event) {

  }

  @Override
  public void cameraSettingDone() {
    m_objCamera.setPictureSize();
  }

  @Override
  public void setDetectResult(int paramInt) {

  }

  @Override
  public void setZoomByDpi() {

  }

  @Override
  public void isDialogShow(boolean bShow, boolean bFirstDialog) {

  }

  @Override
  public void initCameraModel() {

  }

  @Override
  public void initFlashByModel() {

  }

  @Override
  public void setCamera2State(int camera2State) {

  }

  @Override
  public void receiveTakenImageData(byte[] imageData) {
    // After onPause the camera is null and incoming data is ignored.
    if (m_objCamera == null) {
      return;
    }
    // A null image restarts preview callbacks so another shot can be taken. A real image stops
    // them before leaving for validation.
    if (imageData == null) {
      m_objCamera.setPreviewCallStart();
    } else {
      m_objCamera.setPreviewCallStop();
      startValidation(imageData);
    }
  }

  @Override
  public void receivePreviewImageData(byte[] imageData, int x, int y, float surfaceRatio) {

  }

  @Override
  public void sendMessage(Message msg) {

  }

  @Override
  public Handler getHandler() {
    return null;
  }

  @Override
  public void toggleRippleState(boolean bToggleRipple) {

  }

  @Override
  public void cameraChange() {

  }

  private void startValidation(byte[] imageData) {
    Intent intent = new Intent(this, S2iFaceExecuteActivity.class);
    Intent currentIntent = this.getIntent();

    S2iFaceResultMessage message = new S2iFaceResultMessage();
    message.setData(imageData);
    message.setFaceToken(currentIntent.getStringExtra(FACE_TOKEN));
    message.setNanogridDecoderDto((NanogridDecodersResponseModel) currentIntent.getSerializableExtra(S2I_RESULT));
    message.setCameraChanged(cameraChanged);
    // Posted as sticky so S2iFaceExecuteActivity still receives it when it registers, even though
    // it starts after the post.
    EventBus.getDefault().postSticky(message);
    // Request code 1234 is matched again in onActivityResult.
    startActivityForResult(intent, 1234);
  }

  @Override
  public void findCanSendS2i() {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is RESULT_OK. Success is passed up to S2iFaceValidateActivity, which finishes on
    // RESULT_OK; any other result only closes this screen.
    if (requestCode == 1234 && resultCode == -1) {
      setResult(RESULT_OK);
      finish();
    }
    if (requestCode == 1234 && resultCode != -1) {
      finish();
    }
  }

  @Override
  public void setShowRipple(boolean bShowRipple) {

  }

  @Override
  public void onClick(View v) {
    if (v.getId() == (R.id.tv_takepic)) {
      takePicture();
    } else if (v.getId() == (R.id.flip_camera)) {
      try {
        // The flag is toggled first and then passed to changeCamera. If changeCamera throws, the
        // flag stays toggled and the flash controls are still updated from it.
        cameraChanged = !cameraChanged;
        m_objCamera.changeCamera(cameraChanged);
        setFlashState();
      } catch (Exception e) {
        e.printStackTrace();
        setFlashState();
      }
    } else if (v.getId() == R.id.open_flash) {
      setOpenFlash();
    }
  }

  /**
   * This method and the other camera methods below forward to FaceCamera only while it exists, so
   * calls made after onPause do nothing.
   */
  @Override
  public void startPreview() {
    if (m_objCamera != null) {
      m_objCamera.setVisibility(View.VISIBLE);
      m_objCamera.setPreviewCallStart();
    }
  }

  @Override
  public void stopPreview() {
    if (m_objCamera != null) {
      m_objCamera.setPreviewCallStop();
    }
  }

  @Override
  public void openFlash() {
    if (m_objCamera != null) {
      m_objCamera.openFlash();
    }
  }

  @Override
  public void closeFlash() {
    if (m_objCamera != null) {
      m_objCamera.closeFlash();
    }
  }

  @Override
  public void doClientInitByUser() {

  }

  @Override
  public void takePicOrVideo() {

  }

  @Override
  public void startPreviewCallBack() {
    if (m_objCamera != null) {
      m_objCamera.setPreviewCallStart();
    }
  }

  @Override
  public void stopPreviewCallBack() {
    if (m_objCamera != null) {
      m_objCamera.setPreviewCallStop();
    }
  }

  @Override
  public int getMaxZoom() {
    return 0;
  }

  @Override
  public int getMinZoom() {
    return 0;
  }

  @Override
  public List<Integer> getZoomRatios() {
    return null;
  }

  @Override
  public void setZoom(int zoomRatio) {
    if (m_objCamera != null) {
      m_objCamera.setZoom(1);
    }
  }

  @Override
  public void resetTimer(boolean bSendSticker) {

  }

  @Override
  public void setActivityInFront(boolean bActivityInFront) {

  }

  @Override
  public void setSkipDetect(boolean skipDetect) {

  }

  @Override
  public void closeCamera() {

  }

  @Override
  public void setPreviewSize(String previewSize) {

  }

  @Override
  public void focusModeSwitch() {

  }

  @Override
  public void changeCameraId(int value) {

  }

  @Override
  public void takePicture() {
    if (m_objCamera != null) {
      m_objCamera.takePic();
    }
  }
}
