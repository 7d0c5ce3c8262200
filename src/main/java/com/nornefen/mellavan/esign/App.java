/*
 * Application subclass that saves itself in a static Context field before the base class
 * initialization runs.
 */
package com.nornefen.mellavan.esign;

import android.content.Context;

import io.dcloud.application.DCloudApplication;

public class App extends DCloudApplication {
    public static Context instance;
    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
