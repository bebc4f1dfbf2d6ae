/*
 * Entry screen for face checking. It takes a detection result from a sticky DetectResultMessage,
 * fetches an access token and saves it under "FACE_AUTH". A tap on the face image starts
 * S2iFaceRecognizationActivity with the face token and the decoder model. When that chain returns
 * RESULT_OK for its request code, this screen finishes too.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.S2i.s2i.R;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.net.ValidateFaceRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.util.GlobInfo;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class S2iFaceValidateActivity extends AbsBaseActivity {

  private NanogridDecodersResponseModel nanogridDecoderDto;

  /**
   * The parameter of the same name in onActivityResult hides this field, so that method reads it
   * as this.requestCode.
   */
  private final int requestCode = 2000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering before anything else lets a sticky DetectResultMessage that is already posted be
    // delivered to getDetectData before the click handler reads nanogridDecoderDto.
    EventBus.getDefault().register(this);
    setContentView(R.layout.s2i_face_activity_in);
    initViewAndCamera();
    getAuth();
  }

  private void initViewAndCamera() {
    enableBackBtn();
    setCustomTitle(getString(R.string.discover_face));
    ImageView imageValidate = findViewById(R.id.face_image_validate);
    imageValidate.setOnClickListener(v -> {
      Intent intent = new Intent();
      // The data must contain "face_token:", and the token is the text after it. For example, "id
      // face_token:t1" gives "t1". Without the marker, or with no text after it, nothing is started.
      String rawToken = nanogridDecoderDto.getNanogrid().getData();
      String[] items = rawToken.split("face_token:");
      if (items.length < 2) {
        return;
      }
      // If the marker appears twice, as in "a face_token:t1face_token:t2", only "t1" is taken.
      String faceToken = items[1];
      intent.putExtra(S2iFaceRecognizationActivity.FACE_TOKEN, faceToken);
      intent.putExtra(S2iFaceRecognizationActivity.S2I_RESULT, nanogridDecoderDto);
      intent.setClass(this, S2iFaceRecognizationActivity.class);
      startActivityForResult(intent, requestCode);
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other result leaves this screen open so the image can be tapped again.
    if (resultCode == RESULT_OK && requestCode == this.requestCode) {
      finish();
    }
  }

  private void getAuth() {
    ValidateFaceRequest request = new ValidateFaceRequest();
    String apiKey = GlobInfo.getBaiduFaceClientId(this);
    String secretKey = GlobInfo.getBaiduFaceClientSecret(this);
    // Failures are ignored and leave any stored token unchanged.
    request.getUrl(apiKey, secretKey, new HttpClientCallback() {
      @Override
      public void onSuccess(Object object) {
        // The response is read as a map and its "access_token" entry is stored; this is null when
        // the key is absent.
        LinkedHashMap map = (LinkedHashMap) object;
        String authToken = (String) map.get("access_token");
        GlobInfo.setConfigValue("FACE_AUTH", authToken);
      }

      @Override
      public void onFailure(int code, String message) {

      }
    });
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void getDetectData(DetectResultMessage message) {
    // A null message leaves the previous decoder model in place.
    if (message != null) {
      nanogridDecoderDto = message.getDecodersResponseModel();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The sticky event is removed so a later instance does not receive this stale detection
    // result; a screen rebuilt after a rotation still needs it.
    DetectResultMessage sticky = EventBus.getDefault().getStickyEvent(DetectResultMessage.class);
    if (sticky != null && isFinishing()) {
      EventBus.getDefault().removeStickyEvent(sticky);
    }
    EventBus.getDefault().unregister(this);
  }
}
