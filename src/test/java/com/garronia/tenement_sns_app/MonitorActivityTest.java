/*
 * Runs IntercomMonitorActivity against the DoorStation: starting monitoring (command 257), the
 * open-door, snapshot and answer buttons, hook changes, hang-ups from either side, network
 * reconnects and frame-rate hints. Each test opens the screen through the launcher's monitor
 * button, then moves time with advance, so that the SDK worker exchanges requests and answers with
 * the station. Results are read from the station's request log, the latest dialog's status text,
 * toasts and view states.
 */
package com.garronia.tenement_sns_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garronia.tenement_sns_app.li_lin.activity.IntercomMonitorActivity;
import com.garronia.tenement_sns_app.li_lin.activity.MonitorListActivity;
import com.leelen.cloud.intercom.device.DoorStation;
import com.linphone.VideoCallFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import vendor.intercom.sdk.core.call.CallManager;

public class MonitorActivityTest extends IntercomTestBase {
    /**
     * Both fields hold the screen opened last; a test that opens it again overwrites them after
     * destroying the earlier one.
     */
    private ActivityController<IntercomMonitorActivity> controller;
    private IntercomMonitorActivity monitor;

    /** The launcher's "monitor" press with its built-in parameters opens the monitor screen. */
    private void openMonitor(String monitorParam) {
        MonitorListActivity launcher = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
        if (monitorParam != null) {
            ((TextView) launcher.findViewById(R.id.et_intercom_monitor_param)).setText(monitorParam);
        }
        launcher.findViewById(R.id.tv_intercom_monitor_launch).performClick();
        Intent start = shadowOf(launcher).getNextStartedActivity();
        // The monitor is built from the exact intent the launcher started, so it sees the
        // launcher's extras.
        controller = Robolectric.buildActivity(IntercomMonitorActivity.class, start).setup();
        monitor = controller.get();
    }

    private void openAnsweredMonitor() {
        openMonitor(null);
        // 100 ms, five steps, is enough for the 257 answer to arrive and video to start.
        advance(100);
    }

    private Button button(int id) {
        return monitor.findViewById(id);
    }

    static String latestHint() {
        // This expects a dialog to have been shown already, since getLatestDialog is dereferenced
        // directly.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_status)).getText().toString();
    }

    private List<Integer> sentCommands() {
        // The station hands out a copy taken at call time, so the list must be read again after
        // each advance.
        return station.requests().stream().map(request -> request.cmd).collect(Collectors.toList());
    }

