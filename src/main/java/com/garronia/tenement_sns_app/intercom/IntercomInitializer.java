/*
 * Sets up the intercom SDK at startup. It first sets up file logging when external storage is
 * present, then starts the SDK against a fixed host, then registers a single event listener.
 */
package com.garronia.tenement_sns_app.intercom;

import android.content.Context;
import android.util.Log;

import com.garronia.tenement_sns_app.intercom.listener.IntercomEventListener;
import com.leelen.cloud.intercom.manager.IntercomManager;
import com.leelen.cloud.intercom.utils.IntercomLogUtils;

import java.io.File;

public class IntercomInitializer {
    private static final String TAG = "IntercomInitializer";

    /**
     * 初始化
     */
    public static void initIntercomSdk(Context context){
        //初始化日志
        File appDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable. In that case the
        // logging setup is skipped, but SDK init still runs.
        if (appDir != null && appDir.exists()) {
            String path = appDir.getPath() + File.separator + "leelen";
            IntercomLogUtils.init(true, true, path);
        }

        //初始化门口机sdk
        IntercomManager.initIntercom(context, "test.iot.leelen.com");
        Log.i(TAG, "SDK Version: " + IntercomManager.getSDKVersion());

        //设置门口机sdk监听
        IntercomManager.addListener(new IntercomEventListener());
    }
}
