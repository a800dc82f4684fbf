/*
 * Runs the SDK's clock on one HandlerThread. After start(), a self-posting tick hands
 * DoorStation's messages to CallManager as received events and then lets CallManager check its
 * time-outs, once for every 20 ms of uptime. send() passes commands straight to DoorStation on the
 * caller's thread. reset(), reconnect() and hangUp() drive CallManager to end or recover a
 * session, and audioBackChannel counts the resets.
 */
package vendor.intercom.sdk.core.call;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.leelen.cloud.intercom.device.DoorStation;
import com.leelen.cloud.intercom.utils.IntercomLogUtils;

/**
 * 对讲内核：一个工作线程，每20毫秒把门口机发来的应答和事件交给CallManager，再推进它的计时器
 */
public class IntercomCore {

    private static final String TAG = "IntercomCore";
    /**
     * Tick length in ms, used both as the repost delay and as the catch-up step.
     */
    private static final int TICK = 20;
    private static final IntercomCore INSTANCE = new IntercomCore();

    private HandlerThread thread;
    private Handler worker;
    /**
     * Uptime of the last tick processed. It moves in 20 ms steps rather than jumping to now, so no
     * step is lost.
     */
    private long lastTick;
    /**
     * Starts at 0 and only grows, by one per reset().
     */
    private int audioBackChannel;

    private IntercomCore() {
    }

    public static IntercomCore instance() {
        return INSTANCE;
    }

    /**
     * Starts the worker, or restarts its ticks from now when it runs already.
     */
    public synchronized void start() {
        IntercomLogUtils.i(TAG, "start()");
        // A missing or dead thread is replaced; a live one is reused together with its Handler.
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread(TAG);
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        // Removing the pending tick first keeps a single tick loop running when start() is called
        // again.
        worker.removeCallbacks(tick);
        // Counting from now skips the time that passed before this call, so no burst of catch-up
        // steps follows.
        lastTick = SystemClock.uptimeMillis();
        worker.post(tick);
    }

    // A late tick catches up, so the timers always advance 20 ms per 20 ms of clock.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            CallManager callManager = CallManager.getInstance();
            // Example: a run 50 ms after lastTick does two steps, moves lastTick forward by 40 and
            // leaves 10 ms for the next run.
            while (SystemClock.uptimeMillis() - lastTick >= TICK) {
                lastTick += TICK;
                for (DoorStation.Message message : DoorStation.instance().tick(callManager)) {
                    if (message.eventType == 0) {
                        callManager.createNewRcvEvent(message.cmd, message.sdp, message.sdp.length);
                    } else {
                        callManager.createNewRcvEventWithType(message.cmd, message.sdp, message.sdp.length, message.eventType);
                    }
                }
                // Time-outs are checked after the step's messages, so an answer that lands in the
                // same 20 ms step stops its timer before it can expire.
                callManager.createTimeOutEvent();
            }
            // The tick reposts itself every 20 ms; only start() removes and replaces it.
            worker.postDelayed(this, TICK);
        }
    };

    /**
     * Runs on the caller's thread, not on the worker.
     */
    public void send(int cmd, String sdp, int channel) {
        DoorStation.instance().receive(cmd, sdp, channel);
    }

    /**
     * Ends the session: timers stopped, streams closed, a new audio back channel for the next one.
     */
    public void reset() {
        IntercomLogUtils.i(TAG, "reset()");
        CallManager callManager = CallManager.getInstance();
        // Every timer is stopped, so no time-out from the old session reaches the next one.
        callManager.stopConnectTimer();
        callManager.stopTimerA();
        callManager.stopTimerB();
        callManager.stopHeartBeatTimer();
        callManager.stopRateTimer();
        callManager.reconnectCount = 0;
        DoorStation.instance().closeStreams();
        audioBackChannel++;
    }

    public void reconnect() {
        IntercomLogUtils.i(TAG, "reconnect()");
        // Only queues command 260; EventDispatcher.send builds its reconnect SDP and starts timer
        // B.
        CallManager.getInstance().createNewSendEvent(260);
    }

    /**
     * Gives the call up after the reconnects failed: hang-up with reason "5", then reset.
     */
    public void hangUp() {
        IntercomLogUtils.i(TAG, "hangUp()");
        // The hang-up is queued before forceReset, while the session still exists.
        CallManager.getInstance().createNewSendEventFlagged(261, 2);
        CallManager.getInstance().forceReset();
    }

    public int getAudioBackChannel() {
        return audioBackChannel;
    }
}
