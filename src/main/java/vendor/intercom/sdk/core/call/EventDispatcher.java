/*
 * Routes each EventInfo by direction and kind. Requests are turned into SDP text, arm
 * CallManager's timer A or B and go out through IntercomCore. Received answers stop the matching
 * timer and report result 1, and a request with cmdType 512 is a time-out that reports 0 or a
 * network error. All timers, send state, hook status and listeners live on the CallManager
 * singleton, so this class holds no state of its own.
 */
package vendor.intercom.sdk.core.call;

import android.text.TextUtils;

import com.leelen.cloud.intercom.entity.EventInfo;
import com.leelen.cloud.intercom.listener.IntercomListener;
import com.leelen.cloud.intercom.utils.IntercomLogUtils;

/**
 * 事件分发：请求经IntercomCore发给门口机；收到的应答、门口机的事件和超时转成监听回调
 */
public class EventDispatcher {

    private static final String TAG = "EventDispatcher";

    /** The 512 time-out's type when timer A ran 5000 ms: the heartbeat went unanswered. */
    public static final int TYPE_NETWORK_TIME_OUT = 10;
    /**
     * Event types 13 to 16 are handled only as received events: they call listeners and touch no
     * timer.
     */
    public static final int TYPE_DEVICE_HANG_UP = 13;
    public static final int TYPE_HOOK_NOTIFY = 14;
    public static final int TYPE_WAN_LOGOUT = 15;
    public static final int TYPE_HOUSE_CHANGE = 16;

    /** Timer B: how long a request waits for its answer. */
    private static final int ANSWER_TIME_OUT = 3000;
    /** Timer A: how long a heartbeat waits for its answer. */
    private static final int HEART_BEAT_TIME_OUT = 5000;
    /**
     * Heartbeat period, restarted whenever event 1 or 3 is received.
     */
    private static final int HEART_BEAT_PERIOD = 10000;

    /**
     * Eager singleton; the private constructor leaves instance() as the only way in.
     */
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher instance() {
        return INSTANCE;
    }

    /**
     * Direction is checked first: anything received goes to dispatchReceived, so cmdType 512
     * counts as a time-out only on requests.
     */
    public void dispatch(EventInfo info) {
        if (!info.isRequest) {
            dispatchReceived(info);
        } else if (info.cmdType == 512) {
            dispatchTimeOut(info.eventType);
        } else {
            send(info);
        }
    }

    /**
     * The SDP is chosen first: cmdType 260 uses the reconnect form with cid and dstDid, any other
     * command with a non-empty reason uses the reason form, and the rest use the plain form.
     * Timers are armed before IntercomCore.send, so a quick answer never finds its timer not yet
     * started.
     */
    private void send(EventInfo info) {
        CallManager callManager = CallManager.getInstance();
        String sdp;
        if (info.cmdType == 260) {
            sdp = callManager.wrapReconnectSdp(info.from, info.to, info.rid, info.cid, info.dstDid);
        } else if (!TextUtils.isEmpty(info.reason)) {
            sdp = callManager.wrapNormalSdpWithReason(info.from, info.to, info.rid, info.reason);
        } else {
            sdp = callManager.wrapNormalSdp(info.from, info.to, info.rid);
        }
        switch (info.cmdType) {
            case 256:
                // Both 256 and 257 set sendState to 1, but only 257 waits for an answer under
                // timer B.
                callManager.sendState = 1;
                break;
            case 257:
                callManager.sendState = 1;
                callManager.startTimerB(ANSWER_TIME_OUT);
                break;
            case 260:
            case 263:
            case 288:
            case 289:
            case 290:
                callManager.startTimerB(ANSWER_TIME_OUT);
                break;
            case 293:
                // Command 293 is the heartbeat and uses timer A. Received event 8 stops that
                // timer; if the event does not come, the time-out arrives as
                // TYPE_NETWORK_TIME_OUT.
                callManager.startTimerA(HEART_BEAT_TIME_OUT);
                break;
            // Other commands are sent with no timer, so no time-out can ever report them.
            default:
                break;
        }
        IntercomCore.instance().send(info.cmdType, sdp, info.channel);
    }

