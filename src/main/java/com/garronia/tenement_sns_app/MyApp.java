/*
 * Stores the running Application in a static field, then starts the intercom SDK as soon as the
 * process creates it.
 */
package com.garronia.tenement_sns_app;

import android.app.Application;

import com.garronia.tenement_sns_app.intercom.IntercomInitializer;

/**
 * 应用入口：启动时初始化门口机sdk
 */
public class MyApp extends Application {
    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK starts, so getInstance() already returns this app while
        // initIntercomSdk runs.
        instance = this;
        IntercomInitializer.initIntercomSdk(this);
    }

    public static MyApp getInstance() {
        return instance;
    }
}
