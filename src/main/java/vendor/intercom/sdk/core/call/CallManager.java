/*
 * Holds the state of one intercom call and turns call commands into EventInfo objects that are
 * passed to EventDispatcher. initCall fills the caller and callee fields from an EventInfo.
 * createNewSendEvent and its flagged variant copy those fields into outgoing requests, stamp them
 * with a millisecond RID and record each typed request in pendingEvents. createNewRcvEvent runs
 * incoming buffers through parseSdp and matches the echoed RID to a pending record to recover the
 * event type. createTimeOutEvent is called repeatedly to advance five EventInfo-based timers,
 * which trigger reconnects, timeout events, heartbeats and frame-rate checks; results reach the
 * app through the listeners list.
 */
package vendor.intercom.sdk.core.call;

import android.content.Context;
import android.text.TextUtils;

import com.leelen.cloud.intercom.common.IntercomDeviceType;
import com.leelen.cloud.intercom.entity.EventInfo;
import com.leelen.cloud.intercom.listener.IntercomListener;
import com.leelen.cloud.intercom.utils.IntercomLogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vendor.intercom.sdk.core.entity.EventRecord;
import vendor.intercom.sdk.core.util.AccountCodec;

/**
 * 这里将所有的呼叫请求、事件回调、超时处理、状态管理
 */
public class CallManager {

    private static final String TAG = "CallManager";

    /**
     * 单例
     */
    private static class SingletonHolder {
        /**
         * The holder class is only loaded on the first getInstance call, so the single instance is
         * created lazily by the class loader.
         */
        public static final CallManager INSTANCE = new CallManager();
    }

