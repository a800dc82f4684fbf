/*
 * Runs one live video monitor session with a door station through IntercomManager, using the
 * monitor parameter, phone number and address carried by the launching intent. onCreate starts
 * monitoring, and the manager's listener callbacks are turned into message codes for a Handler.
 * The Handler updates the buttons, shows LoadingDialog hints, attaches the video fragment or
 * finishes the activity. Two delayed messages bound the session: 1002 closes it after 15 seconds
 * if monitoring never succeeds, and 1001 ends it 65 seconds after monitoring starts. The answered
 * flag decides whether onStop hangs up, and a connectivity receiver asks the manager to reconnect
 * when a network returns.
 */
package com.garronia.tenement_sns_app.li_lin.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.garronia.tenement_sns_app.R;
import com.garronia.tenement_sns_app.utils.LoadingDialog;
import com.garronia.tenement_sns_app.utils.ToastUtil;
import com.leelen.cloud.intercom.entity.EventInfo;
import com.leelen.cloud.intercom.listener.IntercomListener;
import com.leelen.cloud.intercom.manager.IntercomManager;
import com.linphone.VideoCallFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Serves as the click listener for the open-door, snap and answer buttons, as the audio focus
 * listener and as the intercom listener that IntercomManager calls back.
 */
public class IntercomMonitorActivity extends FragmentActivity implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener, IntercomListener {

    private static final String TAG = IntercomMonitorActivity.class.getSimpleName();
    private ImageButton backButton;
    private Button answerButton;
    private Button snapButton;
    private Button openDoorButton;
    private ImageView loadingImage;
    private VideoCallFragment videoFragment;
    private AudioManager audioManager;
    private TextView hintView;
    private RelativeLayout controlLayout;
    private EnableButtonTimer enableTimer;
    /**
     * CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once. That first
     * delivery only checks Wi-Fi, and later deliveries may trigger a reconnect.
     */
    private boolean firstReceive = true;
    /**
     * Set true only when the answer button takes the call. While it is true, onStop does not hang
     * up. Each explicit close path resets it to false before finishing, so onStop then terminates
     * the call.
     */
    private boolean answered = false;
    /**
     * Paths of manual snapshots taken in this session. captureSnapshot refuses a new one once five
     * are stored.
     */
    private ArrayList<String> snapshotPaths = new ArrayList<>();
    private Context activityContext;
    /**
     * handleMessage runs on the looper of the thread that builds the activity, so listener
     * callbacks reach the views through this handler as numeric codes.
     */
    private final IntercomMonitorHandler handler = new IntercomMonitorHandler(this);


    /**
     * A later delivery reconnects when either mobile data or Wi-Fi is connected. A delivery that
     * reports no connection does nothing.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //广播注册后, 首次发出的变化不执行
            if (!firstReceive) {
                String action = intent.getAction();
                Log.e(TAG, "onReceive, action " + action);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // 获得网络连接服务
                    ConnectivityManager conn = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    boolean isConnectMobile = mobile != null && mobile.isConnected();
                    boolean isConnectWifi = wifi != null && wifi.isConnected();
                    // 连接上wifi或者移动数据
                    if (isConnectMobile || isConnectWifi) {
                        // Runs the reconnect on a new thread, so onReceive returns without waiting
                        // for it. The outcome comes back through reconnectAck as code 9 or 10.
                        new Thread(reconnectTask).start();
                    }
                }
            } else {
                // The first delivery only warns when Wi-Fi is down, even if mobile data is up, and
                // it never starts a reconnect.
                firstReceive = false;

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    ConnectivityManager conn = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    boolean isConnectWifi = wifi != null && wifi.isConnected();
                    if (!isConnectWifi) {
                        LoadingDialog.show(activityContext, R.string.intercom_no_wifi);
                    }
                }
            }
        }

    };

    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            IntercomManager.reconnectIntercom();
        }
    };

    /**
     * Holds the activity only through a WeakReference, so messages still queued do not keep a
     * finished activity reachable.
     */
    private static final class IntercomMonitorHandler extends Handler {
        private final WeakReference<IntercomMonitorActivity> activityRef;

