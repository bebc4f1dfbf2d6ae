/*
 * Success screen for the guomi certificate flow, built on S2iDocSuccessActivity. It shows a fixed
 * decode-success picture and supplies certificate rows taken from the sticky DocResultMessage.
 */
package com.selvara.activity;

import android.os.Bundle;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.okhttp.nanogrid.model.GuoMiCertificate;
import com.selvara.util.RLog;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 国密成功页面
 */
public class S2iGuomiSuccessActivity extends S2iDocSuccessActivity {

  private GuoMiCertificate guoMiCertificate;

  private static final String TAG = "S2iGuomiSuccessActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RLog.i(TAG, "Created");
  }

  @Override
  protected TraceItemImageData initPic(boolean isLightOn) {
    // The same image is returned whether or not isLightOn is set.
    return loadResultImage(R.drawable.doc_decode_success);
  }

  private TraceItemImageData loadResultImage(int drawable) {
    String url = "res://" + getPackageName() + "/" + drawable;
    TraceItemImageData traceItemImageData = new TraceItemImageData();
    traceItemImageData.setImages(Collections.singletonList(url));
    return traceItemImageData;
  }

  @Override
  protected ArrayList<MultiItemEntity> getGuoMiCertificateInfo() {
    if (this.guoMiCertificate == null) {
      // Null until a message has carried a certificate; otherwise the rows come from the inherited
      // setGuoMiList.
      return null;
    }
    return setGuoMiList(this.guoMiCertificate);
  }

  @Override
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void getDocData(DocResultMessage message) {
    // The base handler runs first so its own processing of the message is kept; the certificate is
    // stored afterwards.
    super.getDocData(message);
    if (message != null) {
      this.guoMiCertificate = message.getGuoMiCertificate();
    }
  }

}
