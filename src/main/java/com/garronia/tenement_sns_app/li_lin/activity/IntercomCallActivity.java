/*
 * Shows an incoming door-intercom call, rings until the user answers or hangs up, and then drives
 * the call's audio, video, snapshots and door unlock through IntercomManager. Requests go out
 * through IntercomManager calls. Their results come back through IntercomListener callbacks, which
 * post numbered messages to CallEventHandler so that view changes run on the thread that built the
 * activity. The flags connected, cameraOn, videoOn and videoPending are shared by the click
 * handlers, the message handler, updateButtons and toggleVideo. onCreate must receive an EventInfo
 * extra or it finishes at once. hangUp sets hungUp so that onDestroy does not terminate the call a
 * second time.
 */
package com.garronia.tenement_sns_app.li_lin.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.garronia.tenement_sns_app.R;
import com.garronia.tenement_sns_app.utils.AudioPlayer;
import com.garronia.tenement_sns_app.utils.LoadingDialog;
import com.leelen.cloud.intercom.entity.EventInfo;
import com.leelen.cloud.intercom.listener.IntercomListener;
import com.leelen.cloud.intercom.manager.IntercomManager;
import com.linphone.VideoCallFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IntercomCallActivity extends FragmentActivity implements SensorEventListener, AudioManager.OnAudioFocusChangeListener, IntercomListener {

    private static final String TAG = IntercomCallActivity.class.getSimpleName();

    private Button btnAnswer,
            btnReject,
            btnHangUp,
            btnSnap,
            btnVideo,
            btnSpeaker,
            btnUnlock;
    private TextView tvStatus, tvDeviceName;
    private ImageView ivVideoOverlay;

    private boolean audioOpened; //是否已经打开通话。如果已打开则不用反复开启和关闭。
    private boolean callStarted;
    private boolean videoOn; //视频开关。
    private boolean cameraOn = true; //用个变量存是否开启视频。根据这个变量判断要不要显示视频界面。
    private boolean speakerOn;
    /**
     * Set by connectCall. updateButtons reads it to choose between the answer/reject pair and the
     * single hang-up button, and to enable the speaker button.
     */
    private boolean connected;
    /**
     * Only the first connectivity broadcast after registration checks Wi-Fi and may show an error.
     * Every later broadcast can start a reconnect.
     */
    private boolean isFirstNetworkEvent = true;
    /**
     * Set by hangUp so that onDestroy can tell whether terminateCall has already been sent.
     */
    private boolean hungUp;
    private boolean answered = false;//俺接听

    /**
     * Turns listener results into UI changes by message code: 1 and 2 mean video opened or closed,
     * 3 and 4 mean the door opened or failed, 5 means the answer was accepted, 6 means
     * reconnected, 7 means a failed request or a network error, 8 means a bad network and 10 means
     * video stopped. The WeakReference keeps a queued message from holding the activity in memory.
     */
    private static final class CallEventHandler extends Handler {
        private final WeakReference<IntercomCallActivity> activityRef;
        CallEventHandler(IntercomCallActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Hides the waiting-status text once video is confirmed. videoOn is set before
                // toggleVideo, which copies it into cameraOn.
                case 1: // open video
                    activityRef.get().videoOn = true;
                    activityRef.get().tvStatus.setVisibility(View.GONE);
                    LoadingDialog.show(activityRef.get().context, R.string.str_toast_video_success);
                    // toggleVideo makes cameraOn follow videoOn.
                    activityRef.get().toggleVideo();
                    break;
                case 2: // close video
                    activityRef.get().videoOn = false;
                    LoadingDialog.show(activityRef.get().context, R.string.str_toast_close_video_success);
                    activityRef.get().toggleVideo();
                    break;
                case 3: // door opened
                    LoadingDialog.show(activityRef.get().context, R.string.str_toast_unlock_success);
                    break;
                case 4: // door open failed
                    LoadingDialog.show(activityRef.get().context, R.string.str_toast_unlock_failure);
                    // onUnlock disabled the button while waiting for the reply. A failure turns it
                    // back on so the user can try again, while a success leaves it disabled.
                    activityRef.get().btnUnlock.setEnabled(true);
                    break;
                case 5: // connected
                    // answerAck posts this only when ret is 1, so the in-call state begins only
                    // after the device has accepted the answer.
                    activityRef.get().connectCall();
                    break;
                case 6: // reconnected
                    activityRef.get().videoFragment.onResume();
                    break;
                case 7: // network error
                    LoadingDialog.show(activityRef.get().context, R.string.str_toast_net_err);
                    break;
                case 8: // network bad
                    // The slow-network notice appears only if video is showing or the user has
                    // answered, so it does not show while the call is still ringing with the
                    // camera off.
                    if (activityRef.get().cameraOn || activityRef.get().answered) {
                        LoadingDialog.show(activityRef.get().context, R.string.str_toast_net_slow);
                    }
                    break;
                case 10: // video stop
                    if (activityRef.get().cameraOn) {
                        LoadingDialog.show(activityRef.get().context, R.string.str_toast_video_stop);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that runs field initialisation,
     * which is the thread creating the activity.
     */
    private final CallEventHandler handler = new CallEventHandler(this);

    /**
     * Switches the screen from ringing to in-call: stops the ringtone, shows the hang-up button,
     * holds the proximity wake lock, opens call audio once, then routes sound to the speaker in
     * communication mode.
     */
    private void connectCall() {
        connected = true;//接听后改变状态，不然拒绝和接听一直在
        // stopRinging resets the audio mode to MODE_NORMAL, so it must run before the call mode is
        // set at the end of this method.
        stopRinging();
        tvDeviceName.setVisibility(View.GONE);
        updateButtons();
        updateWakeLock(true);
        // audioOpened stops a repeated answer acknowledgement from opening the audio call twice.
        if (!audioOpened) {
            IntercomManager.openAudioCall();
            audioOpened = true;
        }
        if (!callStarted) {
            callStarted = true;
        }
        //连接声音走扬声器
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE,
                AudioManager.ROUTE_ALL);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // MODE_IN_COMMUNICATION is used on API 21 and later, and MODE_IN_CALL on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Recomputes the whole button and overlay state from connected, speakerOn, cameraOn and
     * videoPending, so it can be called again after any of them changes.
     */
    private void updateButtons() {
        btnHangUp.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
        btnReject.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
        btnAnswer.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
        btnSpeaker.setEnabled(connected);
        if (connected) {
            Drawable drawable = getResources().getDrawable(speakerOn ? R.mipmap.speaker_pressed : R.mipmap.speaker);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnSpeaker.setCompoundDrawables(null, drawable, null, null);
        }
        btnSnap.setEnabled(cameraOn); //如果没有开启视频则不允许截屏
        if (cameraOn) {//打开videoFragment影藏默认的id跟视频界面一样的覆盖图片
            // The first time this runs while video is still pending, the overlay is hidden one
            // second later and videoPending is cleared. After that, every call resumes the video
            // fragment and hides the overlay at once.
            if (videoPending) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivVideoOverlay.setVisibility(View.GONE);
                    }
                }, 1000);
                videoPending = false;
            } else {
                videoFragment.onResume();
                ivVideoOverlay.setVisibility(View.GONE);
            }
        } else {//未打开视频显示
            ivVideoOverlay.setVisibility(View.VISIBLE);
        }
        // The icon is inverted: camera is shown while video is on, and camera_pressed while it is
        // off.
        Drawable drawable = getResources().getDrawable(cameraOn ? R.mipmap.camera : R.mipmap.camera_pressed);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnVideo.setCompoundDrawables(null, drawable, null, null);
    }

    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorManager;
    private AudioManager audioManager;
    private Vibrator vibrator;

    /**
     * Shows the calling device's name if there is one. Sound and vibration start only when the
     * ringer mode is neither silent nor vibrate.
     */
    @SuppressLint("MissingPermission")
    private void startRinging() {
        Log.i(TAG, "eventInfo.deviceName:" + eventInfo.deviceName);
        if (eventInfo.deviceName != null) {
            tvDeviceName.setVisibility(View.VISIBLE);
            tvDeviceName.setText(eventInfo.deviceName);
        }
        int mode = audioManager.getRingerMode();
        Log.d(TAG, "startRinging mode is " + mode);
        if (mode != AudioManager.RINGER_MODE_SILENT && mode != AudioManager.RINGER_MODE_VIBRATE) {
            if (mode == AudioManager.RINGER_MODE_VIBRATE || mode == AudioManager.RINGER_MODE_NORMAL) {
                if (vibrator != null) {
                    // With the pattern {0, 1000, 1000} and repeat index 1, vibration starts at
                    // once and then repeats 1000 ms on, 1000 ms off until it is cancelled.
                    vibrator.vibrate(new long[]{0, 1000, 1000}, 1);
                }
            }
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            String ringUri = Settings.System.DEFAULT_RINGTONE_URI.toString();
            // Loops the system default ringtone on the ring stream until stopRinging calls
            // AudioPlayer.stop.
            AudioPlayer.getInstance().play(this, ringUri, AudioManager.STREAM_RING, true);
        }
    }

    @SuppressLint("MissingPermission")
    private void stopRinging() {
        AudioPlayer.getInstance().stop();
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        Log.d(TAG, "stopRinging");
    }

    /**
     * Makes cameraOn follow videoOn. If video has never been opened, it opens it and resumes the
     * fragment, then syncs the camera icon, the overlay and the snapshot button to the new state.
     */
    private void toggleVideo() {
        cameraOn = videoOn;
        if (cameraOn && videoPending) {
            IntercomManager.openVideoCall();//打开视频
            videoFragment.onResume();
            videoPending = false;
        }
        Drawable drawable = getResources().getDrawable(cameraOn ? R.mipmap.camera : R.mipmap.camera_pressed);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnVideo.setCompoundDrawables(null, drawable, null, null);
        if (cameraOn) {
            ivVideoOverlay.setVisibility(View.GONE);
        } else {
            ivVideoOverlay.setVisibility(View.VISIBLE);
        }
        btnSnap.setEnabled(cameraOn);
    }

    private Context context;
    private EventInfo eventInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity needs to show even if the screen is off
        this.getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A light status bar requires API 23 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        context = this;

        // The call's details arrive as a Serializable extra under the key "eventInfo".
        eventInfo = (EventInfo) getIntent().getSerializableExtra("eventInfo");
        if (eventInfo == null) {
            finish();
            return;
        }
        Log.i(TAG, "onCreate");
        // Video is requested right away, so a picture can show while the call is still ringing.
        // videoPending stays true until a later step clears it.
        videoOn = true;
        IntercomManager.openVideoCall();//打开视频
        initViews();
        registerNetworkReceiver();
        //播放声音
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//播放声音和通话截取人声
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);//拿到震动
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);//设置传感器
        Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        // The speaker starts as on. connectCall turns on the speakerphone to match.
        speakerOn = true;
        wakeScreen();//点亮屏幕
        //开启铃声
        startRinging();
        updateButtons();
        //设置支持AUDIOFOCUSE_GAIN_TRANSIENT：暂时性聚集焦点，AUDIOFOCUSE_LOSS_TRANSIENT：暂时性失去焦点
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        Toast.makeText(this, "呼叫住家号:" + eventInfo.neighStructure + "\n小区号:" + eventInfo.neighNo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the file paths of snapshots taken during this call. onSnapImage allows at most five.
     */
    private ArrayList<String> snapshotPaths = new ArrayList<>();

    /**
     * hungUp is set before finish, so the onDestroy that follows skips its own hangUp.
     */
    private void hangUp() {
        Log.d(TAG, "hangup");
        hungUp = true;
        IntercomManager.terminateCall();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed without an event: onCreate registered and started nothing.
        if (eventInfo == null) {
            return;
        }
        // Clears queued messages first, so no handler case can touch views after teardown begins.
        handler.removeCallbacksAndMessages(null);
        snapTimer.cancel();
        //释放资源
        if (!hungUp) {
            hangUp();
        }
        stopRinging();
        releaseWakeLock();
        IntercomManager.removeListener(this);
        sensorManager.unregisterListener(this);
        unregisterReceiver(connectivityReceiver);
        audioManager.abandonAudioFocus(this);
        snapshotPaths.clear();
        LoadingDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hangUp();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntercomManager.removeListener(this);
        IntercomManager.addListener(this);
    }

    /**
     * Refuses a sixth snapshot. Otherwise it saves to the external-storage root as "<current
     * millis>.jpg", records the path and locks the button for the two-second snapTimer.
     */
    public void onSnapImage(View view) {
        if (snapshotPaths.size() >= 5) {
            LoadingDialog.show(context, R.string.str_toast_photo_to_five);
            return;
        }
        String path = Environment.getExternalStorageDirectory().getPath()
                + File.separator + System.currentTimeMillis() + ".jpg";
        IntercomManager.snapShot(path);
        btnSnap.setEnabled(false);
        snapTimer.start();
        if (path != null) {
            snapshotPaths.add(path);
            LoadingDialog.show(context, R.string.str_toast_snap_image_success);
        } else {
            LoadingDialog.show(context, R.string.str_toast_snap_image_failure);
        }
    }

    /**
     * Flips speakerOn and the speakerphone. When the speaker is turned off, it re-applies earpiece
     * routing and the call audio mode that connectCall set.
     */
    public void onSpeakerChange(View view) {
        speakerOn = !speakerOn;
        Drawable drawable = getResources().getDrawable(speakerOn ? R.mipmap.speaker_pressed : R.mipmap.speaker);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnSpeaker.setCompoundDrawables(null, drawable, null, null);
        audioManager.setSpeakerphoneOn(speakerOn);//设置扬声器打开
        if (!speakerOn) {
            audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //不是本人接听按下挂断
    public void onHangUp(View view) {
        hangUp();
    }

    //本人接听
    public void onAnswer(View view) {
        // Answering requires the RECORD_AUDIO permission. Without it the user sees a tip, and
        // nothing is sent.
        boolean granted = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            LoadingDialog.show(context, R.string.str_record_audio_permission_tip);
            return;
        }
        btnUnlock.setEnabled(true);
        Log.d(TAG, "onAnswer");
        answered = true;
        // Both video flags are set before answerCall, so that updateButtons, reached through
        // connectCall once answerAck succeeds, treats video as on.
        cameraOn = true;//要先给true
        videoOn = true;
        if (videoPending) {//如果视频没打开，打开，
            IntercomManager.openVideoCall();//打开视频
            videoPending = false;
        }
        // The answer's result arrives in answerAck. A ret of 1 leads to message 5 and then
        // connectCall.
        IntercomManager.answerCall();
    }

    public void onAnswerHangUp(View view) {
        hangUp();
    }

    /**
     * Requests the opposite of the current video state. videoOn itself changes only in handler
     * cases 1 and 2.
     */
    public void onVideoChange(View view) {
        if (!videoOn) {
            IntercomManager.videoChange(true);
        } else {
            IntercomManager.videoChange(false);
        }
    }

    /**
     * The button stays disabled until openAck replies. Case 4 turns it back on after a failure.
     */
    public void onUnlock(View view) {
        Log.i(TAG, "unlock");
        btnUnlock.setEnabled(false);
        LoadingDialog.show(context, R.string.str_toast_unlock_ing);
        IntercomManager.openDoor();
    }

    @Override
    public void closeVideoAck(int ret) {
        // A ret of 1 means success and posts message 2. Any other value posts the network-error
        // notice, message 7.
        if (ret == 1) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void playFirstVideo() {

    }

    @Override
    public void rcvFirstVideo() {

    }

    /**
     * When the other side hangs up, the activity finishes. hungUp is still false, so onDestroy
     * calls hangUp and terminates the local side as well.
     */
    @Override
    public void rcvHangUp(int reason) {
        finish();
    }

    @Override
    public void rcvHookNotify(String hookStatus) {

    }

    @Override
    public void transferCall(String toId) {

    }

    @Override
    public void networkErr(int errType) {
        Log.i(TAG, "networkErr:" + errType);
        handler.sendEmptyMessage(7);
    }

    @Override
    public void onError(String error) {

    }

    @SuppressLint("InvalidWakeLockTag")
    private void updateWakeLock(boolean shouldEnable) {
        if (shouldEnable) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "leelencloud");
            }
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock == null) {
                return;
            }
            wakeLock.release();
            wakeLock = null;
        }
    }

    // 点亮屏幕
    @SuppressLint("InvalidWakeLockTag")
    private void wakeScreen() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "incall");
        }
        wakeLock.acquire();
        wakeLock.release();
        wakeLock = null;
    }

    /**
     * Releases and forgets whichever wake lock is held. It does nothing if none is held.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    // video callback
    @Override
    public void appCallSuccess(int result) {

    }

    @Override
    public void deviceHookSuccess() {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void cameraOffline() {

    }

    @Override
    public void monitorSuccess(int result) {

    }

    @Override
    public void monitorSuccess(int result, boolean hookSupport, boolean videoDeviceEnabled) {

    }

    @Override
    public void hangupReasonAck(String reason) {

    }

    @Override
    public void deviceCallSuccess(EventInfo eventInfo) {

    }

    @Override
    public void houseChangeAck(byte[] bytes) {

    }

    @Override
    public void leaveWordAck(int result) {

    }

    @Override
    public void answerAck(int ret) {
        // A ret of 1 means the answer was accepted and leads to connectCall through message 5. Any
        // other value shows the network-error notice.
        if (ret == 1) {
            handler.sendEmptyMessage(5);
        } else {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void openAck(int ret) {
        // A ret of 1 shows the unlock-success notice. Any other value shows the failure notice and
        // re-enables the unlock button.
        if (ret == 1) {
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void netStateAck() {
        handler.sendEmptyMessage(9);
    }

    @Override
    public void wanLoginoutAck() {

    }

    @Override
    public void videoStopAck() {
        handler.sendEmptyMessage(10);
    }

    @Override
    public void networkBadAck() {
        handler.sendEmptyMessage(8);
    }

    @Override
    public void openVideoAck(int ret) {
        if (ret == 1) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void reconnectAck(int ret) {
        Log.i(TAG, "reconnectAck:" + ret);
        // A ret of 1 resumes the video fragment through message 6. Otherwise the network-error
        // notice is shown.
        if (ret == 1) {
            handler.sendEmptyMessage(6);
        } else {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * Locks the snapshot button for the duration it is built with (2000 ms in initViews). Ticks
     * are ignored. onFinish turns the button back on only if the camera is still on.
     */
    private class SnapCountDownTimer extends CountDownTimer {

        public SnapCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (cameraOn) {
                btnSnap.setEnabled(true);
            } else {
                btnSnap.setEnabled(false);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Listens for connectivity changes. onDestroy unregisters the receiver.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The first broadcast only warns when Wi-Fi is not connected. Mobile data alone still
            // shows the error here.
            if (isFirstNetworkEvent) {
                String action = intent.getAction();
                isFirstNetworkEvent = false;
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    boolean isConnectWifi = wifi != null && wifi.isConnected();
                    if (!isConnectWifi) {
                        LoadingDialog.show(IntercomCallActivity.this.context, R.string.str_net_error);
                    }
                }
            } else {
                String action = intent.getAction();
                Log.e(TAG, "onReceive, action " + action);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // For later broadcasts, a connection on either mobile or Wi-Fi is enough to
                    // start a reconnect.
                    boolean isConnected = (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
                    if (isConnected) {
                        // The reconnect runs on a new thread instead of inside onReceive, which
                        // runs on the main thread. Its result arrives separately through
                        // reconnectAck.
                        new Thread(reconnectRunnable).start();
                    }
                }
            }
        }
    };
    private SnapCountDownTimer snapTimer;
    private VideoCallFragment videoFragment;

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            int ret = IntercomManager.reconnectIntercom();
            Log.i(TAG, "reconnectIntercom+Ret:" + ret);
        }
    };

    //首次开启视频前为true
    private boolean videoPending = true;

    /**
     * Builds the layout and must run before anything that uses snapTimer or videoFragment. The
     * speaker button starts disabled until connectCall, and the video fragment is placed into
     * fl_video.
     */
    public void initViews() {
        setContentView(R.layout.intercom_call_layout);
        btnAnswer = findViewById(R.id.btn_answer);
        btnReject = findViewById(R.id.btn_reject);
        btnSnap = findViewById(R.id.btn_snapimage);
        btnVideo = findViewById(R.id.btn_toggle_video);
        btnSpeaker = findViewById(R.id.btn_change_speaker);
        btnHangUp = findViewById(R.id.btn_hang_up);
        ivVideoOverlay = findViewById(R.id.iv_video_overlay);
        tvStatus = findViewById(R.id.tv_call_status);
        tvDeviceName = findViewById(R.id.tv_device_name);

        btnSpeaker.setEnabled(false);
        snapTimer = new SnapCountDownTimer(2000, 500);

        // getActionBar can return null, in which case the custom bar is skipped. The back button
        // is hidden, but it still hangs up if clicked.
        ActionBar bar = this.getActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setCustomView(R.layout.actionbar);
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ImageButton backButton = bar.getCustomView().findViewById(R.id.ab_back);
            backButton.setVisibility(View.INVISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hangUp();
                }
            });
            TextView title = bar.getCustomView().findViewById(R.id.ab_title);
            title.setText(R.string.title_intercom_waitting);
        }
        videoFragment = new VideoCallFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_video, videoFragment);
        transaction.commit();
        btnUnlock = findViewById(R.id.btn_unlock);
    }
}
