/*
 * Shows a web page in a WebView whose URL, title and cache mode come from the launching Intent.
 * onCreate inflates the layout and calls init, which sets up the view, the link routing, downloads
 * and geolocation prompts. init then normalises the URL, picks a title, lets subclasses change the
 * URL through appendSuffix, and loads it. onDestroy destroys the WebView.
 */
package com.selvara.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.S2i.s2i.R;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;

public class S2iWebViewActivity extends AbsBaseActivity {
    protected WebView mWebView;
    /**
     * Holds the URL after the scheme fix-up in init; subclasses can change it in appendSuffix
     * before it is loaded.
     */
    protected String webSiteUrl;
    public static final String CACHE_MODE = "cacheMode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_web_view);
        init();
    }

    protected void init() {
        enableBackBtn();
        findViewById(R.id.navigation_btn_back).setOnClickListener((v) -> back());
        mWebView = findViewById(R.id.wv_web);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay in this view and phone links open the dialer. Any other scheme
                // goes to an ACTION_VIEW intent. If the dialer or the other app can't be started,
                // the method falls through to false, so the WebView tries the URL itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Downloads are not handled in the WebView; the URL is handed to whatever app handles
        // ACTION_VIEW for it.
        mWebView.setDownloadListener((url, userAgent, content, mimetype, len) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The dialog can't be dismissed without choosing. Either button answers the
                // callback with retain set to false, so the engine asks again on later requests.
                new AlertDialog.Builder(S2iWebViewActivity.this, R.style.dialog_uvc)
                        .setMessage(origin + " wants to access your location")
                        .setPositiveButton(android.R.string.ok, (d, w) -> callback.invoke(origin, true, false))// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                        .setNegativeButton(android.R.string.cancel, (d, w) -> callback.invoke(origin, false, false))
                        .setCancelable(false)
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        // -1 is WebSettings.LOAD_DEFAULT, so an Intent without this extra keeps the normal cache
        // behaviour.
        mWebView.getSettings().setCacheMode(getIntent().getIntExtra(CACHE_MODE, -1));
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // "webSiteTitle" is read here as a string resource id, and again below as a literal string
        // when "usetitle" is "yes".
        int title = getIntent().getIntExtra("webSiteTitle", 0);
        this.webSiteUrl = getIntent().getStringExtra("webSiteUrl");
        String bUseTitle = getIntent().getStringExtra("usetitle");
        RLog.i("WST", "webviewURL11=" + webSiteUrl);
        if (!StringUtils.isEmpty(webSiteUrl) && webSiteUrl.length() > 0) {
            if (!webSiteUrl.contains("http")) {
                webSiteUrl = "https://" + webSiteUrl;
            }
        }
        RLog.i("WST", "webviewURL=" + webSiteUrl);
        if (0 == title)
            title = R.string.product_details;
        if ("yes".equals(bUseTitle)) {
            setCustomTitle(getIntent().getStringExtra("webSiteTitle"));
        } else {
            setCustomTitle(getString(title));
        }
        // Runs after the title choice above, so this title wins for that site.
        if (webSiteUrl != null && webSiteUrl.contains("www.selvara.com")) {
            setCustomTitle(getString(R.string.contact_website));
        }
        if (webSiteUrl != null && webSiteUrl.contains("file:///android_asset/")) {
            webSiteUrl = webSiteUrl.replace("https://", "");
        }
        // Subclass hook that runs just before loading, so it must leave webSiteUrl ready to pass
        // to loadUrl.
        appendSuffix();
        mWebView.loadUrl(webSiteUrl);
        // The page load has already started; the dialog only tells the user there is no network
        // and does not stop the load.
        if (!NetUtil.checkNetworkState()) {
            new AlertDialog.Builder(this, R.style.dialog_uvc).setPositiveButton(R.string.exit_ok, null).setMessage(R.string.login_net_disconnect).show();
        }
    }

    protected void appendSuffix() {
    }

    private void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }
}