    public static synchronized CallManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
    }

    private CallManager() {
    }

    /**
     * Only zero lets commands 257 and 295 start in initCall; any other value makes them force a
     * reset and fail instead.
     */
    public int sendState = 0;
    public String fromId;
    public String toId;
    public String callId;
    public String serialNo;
    public String deviceMark;
    public String dstDid;
    public String hookStatus;
    public String transferNo;
    public String deviceName;
    public String neighNo;
    public String neighStructure;
    public int videoOpen;
    public int lastCmd;
    public int deviceType;

    /**
     * Overwritten by parseSdp whenever an incoming line carries MonitorHookSupport, and true only
     * when that value is exactly "1"; videoDeviceEnabled below follows the same rule for
     * VideoDevice lines.
     */
    public boolean monitorHookSupport = true;
    public boolean videoDeviceEnabled = true;

    /**
     * Each entry pairs an event type with the millisecond timestamp that was sent as RID, so a
     * reply echoing that RID can be mapped back to its type. Entries are removed when matched and
     * cleared by initCall, and at most 100 are kept.
     */
    public List<EventRecord> pendingEvents = new ArrayList<>();

    /**
     * Every notify method walks this list in insertion order; addListener keeps it free of
     * duplicates by equals.
     */
    public List<IntercomListener> listeners = new ArrayList<>();
    public String recordId;
    public String sessionId;

    //region 计时器
    public EventInfo connectTimer = new EventInfo();
    /**
     * All five timers use timeOut as both the limit and the on flag, where zero means stopped, and
     * runTime as the elapsed count advanced by createTimeOutEvent. If timerA is armed with exactly
     * 5000 when a 512 timeout event is built, that event gets type 10.
     */
    public EventInfo timerA = new EventInfo();
    public EventInfo timerB = new EventInfo();
    /**
     * The only repeating timer besides rateTimer: on expiry it sends command 293 and zeroes
     * runTime but keeps timeOut, so it fires again after each full period.
     */
    public EventInfo heartBeatTimer = new EventInfo();
    public EventInfo rateTimer = new EventInfo();
    //endregion

    public int videoFrameCount;
    /**
     * Read, divided by 5 and zeroed by the rate check in createTimeOutEvent, and also zeroed by
     * stopRateTimer.
     */
    public int audioFrameCount;
    /**
     * Counts connect-timer expiries and is zeroed only when the retry limit is passed. After three
     * reconnect attempts, the fourth expiry hangs up.
     */
    public int reconnectCount = 0;

    public String reserved;

    public void addListener(IntercomListener listener) {
        IntercomLogUtils.i(TAG, "addListener()");
        // Uses equals, so adding the same listener twice leaves a single entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IntercomListener listener) {
        IntercomLogUtils.i(TAG, "removeListener()");
        if (listeners.size() > 0) {
            listeners.remove(listener);
        }
    }

    public void notifyNetworkErr(int errType) {
        for (IntercomListener listener : listeners) {
            listener.networkErr(errType);
        }
    }

    public final void notifyNetworkBad() {
        for (IntercomListener listener : listeners) {
            listener.networkBadAck();
        }
    }

    //region 通知通话结果
    //接听应答
    public void notifyAnswerAck(int resultStatus) {
        for (IntercomListener listener : listeners) {
            listener.answerAck(resultStatus);
        }
    }

    //开门应答
    public void notifyOpenAck(int resultStatus) {
        for (IntercomListener listener : listeners) {
            listener.openAck(resultStatus);
        }
    }

    public void notifyError(String errType) {
        for (IntercomListener listener : listeners) {
            listener.onError(errType);
        }
    }

    //监视成功回调
    public void notifyMonitorSuccess(int resultStatus, boolean hookSupport, boolean videoDeviceEnabled) {
        // Each listener receives both monitorSuccess overloads in turn, first the status-only one
        // and then the one that also takes hook support and video flags.
        for (IntercomListener listener : listeners) {
            listener.monitorSuccess(resultStatus);
            listener.monitorSuccess(resultStatus, hookSupport, videoDeviceEnabled);
        }
    }

    //重连应答
    public void notifyReconnectAck(int resultStatus) {
        for (IntercomListener listener : listeners) {
            listener.reconnectAck(resultStatus);
        }
    }

    //开启视频应答
    public void notifyOpenVideoAck(int resultStatus) {
        for (IntercomListener listener : listeners) {
            listener.openVideoAck(resultStatus);
        }
    }

    //关闭视频应答
    public void notifyCloseVideoAck(int resultStatus) {
        for (IntercomListener listener : listeners) {
            listener.closeVideoAck(resultStatus);
        }
    }

    //留言回复
    public void notifyLeaveWordAck(int resultStatus) {
        for (IntercomListener listener : listeners) {
            listener.leaveWordAck(resultStatus);
        }
    }

    //通话转移
    public void notifyTransferCall(String toId) {
        for (IntercomListener listener : listeners) {
            listener.transferCall(toId);
        }
    }

    //app呼叫成功
    public void notifyAppCallSuccess(int resultStatus) {
        for (IntercomListener listener : listeners) {
            listener.appCallSuccess(resultStatus);
        }
    }
    //endregion


    public void startConnectTimer(int millSecond) {
        // Restarting sets runTime back to zero, so calling this on a running timer starts a new
        // full period instead of extending the old one. The other start methods work the same way
        // on their own timer.
        synchronized (connectTimer) {
            IntercomLogUtils.i(TAG, "startTimerConnect() - mill second = " + millSecond);
            connectTimer.cmdType = 513;
            connectTimer.timeOut = millSecond;
            connectTimer.runTime = 0;
            IntercomLogUtils.i(TAG, "startTimerConnect() - timer connect = " + connectTimer);
        }
    }

    public void stopConnectTimer() {
        synchronized (connectTimer) {
            IntercomLogUtils.i(TAG, "stopTimerConnect()");
            // Only timeOut is cleared; createTimeOutEvent zeroes runTime on its next pass over a
            // stopped timer.
            connectTimer.timeOut = 0;
        }
    }

    public void startTimerA(int millSecond) {
        synchronized (timerA) {
            IntercomLogUtils.i(TAG, "startTimerA() - mill second = " + millSecond);
            timerA.cmdType = 513;
            timerA.timeOut = millSecond;
            timerA.runTime = 0;
            IntercomLogUtils.i(TAG, "startTimerA() - timer A = " + timerA);
        }
    }

    public void stopTimerA() {
        synchronized (timerA) {
            IntercomLogUtils.i(TAG, "stopTimerA()");
            timerA.timeOut = 0;
        }
    }

    public void startTimerB(int millSecond) {
        synchronized (this.timerB) {
            IntercomLogUtils.i(TAG, "startTimerB() - mill second = " + millSecond);
            timerB.cmdType = 513;
            timerB.timeOut = millSecond;
            timerB.runTime = 0;

            IntercomLogUtils.i(TAG, "startTimerB() - timer B = " + timerB);
        }
    }

    public void stopTimerB() {
        synchronized (this.timerB) {
            IntercomLogUtils.i(TAG, "stopTimerB()");
            timerB.timeOut = 0;
        }
    }

    public void startHeartBeatTimer(int millSecond) {
        synchronized (heartBeatTimer) {
            IntercomLogUtils.i(TAG, "startHeartBeatTimer() - mill second = " + millSecond);
            heartBeatTimer.cmdType = 513;
            heartBeatTimer.timeOut = millSecond;
            heartBeatTimer.runTime = 0;

            IntercomLogUtils.i(TAG, "startHeartBeatTimer() - heart timer = " + heartBeatTimer);
        }
    }

    public void stopHeartBeatTimer() {
        synchronized (heartBeatTimer) {
            IntercomLogUtils.i(TAG, "stopHeartBeatTimer()");
            heartBeatTimer.timeOut = 0;
        }
    }

    public void startRateTimer(int millSecond) {
        synchronized (rateTimer) {
            IntercomLogUtils.i(TAG, "startRateTimer() - mill second = " + millSecond);
            rateTimer.cmdType = 513;
            rateTimer.timeOut = millSecond;
            rateTimer.runTime = 0;
            IntercomLogUtils.i(TAG, "startRateTimer() - rate timer = " + rateTimer);
        }
    }

    public void stopRateTimer() {
        synchronized (rateTimer) {
            IntercomLogUtils.i(TAG, "stopRateTimer()");
            // The frame counters are zeroed along with the timer so a later startRateTimer
            // measures a fresh window.
            videoFrameCount = 0;
            audioFrameCount = 0;
            rateTimer.timeOut = 0;
        }
    }

    public final void forceReset() {
        IntercomLogUtils.i(TAG, "forceReset()");
        // sendState is set to zero after the core reset so that a following initCall for 257 or
        // 295 is not refused.
        IntercomCore.instance().reset();
        sendState = 0;
    }

    /**
     * Returns true only when the call fields were filled. lastCmd is recorded first, even for
     * commands this switch does not handle, which fall through to false.
     */
    public boolean initCall(int cmd, EventInfo info) {
        IntercomLogUtils.e(TAG, "initCall(): event info = " + info);
        lastCmd = cmd;
        String toStr = null;
        String fromStr = null;
        switch (cmd) {
            case 256:
            case 262: {
                // Commands 256 and 262 never refuse: they reset whatever call is active and then
                // overwrite all identity fields, including callId, deviceName and the
                // neighbourhood fields.
                forceReset();
                String userId;
                if (TextUtils.isEmpty(info.authorizedId)) {
                    // The encoded account text must be at least 4 characters, or substring throws.
                    // Its last 4 characters are replaced by "0100", e.g. "ABCDEFGH" becomes
                    // "ABCD0100".
                    String accountText = AccountCodec.toText(AccountCodec.encode(info.accountId));
                    userId = accountText.substring(0, accountText.length() - 4) + "0100";
                } else {
                    userId = info.authorizedId;
                }
                // Only the first 8 characters of houseNo are used, split 4 and 4: "12345678" with
                // user "ABCD0100" gives "ABCD0100/1234-5678?11". A shorter or empty houseNo leaves
                // the part after the slash out.
                if (!TextUtils.isEmpty(info.houseNo) && info.houseNo.length() >= 8) {
                    String houseId = info.houseNo.substring(0, 4) + "-" + info.houseNo.substring(4, 8);
                    fromStr = userId + "/" + houseId + "?11";
                } else {
                    fromStr = userId + "?11";
                }
                this.fromId = fromStr;

                if (!TextUtils.isEmpty(info.deviceNo) && info.deviceNo.length() >= 8) {
                    // deviceNo is cut the same way, so "87654321" gives "8765-4321". The tail
                    // added to toId after "?" comes from the device type.
                    toStr = info.deviceNo.substring(0, 4) + "-" + info.deviceNo.substring(4, 8);
                }
                this.toId = toStr + "?" + IntercomDeviceType.getDeviceTypeTail(info.deviceType);
                this.callId = info.cid;
                this.deviceMark = info.deviceMark;
                this.dstDid = info.dstDid;
                this.deviceType = info.deviceType;
                this.serialNo = info.sn;
                this.videoOpen = info.videoOpen;

                if (TextUtils.isEmpty(info.deviceName)) {
                    // When no name is supplied, the formatted device number stands in as the
                    // display name.
                    this.deviceName = toStr;
                } else {
                    this.deviceName = info.deviceName;
                }
                this.neighStructure = info.neighStructure;
                this.neighNo = info.neighNo;
                this.pendingEvents.clear();
                return true;
            }

            case 257: {
                // Unlike 256 and 262, this command refuses while a call is in progress, and that
                // refusal also forces a reset.
                if (sendState != 0) {
                    forceReset();
                    return false;
                }
                String userId;
                if (TextUtils.isEmpty(info.authorizedId)) {
                    String accountText = AccountCodec.toText(AccountCodec.encode(info.accountId));
                    userId = accountText.substring(0, accountText.length() - 4) + "0100";
                } else {
                    userId = info.authorizedId;
                }
                if (!TextUtils.isEmpty(info.houseNo) && info.houseNo.length() >= 8) {
                    String houseId = info.houseNo.substring(0, 4) + "-" + info.houseNo.substring(4, 8);
                    fromStr = userId + "/" + houseId + "?11";
                } else {
                    fromStr = userId + "?11";
                }
                this.fromId = fromStr;

                if (!TextUtils.isEmpty(info.deviceNo) && info.deviceNo.length() >= 8) {
                    toStr = info.deviceNo.substring(0, 4) + "-" + info.deviceNo.substring(4, 8);
                }

                // fromId has already been overwritten when this check fails, but toId and the
                // remaining fields keep their earlier values.
                if (TextUtils.isEmpty(toStr)) {
                    return false;
                }
                this.toId = toStr + "?" + IntercomDeviceType.getDeviceTypeTail(info.deviceType);
                this.deviceMark = info.deviceMark;
                this.dstDid = info.dstDid;
                this.deviceType = info.deviceType;
                this.serialNo = info.sn;
                this.videoOpen = info.videoOpen;
                // deviceName is only filled when it is still null, so a name left from an earlier
                // call is kept. callId and the neighbourhood fields are not touched on this path.
                if (this.deviceName == null) {
                    this.deviceName = toStr;
                }
                this.pendingEvents.clear();
                return true;
            }

            case 295: {
                if (sendState != 0) {
                    forceReset();
                    return false;
                }
                String userId;
                if (TextUtils.isEmpty(info.authorizedId)) {
                    String accountText = AccountCodec.toText(AccountCodec.encode(info.accountId));
                    userId = accountText.substring(0, accountText.length() - 4) + "0100";
                } else {
                    userId = info.authorizedId;
                }
                // No house part is added for this command, and the target is the fixed address set
                // on the next line instead of a device number.
                this.fromId = userId + "?11";

                this.toId = "0000-0000?1";
                this.deviceMark = info.deviceMark;
                this.deviceType = info.deviceType;
                this.serialNo = info.sn;
                this.videoOpen = info.videoOpen;
                if (this.deviceName == null) {
                    // Here the raw deviceNo, without the dash formatting, is the fallback name.
                    this.deviceName = info.deviceNo;
                }
                this.recordId = info.recordID;
                this.pendingEvents.clear();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds newline-terminated Key=value lines. With from "A", to "B", an empty rid and reason
     * "5", the result is "From=A\nTo=B\nRID=<current millis>\nReason=5\n"; an empty reason drops
     * the last line.
     */
    public String wrapNormalSdpWithReason(String from, String to, String rid, String reason) {
        IntercomLogUtils.i(TAG, "wrapNormalSdp()");

        StringBuilder builder = new StringBuilder();

        builder.append("From=").append(from).append("\n");
        builder.append("To=").append(to).append("\n");
        if (TextUtils.isEmpty(rid)) {
            long curTime = System.currentTimeMillis();
            builder.append("RID=").append(String.valueOf(curTime)).append("\n");
        } else {
            builder.append("RID=").append(rid).append("\n");
        }
        if (!TextUtils.isEmpty(reason)) {
            builder.append("Reason=").append(reason).append("\n");
        }

        String sdp = builder.toString();
        IntercomLogUtils.i(TAG, "wrapNormalSdp() sdp : " + sdp);
        return sdp;
    }

    /**
     * Same layout as wrapNormalSdpWithReason without a Reason line; an empty rid is replaced by
     * the current time in milliseconds.
     */
    public String wrapNormalSdp(String from, String to, String rid) {
        IntercomLogUtils.i(TAG, "wrapNormalSdp()");

        StringBuilder builder = new StringBuilder();

        builder.append("From=").append(from).append("\n");
        builder.append("To=").append(to).append("\n");
        if (TextUtils.isEmpty(rid)) {
            long curTime = System.currentTimeMillis();
            builder.append("RID=").append(String.valueOf(curTime)).append("\n");
        } else {
            builder.append("RID=").append(rid).append("\n");
        }

        String sdp = builder.toString();
        IntercomLogUtils.i(TAG, "wrapNormalSdp(): sdp = " + sdp);
        return sdp;
    }

    /**
     * All five fields are written without emptiness checks, and the audio back channel is read
     * from IntercomCore at the time of the call.
     */
    public String wrapReconnectSdp(String from, String to, String rid, String callId, String did) {
        IntercomLogUtils.i(TAG, "wrapReconnectSdp()");

        StringBuilder builder = new StringBuilder();

        builder.append("From=").append(from).append("\n");
        builder.append("To=").append(to).append("\n");
        builder.append("CID=").append(callId).append("\n");
        builder.append("DID=").append(did).append("\n");
        builder.append("RID=").append(rid).append("\n");
        builder.append("AudioBackChannel=").append(IntercomCore.instance().getAudioBackChannel()).append("\n");
        String sdp = builder.toString();
        IntercomLogUtils.i(TAG, "wrapReconnectSdp() sdp : " + sdp);
        return sdp;
    }

    /**
     * The current time is used twice, as the RID string and as the pending record's timestamp,
     * which is what lets createNewRcvEvent match a reply to this request.
     */
    public void createNewSendEvent(int cmd) {
        IntercomLogUtils.i(TAG, "createNewSendEvent(): " + cmd);
        EventInfo eventInfo = new EventInfo();
        long curTime = System.currentTimeMillis();
        eventInfo.cmdType = cmd;
        eventInfo.isRequest = true;
        eventInfo.from = this.fromId;
        eventInfo.to = this.toId;
        eventInfo.sn = this.serialNo;
        eventInfo.rid = String.valueOf(curTime);
        eventInfo.cid = this.callId;

        // Commands missing from transToEventType get type 0; such events are dispatched but not
        // recorded in pendingEvents.
        eventInfo.eventType = transToEventType(cmd);

        eventInfo.deviceMark = this.deviceMark;
        eventInfo.dstDid = this.dstDid;
        eventInfo.deviceName = this.deviceName;
        eventInfo.deviceType = this.deviceType;

        eventInfo.recordID = this.recordId;


        IntercomLogUtils.i(TAG, "createNewSendEvent(): eventInfo.deviceName:" + eventInfo.deviceName);

        // If no name was ever set, the callee address becomes the name both on this event and on
        // the manager, so later events reuse it.
        if (eventInfo.deviceName == null) {
            eventInfo.deviceName = this.toId;
            this.deviceName = eventInfo.deviceName;
        }
        eventInfo.timeOut = 0;
        eventInfo.videoOpen = this.videoOpen;
        if (eventInfo.eventType != 0) {
            // Once 100 records are waiting, new ones are dropped instead of replacing older ones,
            // and their replies will then dispatch with type 0.
            if (this.pendingEvents.size() < 100) {
                EventRecord eventRecord = new EventRecord();
                eventRecord.eventType = eventInfo.eventType;
                eventRecord.timestamp = curTime;
                this.pendingEvents.add(eventRecord);
            }
        }

        if (cmd == 258 || cmd == 263) {
            eventInfo.channel = IntercomCore.instance().getAudioBackChannel();
        }

        // Command 512 maps to type 0 in transToEventType, so its type is chosen here: 10 when
        // timerA is armed with 5000, otherwise the type of the newest pending record. For example,
        // if the last send was 290 (type 5), the timeout event carries type 5; with no pending
        // records it stays 0.
        if (cmd == 512) {
            if (this.timerA.timeOut == 5000) {
                eventInfo.eventType = 10;
            } else {
                try {
                    int size = pendingEvents.size();
                    if (size > 0) {
                        eventInfo.eventType = pendingEvents.get(size - 1).eventType;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            IntercomLogUtils.i(TAG, "createNewSendEvent(): TimeoutEventType = " + eventInfo.eventType);
        }
        IntercomLogUtils.i(TAG, "createNewSendEvent(): sendState = " + this.sendState + ",eventType = " + eventInfo.eventType);
        EventDispatcher.instance().dispatch(eventInfo);
    }

    /**
     * Same as createNewSendEvent, plus a Reason for flags 1, 2 and 3 (values "6", "5" and "0").
     * Any other flag sends no reason.
     */
    public void createNewSendEventFlagged(int cmd, int flag) {
        IntercomLogUtils.i(TAG, "createNewSendEvent(): cmd type = " + cmd + ",flag = " + flag);
        EventInfo eventInfo = new EventInfo();
        long curTime = System.currentTimeMillis();
        eventInfo.cmdType = cmd;
        eventInfo.isRequest = true;
        eventInfo.from = this.fromId;
        eventInfo.to = this.toId;
        eventInfo.sn = this.serialNo;
        eventInfo.rid = String.valueOf(curTime);
        eventInfo.cid = this.callId;

        eventInfo.eventType = transToEventType(cmd);
        eventInfo.deviceMark = this.deviceMark;
        eventInfo.dstDid = this.dstDid;
        eventInfo.deviceName = this.deviceName;
        eventInfo.deviceType = this.deviceType;

        eventInfo.recordID = this.recordId;
        if (flag == 1) {
            eventInfo.reason = "6";
        } else if (flag == 2) {
            eventInfo.reason = "5";
        } else if (flag == 3) {
            eventInfo.reason = "0";
        }

        IntercomLogUtils.i(TAG, "createNewSendEvent(): eventInfo.deviceName:" + eventInfo.deviceName);

        if (eventInfo.deviceName == null) {
            eventInfo.deviceName = this.toId;
            this.deviceName = eventInfo.deviceName;
        }
        eventInfo.timeOut = 0;
        eventInfo.videoOpen = this.videoOpen;
        if (eventInfo.eventType != 0) {
            if (this.pendingEvents.size() < 100) {
                EventRecord eventRecord = new EventRecord();
                eventRecord.eventType = eventInfo.eventType;
                eventRecord.timestamp = curTime;
                this.pendingEvents.add(eventRecord);
            }
        }

        if (cmd == 258 || cmd == 263) {
            eventInfo.channel = IntercomCore.instance().getAudioBackChannel();
        }

        if (cmd == 512) {
            if (this.timerA.timeOut == 5000) {
                eventInfo.eventType = 10;
            } else {
                try {
                    int size = pendingEvents.size();
                    if (size > 0) {
                        eventInfo.eventType = pendingEvents.get(size - 1).eventType;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            IntercomLogUtils.i(TAG, "createNewSendEvent(): TimeoutEventType = " + eventInfo.eventType);
        }
        IntercomLogUtils.i(TAG, "createNewSendEvent(): sendState = " + this.sendState + ",eventType = " + eventInfo.eventType);
        EventDispatcher.instance().dispatch(eventInfo);

    }

    // 每次调用计时器前进 20 毫秒
    public void createTimeOutEvent() {
        // Each block below runs under its own timer's lock, so start and stop calls on one timer
        // wait only for that timer's block.
        synchronized (connectTimer) {
            if (connectTimer.timeOut > 0) {
                connectTimer.runTime += 20;
                if (connectTimer.runTime >= connectTimer.timeOut) {
                    // runTime is not zeroed on this branch; it stays at or above the limit until
                    // startConnectTimer resets it. From the second retry on, the limit is 10000.
                    if (reconnectCount < 3) {
                        reconnectCount++;
                        if (reconnectCount == 2) {
                            connectTimer.timeOut = 10 * 1000;
                        }
                        IntercomLogUtils.i(TAG, "createTimeOutEvent(): connect time out,reconnect time = " + reconnectCount);
                        IntercomCore.instance().reconnect();
                    } else {
                        IntercomLogUtils.i(TAG, "createTimeOutEvent(): reconnect time over 3,stop reconnect");
                        reconnectCount = 0;
                        // Giving up clears the timer and the retry count before hanging up, so the
                        // next connect starts again with three attempts.
                        connectTimer.runTime = 0;
                        connectTimer.timeOut = 0;
                        IntercomCore.instance().hangUp();
                    }
                }
            } else {
                connectTimer.runTime = 0;
            }
        }
        synchronized (timerA) {
            if (timerA.timeOut > 0) {
                timerA.runTime += 20;
                // timerA and timerB are one-shot timers. createNewSendEvent runs before timeOut is
                // cleared, so a 512 event raised here still sees timerA's 5000 and takes type 10.
                if (timerA.runTime >= timerA.timeOut) {
                    IntercomLogUtils.i(TAG, "createTimeOutEvent(): io ctrl send time out");
                    createNewSendEvent(512);
                    timerA.timeOut = 0;
                }
            } else {
                timerA.runTime = 0;
            }
        }
        synchronized (timerB) {
            if (timerB.timeOut > 0) {
                timerB.runTime += 20;
                if (timerB.runTime >= timerB.timeOut) {
                    IntercomLogUtils.i(TAG, "createTimeOutEvent(): full time out");
                    createNewSendEvent(512);
                    timerB.timeOut = 0;
                }
            } else {
                timerB.runTime = 0;
            }
        }
        synchronized (heartBeatTimer) {
            if (heartBeatTimer.timeOut > 0) {
                heartBeatTimer.runTime += 20;
                if (heartBeatTimer.runTime >= heartBeatTimer.timeOut) {
                    IntercomLogUtils.i(TAG, "createTimeOutEvent(): send heart keep alive");
                    createNewSendEvent(293);
                    heartBeatTimer.runTime = 0;
                }
            } else {
                heartBeatTimer.runTime = 0;
            }
        }

        synchronized (rateTimer) {
            if (rateTimer.timeOut > 0) {
                rateTimer.runTime += 20;
                if (rateTimer.runTime >= rateTimer.timeOut) {
                    IntercomLogUtils.i(TAG, "createTimeOutEvent(): net rate check");
                    for (IntercomListener listener : listeners) {
                        listener.netStateAck();
                    }
                    // Totals are divided by 5 with integer division. A videoFrameCount of 0 to 4
                    // gives 0 and reports a video stop, 30 gives 6 and reports a bad network, and
                    // 40 or more gives 8 or more and reports nothing beyond netStateAck.
                    int videoFrameSize = videoFrameCount / 5;
                    int audioFrameSize = audioFrameCount / 5;
                    IntercomLogUtils.i(TAG, "createTimeOutEvent(): getVideoFrameSize -> :" + videoFrameCount);
                    IntercomLogUtils.i(TAG, "createTimeOutEvent(): videoFrameSize:" + videoFrameSize);
                    IntercomLogUtils.i(TAG, "createTimeOutEvent(): audioFrameSize:" + audioFrameSize);
                    if (videoFrameSize <= 0) {
                        for (IntercomListener listener : listeners) {
                            listener.videoStopAck();
                        }
                        videoFrameCount = 0;
                        audioFrameCount = 0;
                        rateTimer.runTime = 0;
                        // The return ends the whole method, which skips no other timer because
                        // this block comes last. The counters and runTime are reset first so the
                        // check repeats every period.
                        return;
                    }
                    if (videoFrameSize < 8) {
                        notifyNetworkBad();
                        videoFrameCount = 0;
                        audioFrameCount = 0;
                        rateTimer.runTime = 0;
                        return;
                    }
                    if (audioFrameSize > 0 && audioFrameSize < 25 && videoFrameSize < 8) {
                        notifyNetworkBad();
                        videoFrameCount = 0;
                        audioFrameCount = 0;
                        rateTimer.runTime = 0;
                        return;
                    }
                    videoFrameCount = 0;
                    audioFrameCount = 0;
                    rateTimer.runTime = 0;
                }
            } else {
                rateTimer.runTime = 0;
            }
        }
    }

    /**
     * parseSdp fills from, to, rid and the media fields. The cid it parses is then replaced by the
     * manager's callId, along with the other fields copied from call state.
     */
    public void createNewRcvEvent(int cmd, byte[] ioCtrlRcvBuf, int rcvBufSize) {
        IntercomLogUtils.i(TAG, "createNewRcvEvent(): " + cmd);
        EventInfo eventInfo = new EventInfo();
        parseSdp(cmd, ioCtrlRcvBuf, rcvBufSize, eventInfo);
        eventInfo.isRequest = false;
        eventInfo.cmdType = cmd;
        eventInfo.eventType = 0;
        eventInfo.deviceName = this.deviceName;
        eventInfo.channel = IntercomCore.instance().getAudioBackChannel();
        eventInfo.cid = this.callId;
        eventInfo.videoOpen = this.videoOpen;
        eventInfo.neighStructure = this.neighStructure;
        eventInfo.neighNo = this.neighNo;
        eventInfo.deviceType = this.deviceType;
        eventInfo.deviceMark = this.deviceMark;
        if (eventInfo.rid != null) {
            // The RID must be a decimal number, or parseLong throws out of this method. Only the
            // first record with a matching timestamp is used.
            long rcvTime = Long.parseLong(eventInfo.rid);
            List<EventRecord> eventRecordList = this.pendingEvents;
            Iterator<EventRecord> eventRecordIterator = eventRecordList.iterator();
            while (eventRecordIterator.hasNext()) {
                EventRecord eventRecord = eventRecordIterator.next();
                if (rcvTime == eventRecord.timestamp) {
                    eventInfo.eventType = eventRecord.eventType;
                    // Removing from the list while iterating is followed at once by break, so the
                    // iterator is never advanced after the change.
                    eventRecordList.remove(eventRecord);
                    break;
                }
            }
        }
        IntercomLogUtils.i(TAG, "createNewRcvEvent(): rcvState:" + this.sendState + " eventType:" + eventInfo.eventType);
        EventDispatcher.instance().dispatch(eventInfo);
    }

    /**
     * The supplied eventType is used only when no pending record matches the RID; a match replaces
     * it with the recorded type.
     */
    public void createNewRcvEventWithType(int cmd, byte[] ioCtrlRcvBuf, int rcvBufSize, int eventType) {
        IntercomLogUtils.i(TAG, "createNewRcvEvent(): " + cmd);
        EventInfo eventInfo = new EventInfo();
        parseSdp(cmd, ioCtrlRcvBuf, rcvBufSize, eventInfo);
        eventInfo.isRequest = false;
        eventInfo.cmdType = cmd;
        eventInfo.eventType = eventType;
        eventInfo.deviceName = this.deviceName;
        eventInfo.channel = IntercomCore.instance().getAudioBackChannel();
        eventInfo.cid = this.callId;
        eventInfo.videoOpen = this.videoOpen;
        eventInfo.neighStructure = this.neighStructure;
        eventInfo.neighNo = this.neighNo;
        eventInfo.deviceType = this.deviceType;
        eventInfo.deviceMark = this.deviceMark;
        if (eventInfo.rid != null) {
            long rcvTime = Long.parseLong(eventInfo.rid);
            List<EventRecord> eventRecordList = this.pendingEvents;
            Iterator<EventRecord> eventRecordIterator = eventRecordList.iterator();
            while (eventRecordIterator.hasNext()) {
                EventRecord eventRecord = eventRecordIterator.next();
                if (rcvTime == eventRecord.timestamp) {
                    eventInfo.eventType = eventRecord.eventType;
                    eventRecordList.remove(eventRecord);
                    break;
                }
            }
        }
        IntercomLogUtils.i(TAG, "createNewRcvEvent(): rcvState:" + this.sendState + " eventType:" + eventInfo.eventType);
        EventDispatcher.instance().dispatch(eventInfo);
    }

    /**
     * Outgoing command codes map to the event types stored in pendingEvents; any unlisted code
     * gives 0, which createNewSendEvent treats as "do not record".
     */
    public final int transToEventType(int cmd) {
        int eventType;
        switch (cmd) {
            case 256:
                eventType = 1;
                break;
            case 262:
                eventType = 2;
                break;
            case 257:
                eventType = 3;
                break;
            case 261:
                eventType = 4;
                break;
            case 263:
                eventType = 11;
                break;
            case 290:
                eventType = 5;
                break;
            case 293:
                eventType = 8;
                break;
            case 260:
                eventType = 9;
                break;
            case 288:
                eventType = 6;
                break;
            case 289:
                eventType = 7;
                break;
            case 295:
                eventType = 12;
                break;
            default:
                eventType = 0;
                break;
        }
        return eventType;
    }

    public final void parseSdp(int cmd, byte[] ioCtrlRcvBuf, int rcvBufSize, EventInfo eventInfo) {
        IntercomLogUtils.i(TAG, "parseSDP(): ioCtrlRcvBuf: cmd=" + cmd);
        // Decodes the first rcvBufSize bytes with the platform default charset and treats each
        // line as Key=value.
        String sdpStr = new String(ioCtrlRcvBuf, 0, rcvBufSize);
        IntercomLogUtils.i(TAG, "parseSDP(): " + sdpStr);

        try {
            String[] splitSdp = sdpStr.split("\n");
            // Keys are matched by substring in this order and each line takes only the first
            // match, so VideoDevice must be tested before Video. The value is the text between the
            // first and second '='. A line without '=' throws, and the catch then abandons all
            // lines after it.
            for (int index = 0; index < splitSdp.length; index++) {
                if (splitSdp[index].contains("From=")) {
                    eventInfo.from = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("To=")) {
                    eventInfo.to = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("RID")) {
                    eventInfo.rid = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("CID")) {
                    eventInfo.cid = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("Resolution")) {
                    String resolution = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("HookStatus")) {
                    // HookStatus, MonitorHookSupport and VideoDevice update the manager's own
                    // fields instead of the event.
                    this.hookStatus = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("MonitorHookSupport")) {
                    this.monitorHookSupport = TextUtils.equals("1", splitSdp[index].split("=")[1]);
                } else if (splitSdp[index].contains("VideoDevice")) {
                    this.videoDeviceEnabled = TextUtils.equals("1", splitSdp[index].split("=")[1]);
                } else if (splitSdp[index].contains("Transfer")) {
                    eventInfo.transfer = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("Reason")) {
                    eventInfo.reason = splitSdp[index].split("=")[1];
                    // Every listener is told the hang-up reason as soon as the line is parsed,
                    // before the event is dispatched.
                    for (IntercomListener listener : listeners) {
                        listener.hangupReasonAck(eventInfo.reason);
                    }
                } else if (splitSdp[index].contains("Audio")) {
                    eventInfo.audio = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("Video")) {
                    eventInfo.video = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("Fps")) {
                    eventInfo.fps = splitSdp[index].split("=")[1];
                } else if (splitSdp[index].contains("LockList")) {
                    eventInfo.lockList = splitSdp[index].split("=")[1];
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
