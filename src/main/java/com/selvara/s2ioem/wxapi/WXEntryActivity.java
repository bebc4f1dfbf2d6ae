package com.selvara.s2ioem.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.selvara.util.LoginUtil;

/**
 * WeChat's entry point in the app: the WeChat SDK delivers the answer to a login request to
 * "&lt;package&gt;.wxapi.WXEntryActivity", and LoginUtil takes it from there (and closes this screen).
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginUtil.getInstance().setCallback(this, getIntent());
    }
}
