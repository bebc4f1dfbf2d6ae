/*
 * Initializes SelvaRaModule once per process when the application is created, before any activity
 * starts.
 */
package com.selvara.s2ioem.activity;

import android.app.Application;

import com.selvara.main.SelvaRaModule;

public class SelvaRaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SelvaRaModule.init(this);
    }
}
