/*
 * Replaces the intercom SDK's log helper (the SDK is served by no registry): android.util.Log, and
 * when asked a log file in the given folder.
 */
package com.leelen.cloud.intercom.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class IntercomLogUtils {
    private static boolean logcat = true;
    private static File logFile;

    public static synchronized void init(boolean printLog, boolean saveLog, String folder) {
        logcat = printLog;
        logFile = null;
        if (saveLog && folder != null) {
            File dir = new File(folder);
            if (dir.isDirectory() || dir.mkdirs()) {
                logFile = new File(dir, "intercom.log");
            }
        }
    }

    public static void i(String tag, String msg) {
        if (logcat) {
            Log.i(tag, msg);
        }
        write("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        if (logcat) {
            Log.e(tag, msg);
        }
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("IntercomLogUtils", "write " + logFile + ": " + e);
        }
    }
}