    /**
     * A known event type stops the timer its request started and reports 1. Event types without a
     * case are dropped silently.
     */
    private void dispatchReceived(EventInfo info) {
        CallManager callManager = CallManager.getInstance();
        switch (info.eventType) {
            case 1:
                // Event 1 starts the heartbeat and tells every listener directly. Unlike event 3,
                // it stops no timer B.
                callManager.startHeartBeatTimer(HEART_BEAT_PERIOD);
                for (IntercomListener listener : callManager.listeners) {
                    listener.deviceCallSuccess(info);
                }
                break;
            case 3:
                callManager.stopTimerB();
                callManager.startHeartBeatTimer(HEART_BEAT_PERIOD);
                callManager.notifyMonitorSuccess(1, callManager.monitorHookSupport, callManager.videoDeviceEnabled);
                break;
            case 5:
                callManager.stopTimerB();
                callManager.notifyOpenAck(1);
                break;
            case 6:
                callManager.stopTimerB();
                callManager.notifyOpenVideoAck(1);
                break;
            case 7:
                callManager.stopTimerB();
                callManager.notifyCloseVideoAck(1);
                break;
            case 8:
                // The heartbeat answer: stopping timer A here keeps the network time-out from
                // firing.
                callManager.stopTimerA();
                break;
            case 9:
                callManager.stopTimerB();
                callManager.stopConnectTimer();
                // A reconnect answer clears the connect timer and the retry count, so a later drop
                // starts counting again from zero.
                callManager.reconnectCount = 0;
                callManager.notifyReconnectAck(1);
                break;
            case 11:
                callManager.stopTimerB();
                callManager.notifyAnswerAck(1);
                break;
            case TYPE_DEVICE_HANG_UP:
                // The reason is the decimal text of info.reason, or 0 when it is empty: "5" gives
                // rcvHangUp(5). Text that is not a number makes parseInt throw
                // NumberFormatException.
                int reason = TextUtils.isEmpty(info.reason) ? 0 : Integer.parseInt(info.reason);
                for (IntercomListener listener : callManager.listeners) {
                    listener.rcvHangUp(reason);
                }
                break;
            case TYPE_HOOK_NOTIFY:
                for (IntercomListener listener : callManager.listeners) {
                    // Listeners get the hookStatus stored on CallManager; nothing is taken from
                    // info.
                    listener.rcvHookNotify(callManager.hookStatus);
                }
                break;
            case TYPE_WAN_LOGOUT:
                for (IntercomListener listener : callManager.listeners) {
                    listener.wanLoginoutAck();
                }
                break;
            case TYPE_HOUSE_CHANGE:
                for (IntercomListener listener : callManager.listeners) {
                    // String.valueOf(info.to) is encoded in the platform's default charset before
                    // it reaches the listeners.
                    listener.houseChangeAck(String.valueOf(info.to).getBytes());
                }
                break;
            default:
                break;
        }
    }

    /**
     * A 512 time-out: a heartbeat without answer is a network error, else the latest request
     * failed.
     */
    private void dispatchTimeOut(int eventType) {
        IntercomLogUtils.i(TAG, "dispatchTimeOut(): eventType = " + eventType);
        CallManager callManager = CallManager.getInstance();
        // These are the failure counterparts of the received cases and report 0, except the
        // heartbeat, which shows up as a network error.
        switch (eventType) {
            case TYPE_NETWORK_TIME_OUT:
                callManager.notifyNetworkErr(2);
                break;
            case 3:
                // 门口机未应答监视：设备忙
                callManager.notifyMonitorSuccess(5, callManager.monitorHookSupport, callManager.videoDeviceEnabled);
                break;
            case 5:
                callManager.notifyOpenAck(0);
                break;
            case 6:
                callManager.notifyOpenVideoAck(0);
                break;
            case 7:
                callManager.notifyCloseVideoAck(0);
                break;
            case 9:
                callManager.notifyReconnectAck(0);
                break;
            case 11:
                callManager.notifyAnswerAck(0);
                break;
            // Time-outs of other types are only logged.
            default:
                break;
        }
    }
}
