/*
 * Shows the privacy-policy page from GlobInfo's privacy URL in a WebView with JavaScript enabled.
 * Navigation stays inside the view, and the WebView is destroyed along with the activity.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;

public class S2iProtocolActivity extends AbsBaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_protocol);
        setCustomTitle(getString(R.string.privacy));
        enableBackBtn();
        webView = findViewById(R.id.webview_protocol);
        webView.loadUrl(GlobInfo.getPrivacyUrl(this));
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's internal resources after the activity's own teardown.
        webView.destroy();
    }
}
