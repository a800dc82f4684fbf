/*
 * Receives intercom SDK callbacks after IntercomInitializer registers it. Only deviceCallSuccess
 * acts on an event, opening IntercomCallActivity with the EventInfo attached. The other callbacks
 * either log their argument under the class tag or do nothing.
 */
package com.garronia.tenement_sns_app.intercom.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garronia.tenement_sns_app.MyApp;
import com.garronia.tenement_sns_app.li_lin.activity.IntercomCallActivity;
import com.leelen.cloud.intercom.entity.EventInfo;
import com.leelen.cloud.intercom.listener.IntercomListener;

/**
 * 门口机sdk事件监听，来电时打开呼叫页面
 */
public class IntercomEventListener implements IntercomListener {

    /**
     * The simple class name, used as the log tag by every logging callback.
     */
    private final String tag = IntercomEventListener.class.getSimpleName();

    @Override
    public void appCallSuccess(int result) {

    }

    @Override
    public void deviceCallSuccess(EventInfo eventInfo) {
        Log.i(tag, "deviceCallSuccess");

        //进入呼叫页面
        Context context = MyApp.getInstance();
        Intent intent = new Intent(context, IntercomCallActivity.class);
        // setFlags replaces any existing flags before the adds. With CLEAR_TOP and SINGLE_TOP, if
        // a call screen already exists in the task, screens above it are cleared. That instance
        // then gets the new call through onNewIntent instead of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK is required when an activity is started from a non-Activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // EventInfo travels as a Serializable extra under the key eventInfo, and the call page has
        // to read it back with that same key.
        bundle.putSerializable("eventInfo", eventInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void rcvHangUp(int reason) {
        Log.i(tag, "rcvHangUp=" + reason);
    }

    @Override
    public void answerAck(int result) {
        Log.i(tag, "rcvAnswer=" + result);
    }

    @Override
    public void openVideoAck(int result) {
        Log.i(tag, "videoOpen=" + result);
    }

    @Override
    public void closeVideoAck(int result) {
        Log.i(tag, "videoClose=" + result);
    }

    @Override
    public void openAck(int result) {
        Log.i(tag, "openNotify=" + result);
    }

    @Override
    public void rcvFirstVideo() {
        Log.i(tag, "rcvFirstVideo");
    }

    @Override
    public void houseChangeAck(byte[] bytes) {
        Log.i(tag, "houseChangeAck"+bytes.length);
    }

    @Override
    public void networkErr(int errType) {
        Log.i(tag, "networkErr=" + errType);
    }

    @Override
    public void wanLoginoutAck() {
        Log.i(tag, "wanLoginoutAck");
    }

    /**
     * Empty callbacks such as this one ignore their event.
     */
    @Override
    public void netStateAck() {

    }

    @Override
    public void networkBadAck() {

    }

    @Override
    public void reconnectAck(int result) {
        Log.i(tag, "reconnectAck=" + result);
    }

    @Override
    public void playFirstVideo(){

    }

    @Override
    public void hangupReasonAck(String reason) {

    }

    @Override
    public void leaveWordAck(int result) {

    }

    @Override
    public void cameraOffline() {

    }

    @Override
    public void videoStopAck() {

    }

    @Override
    public void rcvHookNotify(String hookStatus) {
        Log.i(tag, "rcvHookNotify=" + hookStatus);
    }

    @Override
    public void deviceHookSuccess() {

    }

    @Override
    public void transferCall(String toId) {

    }

    @Override
    @Deprecated
    public void monitorSuccess(int result) {

    }

    @Override
    public void monitorSuccess(int result, boolean hookSupport, boolean videoDeviceEnabled) {

    }

    @Override
    public void onError(String error) {

    }
}