        IntercomMonitorHandler(IntercomMonitorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by monitorSuccess(1, ...).
                case 8: // 监控成功
                    activityRef.get().showMonitorView();
                    break;
                case 2: // 开门成功
                    LoadingDialog.show(activityRef.get().activityContext, R.string.message_hint_dialog_open_door_success);
                    break;
                case 3: // 开门失败
                    LoadingDialog.show(activityRef.get().activityContext, R.string.message_hint_dialog_open_door_failure);
                    activityRef.get().openDoorButton.setEnabled(true);
                    break;
                case 4: // 远端主机挂机
                    LoadingDialog.show(activityRef.get().activityContext, R.string.message_hint_dialog_hook_off);
                    activityRef.get().answerButton.setEnabled(false);
                    break;
                case 5: // 远端主机摘机
                    activityRef.get().answerButton.setEnabled(true);
                    break;
                case 7: // 接听成功
                    activityRef.get().setupAudioCall();
                    break;
                // Posted by reconnectAck(1). The video fragment exists only after showMonitorView,
                // so a reconnect before that resumes nothing.
                case 9: // 重连成功
                    // No video yet before monitor success.
                    if (activityRef.get().videoFragment != null) {
                        activityRef.get().videoFragment.onResume();
                    }
                    break;
                // Posted by a failed reconnectAck, a failed answerAck and networkErr(2), so all
                // three show the same reconnect-failure hint.
                case 10:
                    LoadingDialog.show(activityRef.get().activityContext, R.string.message_hint_dialog_reconnect_failure);
                    break;
                case 12: // 设备忙
                    LoadingDialog.show(activityRef.get().activityContext, R.string.message_hint_dialog_want);
                    break;
                case 11: // 网络异常
                    LoadingDialog.show(activityRef.get().activityContext, R.string.message_hint_dialog_reconnect_network_error);
                    break;
                // Posted 65 seconds after showMonitorView. finish leads to onStop, where answered
                // being false makes it hang up.
                case 1001: // 监控时间到
                    Log.v(IntercomMonitorActivity.TAG, "======MESSAGE_HANGUP挂断");
                    activityRef.get().answered = false;
                    activityRef.get().finish();
                    break;
                // Posted 15 seconds after beginMonitor succeeds and removed by showMonitorView, so
                // it only fires when no monitor success arrives in time.
                case 1002: // 启动监控后无响应
                    Log.i(IntercomMonitorActivity.TAG, "error_network_unreachable");
                    LoadingDialog.showFor(activityRef.get().activityContext, R.string.message_hint_dialog_number_error, 5);
                    Log.v(IntercomMonitorActivity.TAG, "======MESSAGE_DEVICEBUSY挂断");
                    activityRef.get().answered = false;
                    activityRef.get().finish();
                    break;
                // Posted 2 seconds after a monitor success, so the automatic capture is taken
                // after the video view has been set up.
                case 2021: // 监控截图
                    activityRef.get().saveSnapshot();
                    break;
                case 14: // 视频停止
                    LoadingDialog.show(activityRef.get().activityContext, R.string.message_hint_dialog_play_first_video);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Re-enables the snap button 3 seconds after captureSnapshot starts it. The 500 ms ticks do
     * nothing.
     */
    private class EnableButtonTimer extends CountDownTimer {
        public EnableButtonTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            snapButton.setEnabled(true);
        }
    }


