/*
 * Drives MonitorListActivity through its two buttons. Monitor opens IntercomMonitorActivity with
 * the typed parameter and the phone number. Call sends command 256 to the DoorStation and, once
 * the answer arrives, opens IntercomCallActivity with an EventInfo. The other tests check that
 * empty fields, or stale or malformed call parameters, give only a toast and send nothing.
 */
package com.garronia.tenement_sns_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garronia.tenement_sns_app.li_lin.activity.IntercomCallActivity;
import com.garronia.tenement_sns_app.li_lin.activity.IntercomMonitorActivity;
import com.garronia.tenement_sns_app.li_lin.activity.MonitorListActivity;
import com.leelen.cloud.intercom.entity.EventInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class LauncherTest extends IntercomTestBase {

    /**
     * Builds call parameters whose callId ends in the given time in ms. The call test passes now
     * minus 2000, two seconds old, well inside the 45 s that the failure toast names.
     */
    static String callParam(long callTime) {
        return "{\"callId\": \"00011001E8A7886BEF39-" + callTime + "\", \"caller\": \"00011001E8A7886BEF39\","
                + " \"neighStructure\": \"11011704\", \"neighNo\": \"350203500031\", \"validTime\": \"45\","
                + " \"deviceNo\": \"11010001\", \"sn\": \"T36XYB2LH7EUJ2JS111A\", \"timeOut\": \"45\"}";
    }

    /**
     * With null, the plain launcher is returned. Otherwise startWithParams starts a second
     * launcher carrying callParam in its intent, and that one is built and returned, so a press of
     * call uses the given parameters without typing.
     */
    private MonitorListActivity launcher(String callParam) {
        MonitorListActivity launcher = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
        if (callParam == null) {
            return launcher;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("callParam", callParam);
        MonitorListActivity.startWithParams(launcher, params);
        Intent start = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(MonitorListActivity.class, start).setup().get();
    }

    @Test
    public void emptyFieldsOnlyToast() {
        MonitorListActivity launcher = launcher(null);
        ((TextView) launcher.findViewById(R.id.et_intercom_monitor_phone_number)).setText("");
        launcher.findViewById(R.id.tv_intercom_monitor_launch).performClick();
        assertEquals("请输入对讲手机号和监控参数", ShadowToast.getTextOfLatestToast());
        launcher.findViewById(R.id.tv_intercom_monitor_call).performClick();
        assertEquals("请输入对讲手机号和对讲参数", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // No request reached the station, so the field check happens before anything is sent.
        assertTrue(station.requests().isEmpty());
    }

    @Test
    public void monitorOpensTheMonitorScreenWithWhatWasTyped() {
        MonitorListActivity launcher = launcher(null);
        ((TextView) launcher.findViewById(R.id.et_intercom_monitor_param)).setText("{\"deviceNo\": \"03218898FF\"}");
        launcher.findViewById(R.id.tv_intercom_monitor_launch).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntercomMonitorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"deviceNo\": \"03218898FF\"}", started.getStringExtra("monitorParam"));
        // The phone number was never typed, so this is the field's built-in value.
        assertEquals("13000000000", started.getStringExtra("phoneNumber"));
    }

    @Test
    public void callOpensTheCallScreenWhenTheDoorStationAnswers() {
        MonitorListActivity launcher = launcher(callParam(System.currentTimeMillis() - 2000));
        launcher.findViewById(R.id.tv_intercom_monitor_call).performClick();
        // The toast and the recorded request both come straight from the click, while the worker
        // is still paused, before any advance.
        assertEquals("正在尝试建立连接", ShadowToast.getTextOfLatestToast());
        assertEquals(256, station.requests().get(0).cmd);

        advance(100);
        // The call screen is started through the application, not the launcher, so it is read from
        // the app's shadow.
        Intent started = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(IntercomCallActivity.class.getName(), started.getComponent().getClassName());
        EventInfo eventInfo = (EventInfo) started.getSerializableExtra("eventInfo");
        assertNotNull(eventInfo);
        // This matches deviceNo 11010001 from callParam, with a dash after the first four digits.
        assertEquals("1101-0001", eventInfo.deviceName);
        assertEquals("11011704", eventInfo.neighStructure);
    }

    @Test
    public void staleOrUnusableCallParametersFail() {
        MonitorListActivity launcher = launcher(null);
        // The first press uses what the plain launcher holds and the second uses truncated JSON;
        // both fail with the same toast and send nothing.
        launcher.findViewById(R.id.tv_intercom_monitor_call).performClick();
        assertEquals("启动失败,请检查是否输入的实时有效参数（设备呼叫时间间隔小于45秒）", ShadowToast.getTextOfLatestToast());

        ((TextView) launcher.findViewById(R.id.et_intercom_monitor_call_param)).setText("{\"callId\": ");
        // The reset makes the next assertion see a new toast, not the one left from the first
        // press.
        ShadowToast.reset();
        launcher.findViewById(R.id.tv_intercom_monitor_call).performClick();
        assertEquals("启动失败,请检查是否输入的实时有效参数（设备呼叫时间间隔小于45秒）", ShadowToast.getTextOfLatestToast());
        assertTrue(station.requests().isEmpty());
    }
}
