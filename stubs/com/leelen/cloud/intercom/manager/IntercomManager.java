/*
 * Replaces the intercom SDK's manager (the SDK is served by no registry): the static calls the app
 * makes. It parses the JSON parameters into an EventInfo and drives CallManager, which sends
 * through IntercomCore to the in-process door station (DoorStation), so the server name given to
 * initIntercom is only recorded and logged.
 */
package com.leelen.cloud.intercom.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.leelen.cloud.intercom.device.DoorStation;
import com.leelen.cloud.intercom.entity.EventInfo;
import com.leelen.cloud.intercom.listener.IntercomListener;
import com.leelen.cloud.intercom.utils.IntercomLogUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import vendor.intercom.sdk.core.call.CallManager;
import vendor.intercom.sdk.core.call.IntercomCore;

public class IntercomManager {
    private static final String TAG = "IntercomManager";
    private static final String SDK_VERSION = "1.0.0";
    /** The frame-rate check's window. */
    private static final int RATE_CHECK_PERIOD = 5000;
    /** How long a reconnect waits before the connect timer retries it. */
    private static final int RECONNECT_TIME_OUT = 5000;

    private static String server;

    public static void initIntercom(Context context, String serverName) {
        server = serverName;
        IntercomLogUtils.i(TAG, "initIntercom(): server = " + server);
        CallManager.getInstance().init(context);
        IntercomCore.instance().start();
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void addListener(IntercomListener listener) {
        CallManager.getInstance().addListener(listener);
    }

    public static void removeListener(IntercomListener listener) {
        CallManager.getInstance().removeListener(listener);
    }

    /**
     * Takes a door station's call. False when the parameters can't be read, or the call (its time is
     * the end of callId, in ms) is older than validTime seconds.
     */
    public static boolean startCall(String callParam, String phoneNumber) {
        try {
            JSONObject json = new JSONObject(callParam);
            String callId = json.getString("callId");
            long callTime = Long.parseLong(callId.substring(callId.lastIndexOf('-') + 1));
            if (System.currentTimeMillis() - callTime > json.getLong("validTime") * 1000) {
                IntercomLogUtils.e(TAG, "startCall(): call " + callId + " is out of its valid time");
                return false;
            }
            EventInfo info = readParam(json, phoneNumber);
            info.cid = callId;
            info.dstDid = json.optString("caller");
            info.neighNo = json.optString("neighNo");
            return send(256, info);
        } catch (Exception e) {
            IntercomLogUtils.e(TAG, "startCall(): " + e);
            return false;
        }
    }

    public static boolean startMonitor(String monitorParam, String phoneNumber) {
        try {
            JSONObject json = new JSONObject(monitorParam);
            EventInfo info = readParam(json, phoneNumber);
            info.dstDid = json.optString("deviceAddr");
            return send(257, info);
        } catch (Exception e) {
            IntercomLogUtils.e(TAG, "startMonitor(): " + e);
            return false;
        }
    }

    private static EventInfo readParam(JSONObject json, String phoneNumber) {
        EventInfo info = new EventInfo();
        info.accountId = phoneNumber;
        info.deviceNo = json.optString("deviceNo");
        info.deviceName = json.optString("deviceName");
        info.deviceMark = json.optString("deviceMark");
        info.sn = json.optString("sn");
        info.neighStructure = json.optString("neighStructure");
        info.houseNo = info.neighStructure;
        return info;
    }

    private static boolean send(int cmd, EventInfo info) {
        if (!CallManager.getInstance().initCall(cmd, info)) {
            return false;
        }
        CallManager.getInstance().createNewSendEvent(cmd);
        return true;
    }

    public static String getMonitorHookStatus() {
        return CallManager.getInstance().hookStatus;
    }

    /** Starts the door station's video stream and the frame-rate check. */
    public static void openVideoCall() {
        DoorStation.instance().openVideo();
        CallManager.getInstance().startRateTimer(RATE_CHECK_PERIOD);
    }

    public static void openAudioCall() {
        CallManager.getInstance().createNewSendEvent(258);
    }

    public static void answerCall() {
        CallManager.getInstance().createNewSendEvent(263);
    }

    public static void openDoor() {
        CallManager.getInstance().createNewSendEvent(290);
    }

    public static void videoChange(boolean open) {
        CallManager.getInstance().createNewSendEvent(open ? 288 : 289);
    }

    /** Hangs up with reason "0" and ends the session. */
    public static void terminateCall() {
        CallManager.getInstance().createNewSendEventFlagged(261, 3);
        CallManager.getInstance().forceReset();
    }

    public static int reconnectIntercom() {
        CallManager.getInstance().startConnectTimer(RECONNECT_TIME_OUT);
        IntercomCore.instance().reconnect();
        return 0;
    }

    /** Saves the current video picture at path: PNG for a .png path, else JPEG; none without video. */
    public static void snapShot(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap frame = DoorStation.instance().snapshot();
        if (frame == null) {
            IntercomLogUtils.e(TAG, "snapShot(): no video");
            return;
        }
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(format, 90, out);
        } catch (IOException e) {
            IntercomLogUtils.e(TAG, "snapShot(): " + e);
        }
    }
}
