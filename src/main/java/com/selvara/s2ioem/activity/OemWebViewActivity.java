package com.selvara.s2ioem.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selvara.activity.S2iWebViewActivity;

/**
 * Web page opened from the privacy screen. It takes the page from "custom_url" and the title text
 * from "custom_title", and shows them through S2iWebViewActivity.
 */
public class OemWebViewActivity extends S2iWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // S2iWebViewActivity reads these extras; "usetitle" makes it take the title as text.
        intent.putExtra("webSiteUrl", intent.getStringExtra("custom_url"));
        intent.putExtra("webSiteTitle", intent.getStringExtra("custom_title"));
        intent.putExtra("usetitle", "yes");
        super.onCreate(savedInstanceState);
    }
}
