/*
 * Help menu whose rows appear according to the mode flags in Constants and whether a help video
 * URL is set. Tapping a row opens S2iHelpDetailActivity with "help" set to "1" or "2", or opens
 * the video page.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

public class S2iHelpActivity extends AbsBaseActivity implements View.OnClickListener{

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_s2i_help_web_view);
    init();
  }

  private void init() {
    // 默认顶部
    enableBackBtn();
    setCustomTitle(getString(R.string.help));
    // True when lupe mode is off and QR mode is on. For example, macro off, lupe off and QR on
    // still shows the first help row.
    boolean noQrState = !Constants.getLupeViewStates() && Constants.getQrViewStates();
    if (Constants.getMacroViewStates() || noQrState) {
      findViewById(R.id.c_Help1).setVisibility(View.VISIBLE);
      findViewById(R.id.line1).setVisibility(View.VISIBLE);
      // Listeners are set only on rows made visible, so hidden rows never reach onClick.
      findViewById(R.id.c_Help1).setOnClickListener(this);
    }

    if (Constants.getLupeViewStates()) {
      findViewById(R.id.c_Help2).setVisibility(View.VISIBLE);
      findViewById(R.id.line2).setVisibility(View.VISIBLE);
      findViewById(R.id.c_Help2).setOnClickListener(this);
    }

    // S2iHelpVideoWebActivity loads this same URL, so its row appears only when the URL is
    // non-empty.
    if(!TextUtils.isEmpty(GlobInfo.getHelpVideoUrl(this))){
      //设置帮助视频是否开启，并赋予点击事件
      findViewById(R.id.c_Help_video).setVisibility(View.VISIBLE);
      findViewById(R.id.line3).setVisibility(View.VISIBLE);
      findViewById(R.id.c_Help_video).setOnClickListener(this);
    }
  }


  @Override
  public void onClick(View v) {
      Intent helpDetail = new Intent(this, S2iHelpDetailActivity.class);

        if (v.getId() == R.id.c_Help1) {
          // S2iHelpDetailActivity uses "1" and "2" to choose between its two slideshow views.
          helpDetail.putExtra("help","1");
        } else if (v.getId() == R.id.c_Help2) {
          helpDetail.putExtra("help","2");
        } else if (v.getId() == R.id.c_Help_video){
          //帮助视频（webview）
          Intent helpVideo = new Intent(this, S2iHelpVideoWebActivity.class);
          startActivity(helpVideo);
          // Returns early so the detail intent is not started as well.
          return;
        }

        startActivity(helpDetail);
  }
}
