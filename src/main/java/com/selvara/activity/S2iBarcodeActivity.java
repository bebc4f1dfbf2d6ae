/*
 * Shows scanned text as a freshly generated 800 by 800 barcode image with the text beneath it,
 * reading the text from the launching intent's "qrContent" extra. An http or https URL is
 * underlined, and tapping it opens S2iWebViewActivity on that URL; any other text is shown plain.
 * On destroy it also recycles and clears the static bitmap held in S2iCameraActivity.mQrBmp.
 */
package com.selvara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;

/**
 * @brief 二维码显示界面
 */

public class S2iBarcodeActivity extends AbsBaseActivity{
    private String qrUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_barcode);
        init();
        setCustomTitle(getString(R.string.qr_scan_title));
        enableBackBtn();
    }

    private void init() {
        TextView tv_qrResult = findViewById(R.id.tv_qrResult);
        ImageView iv_qr = findViewById(R.id.iv_qr);
        // getExtras() is dereferenced directly, so the activity must be started with extras that
        // hold "qrContent".
        qrUrl = getIntent().getExtras().getString("qrContent");
        Bitmap qrBitmap = ImageUtil.createBarCode(qrUrl, 800 ,800);
        iv_qr.setImageBitmap(qrBitmap);

        if (URLUtil.isHttpUrl(qrUrl) || URLUtil.isHttpsUrl(qrUrl)) {
            tv_qrResult.setText(Html.fromHtml("<u>"+qrUrl+"</u>"));
            tv_qrResult.setOnClickListener(v -> skipToWebView(qrUrl));
        } else {
            tv_qrResult.setText(qrUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RLog.i("QRBMP", "S2iCameraActivity.mQrBmp=" + S2iCameraActivity.mQrBmp);
        // The static bitmap belongs to S2iCameraActivity; it is nulled after recycle so later
        // readers find null rather than a recycled bitmap, which can no longer be drawn.
        if (S2iCameraActivity.mQrBmp != null) {
            S2iCameraActivity.mQrBmp.recycle();
            S2iCameraActivity.mQrBmp = null;
        }
    }

    protected void skipToWebView(String url) {
        Intent intent = new Intent(this, S2iWebViewActivity.class);
        // The title goes in as a string resource id, an int, not as resolved text.
        intent.putExtra("webSiteTitle", R.string.qr_scan_title);
        intent.putExtra("webSiteUrl", url);
        startActivity(intent);
    }
}
