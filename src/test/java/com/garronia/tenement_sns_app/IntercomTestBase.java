/*
 * Base for the intercom tests. Subclasses move time only through advance, which alternates the
 * main looper and the SDK worker's looper, so work that each posts to the other is handled in
 * order.
 */
package com.garronia.tenement_sns_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.garronia.tenement_sns_app.utils.LoadingDialog;
import com.leelen.cloud.intercom.device.DoorStation;
import com.leelen.cloud.intercom.manager.IntercomManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import vendor.intercom.sdk.core.call.CallManager;

/**
 * The app starts afresh for each test, but the SDK's singletons and the door station stand-in live
 * on in the sandbox: each test ends the session and puts them back as they start. The SDK's worker
 * is paused, so it runs only while advance() lets time pass and the test thread waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IntercomTestBase {
    protected final DoorStation station = DoorStation.instance();

    @Before
    public void pauseWorker() {
        // workerLooper throws IllegalStateException when no live IntercomCore thread exists, so
        // the SDK's worker must already be running when each test starts.
        shadowOf(workerLooper()).pause();
    }

    @After
    public void endSession() {
        IntercomManager.terminateCall();
        LoadingDialog.dismiss();
        CallManager.getInstance().listeners.clear();
        station.restart();
    }

    /** Lets ms of time pass in 20 ms steps: the main thread and the SDK's worker both run. */
    protected void advance(long ms) {
        // Time moves in whole 20 ms steps: advance(100) runs five, while advance(30) runs two and
        // so passes 40 ms.
        for (long passed = 0; passed < ms; passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shadowOf(workerLooper()).idle();
        }
        // A last idle delivers what the worker posted in the final step, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Looper workerLooper() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The isAlive check skips a thread of that name that has already stopped.
            if (thread instanceof HandlerThread && "IntercomCore".equals(thread.getName()) && thread.isAlive()) {
                return ((HandlerThread) thread).getLooper();
            }
        }
        throw new IllegalStateException("the SDK's worker is not running");
    }
}
