/*
 * Replaces the intercom SDK's listener interface (the SDK is served by no registry): the callbacks
 * the app's screens and its global listener override.
 */
package com.leelen.cloud.intercom.listener;

import com.leelen.cloud.intercom.entity.EventInfo;

public interface IntercomListener {
    void appCallSuccess(int result);

    void deviceCallSuccess(EventInfo eventInfo);

    void deviceHookSuccess();

    void rcvHangUp(int reason);

    void hangupReasonAck(String reason);

    void answerAck(int result);

    void openVideoAck(int result);

    void closeVideoAck(int result);

    void openAck(int result);

    void rcvFirstVideo();

    void playFirstVideo();

    void houseChangeAck(byte[] data);

    void networkErr(int errType);

    void wanLoginoutAck();

    void netStateAck();

    void networkBadAck();

    void videoStopAck();

    void reconnectAck(int result);

    void leaveWordAck(int result);

    void cameraOffline();

    void rcvHookNotify(String hookStatus);

    void transferCall(String toId);

    @Deprecated
    void monitorSuccess(int result);

    void monitorSuccess(int result, boolean hookSupport, boolean videoDeviceEnabled);

    void onError(String error);
}