    /**
     * Passes the three values as intent extras that beginMonitor, initViews and saveSnapshot read
     * back.
     */
    public static void launch(Context context, String monitorParam, String phoneNumber, String interPhoneAddress) {
        Intent intent = new Intent(context, IntercomMonitorActivity.class);
        intent.putExtra("monitorParam", monitorParam);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("interPhoneAddress", interPhoneAddress);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the monitor screen turn the display on and show over the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_intercom_monitor);
        // Must be set before registerNetworkReceiver and beginMonitor, because the sticky
        // broadcast and a failed start both show LoadingDialog with this context.
        activityContext = this;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initViews();
        registerNetworkReceiver();
        // Needs the views and the handler ready, because both its failure path and its timeout use
        // them.
        beginMonitor();
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    private void initViews() {
        backButton = findViewById(R.id.ib_intercom_monitor_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answered = false;
                IntercomMonitorActivity.this.finish();
            }
        });
        // 3000 ms total with 500 ms ticks, so the snap button comes back after 3 seconds.
        enableTimer = new EnableButtonTimer(3000, 500);
        openDoorButton = findViewById(R.id.bt_intercom_monitor_open_door);
        loadingImage = findViewById(R.id.iv_intercom_monitor_loading_progress);
        openDoorButton.setOnClickListener(this);
        // Open-door and snap stay disabled until showMonitorView, and answer stays disabled until
        // the hook status says the remote station is off hook.
        openDoorButton.setEnabled(false);

        snapButton = findViewById(R.id.bt_intercom_monitor_snap);
        answerButton = findViewById(R.id.bt_intercom_monitor_answer);
        snapButton.setEnabled(false);
        snapButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        answerButton.setEnabled(false);