    @Test
    public void monitoringShowsTheVideoAndEnablesTheControls() {
        // Setting "1" before opening makes the 257 answer carry HookStatus=1, so answer stays
        // disabled while open-door and snap work.
        station.setHookStatus("1");
        openAnsweredMonitor();
        assertEquals(257, (int) sentCommands().get(0));
        assertTrue(monitor.getSupportFragmentManager().findFragmentById(R.id.fl_intercom_monitor_video) instanceof VideoCallFragment);
        assertEquals(View.GONE, monitor.findViewById(R.id.tv_intercom_monitor_hint).getVisibility());
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.rl_intercom_monitor_control).getVisibility());
        assertTrue(button(R.id.bt_intercom_monitor_open_door).isEnabled());
        assertTrue(button(R.id.bt_intercom_monitor_snap).isEnabled());
        assertFalse(button(R.id.bt_intercom_monitor_answer).isEnabled());
        assertEquals("11010101", ((TextView) monitor.findViewById(R.id.tv_intercom_monitor_title)).getText().toString());

        // After 65 s more the screen has closed by itself, so monitoring ends on its own within
        // that time.
        advance(65000);
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void aDoorStationThatDoesNotAnswerIsBusyThenTheScreenCloses() {
        // Without answers, the station still records requests. At 3 s the screen shows the waiting
        // hint and stays open; by 15 s it shows the number-error hint and finishes.
        station.setAnswering(false);
        openMonitor(null);
        advance(3000);
        assertEquals(monitor.getString(R.string.message_hint_dialog_want), latestHint());
        assertFalse(monitor.isFinishing());
        advance(12000);
        assertEquals(monitor.getString(R.string.message_hint_dialog_number_error), latestHint());
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void anUnusableMonitorParameterFailsToStart() {
        // An empty deviceName fails before anything is sent, so the request list stays empty.
        openMonitor("{\"deviceName\": \"\"}");
        assertEquals(monitor.getString(R.string.message_hint_dialog_start_monitor_failure), latestHint());
        assertTrue(monitor.isFinishing());
        assertTrue(station.requests().isEmpty());
    }

    @Test
    public void openDoorSucceedsOrFailsWithoutAnswer() {
        openAnsweredMonitor();
        button(R.id.bt_intercom_monitor_open_door).performClick();
        // The button stays disabled while opening and after success. It is re-enabled by hand for
        // a second press; that press gets no answer within 3 s, giving the failure hint and
        // enabling the button again.
        assertFalse(button(R.id.bt_intercom_monitor_open_door).isEnabled());
        assertEquals(monitor.getString(R.string.message_hint_dialog_opening_door), latestHint());
        advance(100);
        assertEquals(monitor.getString(R.string.message_hint_dialog_open_door_success), latestHint());
        assertFalse(button(R.id.bt_intercom_monitor_open_door).isEnabled());

        station.setAnswering(false);
        monitor.findViewById(R.id.bt_intercom_monitor_open_door).setEnabled(true);
        button(R.id.bt_intercom_monitor_open_door).performClick();
        advance(3000);
        assertEquals(monitor.getString(R.string.message_hint_dialog_open_door_failure), latestHint());
        assertTrue(button(R.id.bt_intercom_monitor_open_door).isEnabled());
    }

    @Test
    public void snapshotsAreSavedAtMostFiveAndTheLastFrameOnClose() {
        // The last frame is saved as the device number plus .png in the app's pictures directory;
        // it is deleted first, so exists() reflects only this run.
        File lastFrame = new File(MyApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "11010101.png");
        lastFrame.delete();
        advance(3000);
        openAnsweredMonitor();
        // The frame is not written when monitoring is answered, but within the next 2 s of video.
        assertFalse(lastFrame.exists());
        advance(2000);
        assertTrue(lastFrame.exists());
        File storage = Environment.getExternalStorageDirectory();
        // Each of five presses writes one .jpg to external storage and disables the button for
        // under 3 s; the sixth press gives the too-many-times hint and writes nothing.
        for (int i = 0; i < 5; i++) {
            button(R.id.bt_intercom_monitor_snap).performClick();
            assertFalse(button(R.id.bt_intercom_monitor_snap).isEnabled());
            assertEquals(monitor.getString(R.string.message_hint_dialog_operation_snap_success), latestHint());
            advance(3000);
            assertTrue(button(R.id.bt_intercom_monitor_snap).isEnabled());
        }
        assertEquals(5, storage.listFiles((dir, name) -> name.endsWith(".jpg")).length);
        button(R.id.bt_intercom_monitor_snap).performClick();
        assertEquals(monitor.getString(R.string.message_hint_dialog_operation_too_many_times), latestHint());
        assertEquals(5, storage.listFiles((dir, name) -> name.endsWith(".jpg")).length);

        // Deleting the frame again before destroying shows that closing writes a non-empty last
        // frame anew.
        lastFrame.delete();
        controller.pause().stop().destroy();
        assertTrue(lastFrame.length() > 0);
    }

    @Test
    public void answerNeedsTheMicrophoneThenOpensAudioOnTheSpeaker() {
        openAnsweredMonitor();
        // Without RECORD_AUDIO, the press only shows a hint and command 263 is never sent.
        button(R.id.bt_intercom_monitor_answer).performClick();
        assertEquals(monitor.getString(R.string.message_hint_dialog_operation_answer_without_permission), latestHint());
        assertFalse(sentCommands().contains(263));

        shadowOf(monitor.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        button(R.id.bt_intercom_monitor_answer).performClick();
        // With the permission, the button turns to hang up at once. Within 100 ms command 258 is
        // sent, and audio goes to the speaker in communication mode.
        assertEquals(monitor.getString(R.string.intercom_monitor_hang_up), button(R.id.bt_intercom_monitor_answer).getText().toString());
        advance(100);
        assertTrue(sentCommands().contains(258));
        AudioManager audioManager = (AudioManager) monitor.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());

        // Pausing and stopping mid-talk does not hang up (no 261); the hang-up press afterwards
        // closes the screen.
        controller.pause().stop();
        assertFalse(sentCommands().contains(261));
        button(R.id.bt_intercom_monitor_answer).performClick();
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void theDoorStationsHookChangesTheAnswerButton() {
        openAnsweredMonitor();
        assertTrue(button(R.id.bt_intercom_monitor_answer).isEnabled());
        station.setHookStatus("1");
        advance(100);
        assertFalse(button(R.id.bt_intercom_monitor_answer).isEnabled());
        assertEquals(monitor.getString(R.string.message_hint_dialog_hook_off), latestHint());
        station.setHookStatus("0");
        advance(100);
        assertTrue(button(R.id.bt_intercom_monitor_answer).isEnabled());
    }

    @Test
    public void backOrLeavingHangsUpAndTheDoorStationsHangUpCloses() {
        openAnsweredMonitor();
        // Three ways out are checked: the back view, the back key, and the station hanging up
        // mid-talk. The first and third end with 261 as the last command sent.
        monitor.findViewById(R.id.ib_intercom_monitor_back).performClick();
        assertTrue(monitor.isFinishing());
        controller.pause().stop();
        assertEquals(261, (int) sentCommands().get(sentCommands().size() - 1));
        controller.destroy();

        openAnsweredMonitor();
        assertTrue(monitor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(monitor.isFinishing());
        controller.pause().stop().destroy();

        openAnsweredMonitor();
        shadowOf(monitor.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        button(R.id.bt_intercom_monitor_answer).performClick();
        advance(100);
        station.hangUp();
        advance(100);
        assertTrue(monitor.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(261, (int) sentCommands().get(sentCommands().size() - 1));
        // After the station's hang-up, sendState is 0, and the next 20 s add no commands, so
        // nothing keeps resending.
        assertEquals(0, CallManager.getInstance().sendState);
        int sent = sentCommands().size();
        advance(20000);
        assertEquals(sent, sentCommands().size());

        // A fourth open still starts video, so the earlier sessions left nothing in the way.
        openAnsweredMonitor();
        assertFalse(monitor.isFinishing());
        assertTrue(monitor.getSupportFragmentManager().findFragmentById(R.id.fl_intercom_monitor_video) instanceof VideoCallFragment);
    }

    @Test
    public void aNetworkChangeReconnects() throws InterruptedException {
        openAnsweredMonitor();
        // Each connectivity broadcast makes the screen reconnect; the first shows the no-wifi hint
        // within 20 ms.
        monitor.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(20);
        assertEquals(monitor.getString(R.string.intercom_no_wifi), latestHint());

        // With answers on, the first reconnect keeps the no-wifi hint. With answers off, the
        // second one's 3 s wait ends in the reconnect-failure hint.
        reconnect(1);
        assertEquals(monitor.getString(R.string.intercom_no_wifi), latestHint());
        station.setAnswering(false);
        reconnect(2);
        assertEquals(monitor.getString(R.string.message_hint_dialog_reconnect_failure), latestHint());
    }

    @Test
    public void aReconnectBeforeTheMonitorAnswersKeepsWaiting() throws InterruptedException {
        // The network changes before monitoring is answered. Once answers resume and one reconnect
        // runs, the screen stays open with its waiting hint still shown.
        station.setAnswering(false);
        openMonitor(null);
        monitor.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(20);
        station.setAnswering(true);
        reconnect(1);
        assertFalse(monitor.isFinishing());
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.tv_intercom_monitor_hint).getVisibility());
    }

    /** A later connectivity change: its thread sends the reconnect, then the answer has 3 s. */
    private void reconnect(long sentBefore) throws InterruptedException {
        monitor.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(20);
        // The broadcast's own thread sends 260 outside the loopers, so this polls up to 100 times
        // 10 ms until the count of 260s reaches sentBefore.
        for (int i = 0; i < 100 && sentCommands().stream().filter(cmd -> cmd == 260).count() == sentBefore - 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(sentBefore, sentCommands().stream().filter(cmd -> cmd == 260).count());
        advance(3000);
    }

    @Test
    public void networkErrorsAndTheFrameRateGiveHints() {
        openAnsweredMonitor();
        // 5 fps against the full 25 gives the network-error hint within 10 s; 0 fps gives the
        // play-first-video hint instead.
        station.setVideoFps(5);
        advance(10000);
        assertEquals(monitor.getString(R.string.message_hint_dialog_reconnect_network_error), latestHint());
        station.setVideoFps(0);
        advance(10000);
        assertEquals(monitor.getString(R.string.message_hint_dialog_play_first_video), latestHint());

        station.logInElsewhere();
        advance(20);
        // A login elsewhere and a house change each show only a toast.
        assertEquals("被其他账号登录", ShadowToast.getTextOfLatestToast());
        station.changeHouse("11011705");
        advance(20);
        assertEquals("住家信息发送变化", ShadowToast.getTextOfLatestToast());

        station.setVideoFps(DoorStation.VIDEO_FPS);
        // With full fps restored but no answers, the reconnect-failure hint shows by 15 s while
        // the screen stays open, and one more second closes it.
        station.setAnswering(false);
        advance(15000);
        assertEquals(monitor.getString(R.string.message_hint_dialog_reconnect_failure), latestHint());
        assertFalse(monitor.isFinishing());
        advance(1000);
        assertTrue(monitor.isFinishing());
    }
}
