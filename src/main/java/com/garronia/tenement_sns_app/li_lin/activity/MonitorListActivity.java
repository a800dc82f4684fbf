/*
 * Lets a user enter a phone number, a monitor parameter and a call parameter, and then either open
 * IntercomMonitorActivity or start a call directly through IntercomManager. Built-in defaults fill
 * the fields, and non-empty extras from startWithParams replace them before initViews copies the
 * values into the inputs. Each button reads the edited text again and refuses empty input.
 */
package com.garronia.tenement_sns_app.li_lin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garronia.tenement_sns_app.R;
import com.garronia.tenement_sns_app.utils.ToastUtil;
import com.leelen.cloud.intercom.manager.IntercomManager;

import java.util.HashMap;

public class MonitorListActivity extends FragmentActivity {
    private final String TAG = getClass().getSimpleName();
    private EditText phoneNumberInput;
    private EditText monitorParamInput;
    private TextView launchButton;
    private TextView callButton;
    private EditText callParamInput;
    private Context activityContext;

    /**
     * Defaults shown when the launching intent carries no value. Each is overwritten by its
     * field's text on every button press.
     */
    String phoneNumber = "13000000000";
    String callParam = "{\n" +
            "\t\t\t\"callId\": \"00011001E8A7886BEF39-1618801077722\",\n" +
            "\t\t\t\"caller\": \"00011001E8A7886BEF39\",\n" +
            "\t\t\t\"neighStructure\": \"11011704\",\n" +
            "\t\t\t\"neighNo\": \"350203500031\",\n" +
            "\t\t\t\"pid\": \"16188010784706892\",\n" +
            "\t\t\t\"validTime\": \"45\",\n" +
            "\t\t\t\"deviceNo\": \"11010001\",\n" +
            "\t\t\t\"sn\": \"T36XYB2LH7EUJ2JS111A\",\n" +
            "\t\t\t\"deviceMark\": \"YOUR_DEVICE_MARK\",\n" +
            "\t\t\t\"timeOut\": \"45\"\n" +
            "\t\t}";

    String monitorParam = "{\n" +
            "            \"deviceNo\": \"03218898FF\",\n" +
            "            \"deviceName\": \"\",\n" +
            "            \"deviceId\": \"169\",\n" +
            "            \"isOpened\": 1,\n" +
            "            \"sn\": \"VGJL77SXYZ18A3CB111A\",\n" +
            "            \"deviceMark\": \"YOUR_DEVICE_MARK\",\n" +
            "            \"neighStructure\": \"03219999\",\n" +
            "            \"deviceAddr\": \"03040256806A57B9\"\n" +
            "        }";

    /**
     * An extra replaces its default only when non-empty, so a missing or "" extra keeps the
     * built-in value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.activity_intercom_monitor_list);
        String phone = getIntent().getStringExtra("phoneNumber");
        if(!TextUtils.isEmpty(phone)){
            phoneNumber = phone;
        }
        String param = getIntent().getStringExtra("callParam");
        if(!TextUtils.isEmpty(param)){
            callParam = param;
        }
        String monitor = getIntent().getStringExtra("monitorParam");
        if(!TextUtils.isEmpty(monitor)){
            monitorParam = monitor;
        }
        initViews();
    }

    private void initViews() {
        phoneNumberInput = findViewById(R.id.et_intercom_monitor_phone_number);
        phoneNumberInput.setText(phoneNumber);
        monitorParamInput = findViewById(R.id.et_intercom_monitor_param);
        monitorParamInput.setText(monitorParam);
        launchButton = findViewById(R.id.tv_intercom_monitor_launch);
        callParamInput = findViewById(R.id.et_intercom_monitor_call_param);
        callParamInput.setText(callParam);
        callButton = findViewById(R.id.tv_intercom_monitor_call);
        launchButton.setOnClickListener(view -> onMonitorClick(view));
        callButton.setOnClickListener(view -> onCallClick(view));
    }

    /**
     * Passes an empty address, so the monitor screen falls back to its default title and snapshot
     * name.
     */
    private void onMonitorClick(View view) {
        phoneNumber = phoneNumberInput.getText().toString();
        monitorParam = monitorParamInput.getText().toString();
        if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(monitorParam)){
            ToastUtil.show(activityContext, "请输入对讲手机号和监控参数");
            return;
        }
        IntercomMonitorActivity.launch(MonitorListActivity.this, monitorParam, phoneNumber, "");
    }

    /**
     * Starts the call from this screen without opening another activity. Its result only reports
     * whether the start was accepted, and the toast shows that.
     */
    private void onCallClick(View view) {
        phoneNumber = phoneNumberInput.getText().toString();
        callParam = callParamInput.getText().toString();
        if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(callParam)){
            ToastUtil.show(activityContext, "请输入对讲手机号和对讲参数");
            return;
        }
        boolean result = IntercomManager.startCall(callParam, phoneNumber);
        if(result){
            ToastUtil.show(activityContext, "正在尝试建立连接");
        } else  {
            ToastUtil.show(activityContext, "启动失败,请检查是否输入的实时有效参数（设备呼叫时间间隔小于45秒）");
        }
    }

    /**
     * A null or empty map adds no extras. A key missing from the map puts null, which onCreate
     * treats the same as absent.
     */
    public static void startWithParams(Context context, HashMap<String, String> params){
        Intent intent = new Intent(context, MonitorListActivity.class);
        if(params != null && !params.isEmpty()){
            intent.putExtra("phoneNumber", params.get("phoneNumber"));
            intent.putExtra("callParam", params.get("callParam"));
            intent.putExtra("monitorParam", params.get("monitorParam"));
        }
        context.startActivity(intent);
    }

}
