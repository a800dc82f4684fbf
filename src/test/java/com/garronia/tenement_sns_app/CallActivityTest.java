/*
 * Drives IntercomCallActivity through Robolectric, together with the base class's station, which
 * records requests and can stop answering, and advance, which lets time pass. Each test opens a
 * call from the launcher, presses buttons, moves time forward and checks the commands sent, the
 * hints shown and the state of platform services such as audio mode, speaker, ringtone, vibration
 * and wake locks. Time-out cases advance 3000 ms, the length of EventDispatcher's answer timer.
 */
package com.garronia.tenement_sns_app;

import static com.garronia.tenement_sns_app.MonitorActivityTest.latestHint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garronia.tenement_sns_app.li_lin.activity.IntercomCallActivity;
import com.garronia.tenement_sns_app.li_lin.activity.MonitorListActivity;
import com.garronia.tenement_sns_app.utils.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

public class CallActivityTest extends IntercomTestBase {
    /**
     * Set by openCall, and used later to take the screen through pause, stop and destroy.
     */
    private ActivityController<IntercomCallActivity> controller;
    private IntercomCallActivity call;

    @Before
    public void giveTheHostARingtone() {
        // Robolectric's MediaPlayer needs media info for a data source before it can prepare. The
        // default ringtone gets 3000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Settings.System.DEFAULT_RINGTONE_URI.toString()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The launcher's "call" press with a fresh parameter; the door station's answer opens the call screen. */
    private void openCall() {
        MonitorListActivity launcher = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
        ((TextView) launcher.findViewById(R.id.et_intercom_monitor_call_param))
                .setText(LauncherTest.callParam(System.currentTimeMillis()));
        launcher.findViewById(R.id.tv_intercom_monitor_call).performClick();
        // 100 ms lets the station's answer come back through the 20 ms ticks before the started
        // intent is read.
        advance(100);
        Intent start = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        // The intent the app started is reused, so the call screen sees the same extras.
        controller = Robolectric.buildActivity(IntercomCallActivity.class, start).setup();
        call = controller.get();
    }

    private void answer() {
        // RECORD_AUDIO is granted only here; without it, the answer press shows a hint and sends
        // nothing.
        shadowOf(call.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        button(R.id.btn_answer).performClick();
        advance(100);
    }

    private Button button(int id) {
        return call.findViewById(id);
    }

    private int icon(int id) {
        // Index 1 is the top drawable (order left, top, right, bottom), identified by the resource
        // it was created from.
        return shadowOf(button(id).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private List<Integer> sentCommands() {
        // Every request the station has received, in order, reduced to command numbers.
        return station.requests().stream().map(request -> request.cmd).collect(Collectors.toList());
    }

    private static MediaPlayer ringtone() throws ReflectiveOperationException {
        // AudioPlayer keeps its player in a private static field named player. Reflection reads
        // it, so renaming that field breaks these tests.
        Field player = AudioPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(null);
    }

    private AudioManager audioManager() {
        return (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void itRingsAndShowsTheDoorStation() throws ReflectiveOperationException {
        openCall();
        TextView deviceName = call.findViewById(R.id.tv_device_name);
        assertEquals(View.VISIBLE, deviceName.getVisibility());
        assertEquals("1101-0001", deviceName.getText().toString());
        // The toast shows the house and community numbers carried by the call parameter.
        assertEquals("呼叫住家号:11011704\n小区号:350203500031", ShadowToast.getTextOfLatestToast());
        assertEquals(AudioManager.MODE_RINGTONE, audioManager().getMode());
        assertTrue(ringtone().isPlaying());
        assertTrue(ringtone().isLooping());
        Vibrator vibrator = (Vibrator) call.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The screen has taken its wake lock exactly once while ringing.
        assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
        assertEquals(R.mipmap.camera, icon(R.id.btn_toggle_video));
        // The speaker toggle stays disabled until the call is answered.
        assertFalse(button(R.id.btn_change_speaker).isEnabled());
        TextView title = call.getActionBar().getCustomView().findViewById(R.id.ab_title);
        assertEquals(call.getString(R.string.title_intercom_waitting), title.getText().toString());
    }

    @Test
    public void answerNeedsTheMicrophoneThenConnects() throws ReflectiveOperationException {
        openCall();
        // The first press, without the microphone permission, only shows the permission hint and
        // sends no 263.
        button(R.id.btn_answer).performClick();
        assertEquals(call.getString(R.string.str_record_audio_permission_tip), latestHint());
        assertFalse(sentCommands().contains(263));

        answer();
        assertEquals(View.VISIBLE, button(R.id.btn_hang_up).getVisibility());
        assertEquals(View.INVISIBLE, button(R.id.btn_answer).getVisibility());
        assertEquals(View.INVISIBLE, button(R.id.btn_reject).getVisibility());
        assertTrue(button(R.id.btn_change_speaker).isEnabled());
        assertEquals(R.mipmap.speaker_pressed, icon(R.id.btn_change_speaker));
        // Exactly one 258 after answering, so the request is not repeated.
        assertEquals(1, sentCommands().stream().filter(cmd -> cmd == 258).count());
        assertTrue(audioManager().isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager().getMode());
        assertFalse(shadowOf((Vibrator) call.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(ringtone().isPlaying());
        // The latest wake lock is now the one tagged leelencloud, held for the length of the talk.
        PowerManager.WakeLock proximity = ShadowPowerManager.getLatestWakeLock();
        assertEquals("leelencloud", shadowOf(proximity).getTag());
        assertTrue(proximity.isHeld());
    }

    @Test
    public void aHostWithoutARingtoneStillTakesTheCall() throws ReflectiveOperationException {
        // Without media info the ringtone cannot play, yet the call must still open and be
        // answered.
        ShadowMediaPlayer.resetStaticState();
        openCall();
        assertFalse(ringtone().isPlaying());
        answer();
        assertEquals(View.VISIBLE, button(R.id.btn_hang_up).getVisibility());
    }

    @Test
    public void aFailedAnswerGivesTheNetworkHint() {
        openCall();
        // With the station silent, advance(3000) reaches the answer time-out: the network hint
        // shows and the answer button is offered again.
        station.setAnswering(false);
        answer();
        advance(3000);
        assertEquals(call.getString(R.string.str_toast_net_err), latestHint());
        assertEquals(View.VISIBLE, button(R.id.btn_answer).getVisibility());
    }

    @Test
    public void rejectHangUpAndBackEndTheCall() {
        openCall();
        // Reject finishes the screen at once with a 261. Destroying it afterwards must not send a
        // second one.
        button(R.id.btn_reject).performClick();
        assertTrue(call.isFinishing());
        assertEquals(261, (int) sentCommands().get(sentCommands().size() - 1));
        controller.pause().stop().destroy();
        assertEquals(1, sentCommands().stream().filter(cmd -> cmd == 261).count());
        // By destroy, the activity has given up the audio focus it held as its own listener.
        assertEquals(call, shadowOf(audioManager()).getLastAbandonedAudioFocusListener());

        openCall();
        answer();
        button(R.id.btn_hang_up).performClick();
        assertTrue(call.isFinishing());
        controller.pause().stop().destroy();

        openCall();
        // Requests are counted before Back, so the first new request must be the 261.
        int sent = station.requests().size();
        assertTrue(call.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(call.isFinishing());
        assertEquals(261, station.requests().get(sent).cmd);
    }

    @Test
    public void theDoorStationHangingUpClosesTheScreenAndDestroyEndsTheCall() {
        openCall();
        answer();
        // A hang-up from the station closes the screen without sending 261; only destroy sends it.
        station.hangUp();
        advance(100);
        assertTrue(call.isFinishing());
        assertFalse(sentCommands().contains(261));
        controller.pause().stop().destroy();
        assertTrue(sentCommands().contains(261));
    }

    @Test
    public void videoGoesOffAndOn() {
        openCall();
        // Video starts on. The first press sends 289 and shows the overlay; the second sends 288
        // and hides it.
        button(R.id.btn_toggle_video).performClick();
        advance(100);
        assertEquals(289, (int) sentCommands().get(sentCommands().size() - 1));
        assertEquals(call.getString(R.string.str_toast_close_video_success), latestHint());
        assertEquals(View.VISIBLE, call.findViewById(R.id.iv_video_overlay).getVisibility());
        assertEquals(R.mipmap.camera_pressed, icon(R.id.btn_toggle_video));
        assertFalse(button(R.id.btn_snapimage).isEnabled());

        button(R.id.btn_toggle_video).performClick();
        advance(100);
        assertEquals(288, (int) sentCommands().get(sentCommands().size() - 1));
        assertEquals(call.getString(R.string.str_toast_video_success), latestHint());
        assertEquals(View.GONE, call.findViewById(R.id.iv_video_overlay).getVisibility());
        assertEquals(R.mipmap.camera, icon(R.id.btn_toggle_video));
        assertTrue(button(R.id.btn_snapimage).isEnabled());

        // The assertions expect video off after two quick presses: the second press, made while
        // the first is unanswered, does not switch it back on.
        button(R.id.btn_toggle_video).performClick();
        button(R.id.btn_toggle_video).performClick();
        advance(100);
        assertEquals(View.VISIBLE, call.findViewById(R.id.iv_video_overlay).getVisibility());
        assertEquals(R.mipmap.camera_pressed, icon(R.id.btn_toggle_video));
        assertFalse(button(R.id.btn_snapimage).isEnabled());
    }

    @Test
    public void speakerGoesOffAndOn() {
        openCall();
        answer();
        // The speaker changes icon and audio routing at once, with no request and no waiting.
        button(R.id.btn_change_speaker).performClick();
        assertEquals(R.mipmap.speaker, icon(R.id.btn_change_speaker));
        assertFalse(audioManager().isSpeakerphoneOn());
        button(R.id.btn_change_speaker).performClick();
        assertEquals(R.mipmap.speaker_pressed, icon(R.id.btn_change_speaker));
        assertTrue(audioManager().isSpeakerphoneOn());
    }

    @Test
    public void unlockSucceedsOrFailsWithoutAnswer() {
        openCall();
        answer();
        button(R.id.btn_unlock).performClick();
        // Unlock disables itself while its request runs, and success keeps it disabled.
        assertFalse(button(R.id.btn_unlock).isEnabled());
        assertEquals(call.getString(R.string.str_toast_unlock_ing), latestHint());
        advance(100);
        assertEquals(call.getString(R.string.str_toast_unlock_success), latestHint());
        assertFalse(button(R.id.btn_unlock).isEnabled());

        station.setAnswering(false);
        // Re-enabled by hand because the success above left it disabled. A time-out after 3000 ms
        // shows the failure hint and enables the button again.
        button(R.id.btn_unlock).setEnabled(true);
        button(R.id.btn_unlock).performClick();
        advance(3000);
        assertEquals(call.getString(R.string.str_toast_unlock_failure), latestHint());
        assertTrue(button(R.id.btn_unlock).isEnabled());
    }

    @Test
    public void snapshotsAreSavedAtMostFive() {
        openCall();
        // One second passes before the first snapshot.
        advance(1000);
        File storage = Environment.getExternalStorageDirectory();
        // Each snapshot disables the button for at most 2000 ms. After five .jpg files in external
        // storage, a sixth press only shows the limit hint.
        for (int i = 0; i < 5; i++) {
            button(R.id.btn_snapimage).performClick();
            assertFalse(button(R.id.btn_snapimage).isEnabled());
            assertEquals(call.getString(R.string.str_toast_snap_image_success), latestHint());
            advance(2000);
            assertTrue(button(R.id.btn_snapimage).isEnabled());
        }
        assertEquals(5, storage.listFiles((dir, name) -> name.endsWith(".jpg")).length);
        button(R.id.btn_snapimage).performClick();
        assertEquals(call.getString(R.string.str_toast_photo_to_five), latestHint());
    }

    @Test
    public void networkChangesReconnectAndTheFrameRateGivesHints() throws InterruptedException {
        openCall();
        // The first connectivity broadcast shows the network hint within one 20 ms tick.
        call.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(20);
        assertEquals(call.getString(R.string.str_net_error), latestHint());

        station.setAnswering(false);
        call.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With the station silent, the reconnect request may go out on another thread, so real
        // time is polled for up to 1 s (100 × 10 ms) before its 3000 ms time-out is advanced.
        for (int i = 0; i < 100 && !sentCommands().contains(260); i++) {
            Thread.sleep(10);
        }
        advance(3000);
        assertEquals(call.getString(R.string.str_toast_net_err), latestHint());

        station.setAnswering(true);
        // A 10000 ms stretch at 5 fps gives the slow-network hint; at 0 fps it gives the
        // video-stopped hint.
        station.setVideoFps(5);
        advance(10000);
        assertEquals(call.getString(R.string.str_toast_net_slow), latestHint());
        station.setVideoFps(0);
        advance(10000);
        assertEquals(call.getString(R.string.str_toast_video_stop), latestHint());
    }

    @Test
    public void openedWithoutAnEventItCloses() {
        // The intent carries no extras. create() alone is enough: the screen finishes itself, and
        // nothing is sent, even on destroy.
        controller = Robolectric.buildActivity(IntercomCallActivity.class,
                new Intent(MyApp.getInstance(), IntercomCallActivity.class)).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertTrue(station.requests().isEmpty());
    }
}