        hintView = findViewById(R.id.tv_intercom_monitor_hint);
        controlLayout = findViewById(R.id.rl_intercom_monitor_control);
        TextView tvInterPhoneNo = findViewById(R.id.tv_intercom_monitor_title);
        String no = getIntent().getStringExtra("interPhoneAddress");
        // Uses the same fallback as saveSnapshot, so the title matches the snapshot file name when
        // no address is passed.
        tvInterPhoneNo.setText(TextUtils.isEmpty(no) ? "11010101" : no);
    }


    private void beginMonitor() {
        String monitorParam = getIntent().getStringExtra("monitorParam");
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        // On false it shows a hint and finishes, and onStop then still calls terminateCall because
        // answered is false.
        boolean result = IntercomManager.startMonitor(monitorParam, phoneNumber);
        Log.d(TAG, "startMonitor----------------- state = " + result);
        if (!result) {
            LoadingDialog.show(activityContext, R.string.message_hint_dialog_start_monitor_failure);
            finish();
        } else {
            // 超时无响应则挂断
            handler.sendEmptyMessageDelayed(1002, 15000);
        }
    }

    /**
     * Swaps the 15-second start timeout for the 65-second session limit. Hook status "1" disables
     * answer, "0" enables it, and any other value leaves the button as it was.
     */
    private void showMonitorView() {
        // 清除定时
        handler.sendEmptyMessageDelayed(1001, 65000);
        handler.removeMessages(1002);
        openDoorButton.setEnabled(true);
        snapButton.setEnabled(true);
        String state = IntercomManager.getMonitorHookStatus();
        Log.e(TAG, "HookStatus1:" + state);
        if ("1".equals(state)) { // 远端主机挂机
            answerButton.setEnabled(false);
        } else if ("0".equals(state)) { // 远端主机摘机
            answerButton.setEnabled(true);
        }
        hintView.setVisibility(View.GONE);
        controlLayout.setVisibility(View.VISIBLE);
        // The video call is opened before the VideoCallFragment that displays it is attached.
        startVideoCall();
        videoFragment = new VideoCallFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_intercom_monitor_video, videoFragment);
        ft.commit();
        loadingImage.setVisibility(View.GONE);
        Log.i(TAG, "MONITOR-Back");
    }

    /**
     * 启动视频监控
     */

    private void startVideoCall() {
        IntercomManager.openVideoCall();
    }


    /**
     * Leaving the screen ends an unanswered monitor, while an answered call keeps running after
     * the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        if (!answered) {
            hangUp();
        }
    }

    private void hangUp() {
        Log.d(TAG, "hangup");
        // Takes one last capture while the call still has video, replacing the file named after
        // the address.
        saveSnapshot();
        // Capture comes first, then terminate, then finish. When reached from onStop, finish only
        // confirms a close already under way.
        IntercomManager.terminateCall();
        finish();
    }

    /**
     * Removing before adding keeps repeated resumes from leaving a second registration. The
     * listener stays registered through onPause until onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntercomManager.removeListener(this);
        IntercomManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending 1001, 1002 and 2021 messages and the delayed networkErr close, so none of
        // them run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(networkReceiver);
        IntercomManager.removeListener(this);
        enableTimer.cancel();
        answered = false;
        // The receiver is unregistered above, so resetting this flag only matters for a new
        // activity instance.
        firstReceive = true;
        audioManager.abandonAudioFocus(this);
        LoadingDialog.dismiss();
    }

    /**
     * Builds the app's external Pictures directory path plus the address and ".png". With no
     * address this gives ".../Pictures/11010101.png". An existing file is deleted first so the new
     * capture replaces it.
     */
    private void saveSnapshot() {
        String monitorNo = getIntent().getStringExtra("interPhoneAddress");
        String address = TextUtils.isEmpty(monitorNo) ? "11010101" : monitorNo;
        String snapPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        Log.d(TAG, "snapPath = " + snapPath);
        String imagePath = snapPath + File.separator + address + ".png";
        File imageFile = new File(imagePath);
        Log.d(TAG, "file = " + imageFile.getAbsolutePath());
        Log.d(TAG, "file .exists  = " + imageFile.exists());
        if (imageFile.exists()) {
            Log.d(TAG, "file isDelete  = " + imageFile.delete());
        }
        Log.d(TAG, "imagePath = " + imagePath);
        IntercomManager.snapShot(imagePath);
    }


    /**
     * Runs on code 7 after a successful answerAck. It routes sound to the speakerphone and
     * switches the audio mode to communication, or to in-call before API 21.
     */
    private void setupAudioCall() {
        IntercomManager.openAudioCall();
        // 启动扬声器
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        // 设置声音输出通道
        audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
        // 设置音量的控制流类型
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Back behaves like the back button: it clears answered, so onStop hangs up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理返回逻辑
            answered = false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The button stays disabled until openAck. Only a failure (code 3) re-enables it, so a
     * successful open allows no second attempt.
     */
    private void openDoor() {
        openDoorButton.setEnabled(false);
        LoadingDialog.show(activityContext, R.string.message_hint_dialog_opening_door);
        IntercomManager.openDoor();
    }

    /**
     * Each manual capture goes to the external storage root as "<current millis>.jpg", separate
     * from the per-address PNG that saveSnapshot overwrites.
     */
    private void captureSnapshot() {
        if(snapshotPaths.size() >= 5){
            LoadingDialog.show(activityContext, R.string.message_hint_dialog_operation_too_many_times);
            return;
        }
        String snapPath = Environment.getExternalStorageDirectory().getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        IntercomManager.snapShot(snapPath);

        // Blocks further snaps for 3 seconds until EnableButtonTimer.onFinish.
        snapButton.setEnabled(false);
        enableTimer.start();
        if (snapPath != null) {
            snapshotPaths.add(snapPath);
            LoadingDialog.show(activityContext, R.string.message_hint_dialog_operation_snap_success);
        } else {
            LoadingDialog.show(activityContext, R.string.message_hint_dialog_operation_snap_failure);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_intercom_monitor_open_door:
                openDoor();
                break;
            case R.id.bt_intercom_monitor_snap:
                captureSnapshot();
                break;
            case R.id.bt_intercom_monitor_answer:
                // Only checks RECORD_AUDIO and shows a hint when it is missing. It never asks the
                // user for it.
                boolean isRecordAudioPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (!isRecordAudioPermissionGranted) {
                    LoadingDialog.show(activityContext, R.string.message_hint_dialog_operation_answer_without_permission);
                    return;
                }
                // The first press answers and relabels the button as hang up. The second press
                // clears answered and finishes, so onStop terminates the call.
                if (!answered) {
                    openDoorButton.setEnabled(true);
                    answered = true;
                    answerButton.setText(R.string.intercom_monitor_hang_up);
                    Drawable drawable = getResources().getDrawable(R.drawable.intercom_hang_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    answerButton.setCompoundDrawables(null, drawable, null, null);
                    IntercomManager.answerCall();
                } else {
                    answered = false;
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void playFirstVideo() {

    }

    @Override
    public void openVideoAck(int result) {

    }

    @Override
    public void closeVideoAck(int res) {

    }

    @Override
    public void rcvFirstVideo() {

    }

    @Override
    public void leaveWordAck(int result) {

    }

    /**
     * Hook "1" disables answer and "0" enables it through codes 4 and 5. Other values are ignored.
     */
    @Override
    public void rcvHookNotify(String hook) {
        if ("1".equals(hook)) {
            // 隐藏接听按钮
            handler.sendEmptyMessage(4);
        } else if ("0".equals(hook)) {
            // 显示接听按钮
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void videoStopAck() {
        handler.sendEmptyMessage(14);
    }

    /**
     * Finishes with answered cleared, so onStop still calls terminateCall on this side.
     */
    @Override
    public void rcvHangUp(int reason) {
        answered = false;
        finish();
    }

    @Override
    public void hangupReasonAck(String hangupType) {

    }

    @Override
    public void reconnectAck(int reconnectSuccess) {
        if (reconnectSuccess == 1) {
            handler.sendEmptyMessage(9);
        } else {
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Success (1) shows the video and schedules the automatic capture. Busy (5) shows a hint, and
     * other values do nothing, leaving the 15-second timeout to close the screen.
     */
    @Override
    public void monitorSuccess(int monitorSuccess, boolean hookSupport, boolean videoDeviceEnabled) {
        if (monitorSuccess == 1) {
            //更新UI
            handler.sendEmptyMessage(8);
            handler.sendEmptyMessageDelayed(2021, 2000);
        } else if (monitorSuccess == 5) {
            handler.sendEmptyMessage(12);
        }
    }

    @Override
    public void monitorSuccess(int monitorSuccess) {
    }

    /**
     * Only code 2 is acted on. It shows the failure hint and closes a second later, unless
     * onDestroy has cleared the handler first.
     */
    @Override
    public void networkErr(int res) {
        Log.i(TAG, "networkErr:" + res);
        if (res == 2) {
            handler.sendEmptyMessage(10);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answered = false;
                    finish();
                }
            }, 1000);
        }
    }

    /**
     * 1 means the door opened (code 2). Any other value shows failure and re-enables the button
     * (code 3).
     */
    @Override
    public void openAck(int result) {
        if (result == 1) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void appCallSuccess(int result) {

    }

    @Override
    public void deviceCallSuccess(EventInfo eventInfoParam) {

    }

    @Override
    public void deviceHookSuccess() {

    }

    /**
     * Only 1 starts the audio setup. A failure shows the reconnect-failure hint while the button
     * already reads hang up.
     */
    @Override
    public void answerAck(int res) {
        if (res == 1) {
            handler.sendEmptyMessage(7);
        } else {
            handler.sendEmptyMessage(10);
        }
    }

    @Override
    public void transferCall(String phone) {

    }

    @Override
    public void onError(String errorCode) {

    }

    @Override
    public void wanLoginoutAck() {
        ToastUtil.show(getApplicationContext(), "被其他账号登录");
    }

    @Override
    public void netStateAck() {
        handler.sendEmptyMessage(13);

    }

    /**
     * Forwarded as code 11, which shows the network-error hint without closing the session.
     */
    @Override
    public void networkBadAck() {
        //网络异常
        handler.sendEmptyMessage(11);
    }

    @Override
    public void houseChangeAck(byte[] data) {
        ToastUtil.show(getApplicationContext(), "住家信息发送变化");
    }

    @Override
    public void cameraOffline() {

    }
}
