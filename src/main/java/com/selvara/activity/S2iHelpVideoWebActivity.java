/*
 * Shows the help video page at GlobInfo.getHelpVideoUrl inside a WebView. JavaScript is off, DOM
 * storage is on, pinch zoom works without on-screen buttons, and geolocation is granted to any
 * origin that asks.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;

public class S2iHelpVideoWebActivity extends AbsBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_s2i_module_help_video);
    enableBackBtn();
    setCustomTitle(getString(R.string.s2i_help_video));

    WebView webView = findViewById(R.id.s2i_help_video_webView);
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to a
    // browser.
    webView.setWebViewClient(new WebViewClient());
    // 更改布局方式
    webView.getSettings().setLayoutAlgorithm(
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    //关闭js运行
    webView.getSettings().setJavaScriptEnabled(false);

    webView.getSettings().setDomStorageEnabled(true);

    webView.setWebChromeClient(new WebChromeClient() {

      // invoke(origin, true, false) grants the request for this origin without retaining the
      // choice, so the prompt can come again next time.
      @Override
      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
          /*
           * 设置允许 Origin 使用 Geolocation
           * */
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
      }
    });

    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    webView.getSettings().setSupportZoom(true);//是否支持缩放
    webView.getSettings().setBuiltInZoomControls(true);//是否启用缩放按钮(+ -)
    // Built-in zoom stays active for pinch gestures while its on-screen buttons are hidden.
    webView.getSettings().setDisplayZoomControls(false);//控制缩放按钮是否显示

    webView.setVerticalScrollBarEnabled(false);//是否支持竖向滚动（false表示不支持）
    webView.setHorizontalScrollBarEnabled(false);//是否支持横向滚动（false表示不支持）

    // 使用宽视口并按概览模式加载页面
    webView.getSettings().setUseWideViewPort(true);
    // Together with the wide viewport, the page is laid out at its viewport width and then zoomed
    // out to fit the screen width.
    webView.getSettings().setLoadWithOverviewMode(true);

    //加载页面
    webView.loadUrl(GlobInfo.getHelpVideoUrl(this));
  }
}
