/*
 * Calls the public IntercomManager API, then checks CallManager's fields, the station's recorded
 * requests and the callbacks of one recording listener. Callbacks become strings such as
 * "openAck[0]", so tests count exact calls with exact arguments. Time moves only through advance,
 * so the 3000 ms answer timer, 5000 ms heartbeat answer timer and 10000 ms heartbeat period decide
 * the counts asserted.
 */
package com.garronia.tenement_sns_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.leelen.cloud.intercom.device.DoorStation;
import com.leelen.cloud.intercom.entity.EventInfo;
import com.leelen.cloud.intercom.listener.IntercomListener;
import com.leelen.cloud.intercom.manager.IntercomManager;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import vendor.intercom.sdk.core.call.CallManager;
import vendor.intercom.sdk.core.call.IntercomCore;

/** CallManager's rules as the SDK drives it: set-up, requests, answers and timers. */
public class CallManagerTest extends IntercomTestBase {
    /**
     * Its deviceAddr 0304 shows up as DID in the reconnect SDP.
     */
    private static final String MONITOR = "{\"deviceNo\": \"03218898FF\", \"neighStructure\": \"03219999\", \"deviceAddr\": \"0304\"}";
    private final CallManager callManager = CallManager.getInstance();
    /**
     * Synchronized because listeners can be called from IntercomCore's worker thread while the
     * test reads the list.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void listen() {
        // A dynamic proxy records every IntercomListener call. Object's own methods get minimal
        // answers: equals compares identity and the others return 0.
        IntercomManager.addListener((IntercomListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IntercomListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : 0;
                    }
                    // Example: a call openAck(0) is recorded as "openAck[0]", and a method without
                    // arguments as just its name, such as "netStateAck".
                    callbacks.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
    }

    private long count(String callback) {
        return callbacks.stream().filter(callback::equals).count();
    }

    private List<DoorStation.Request> sent(int cmd) {
        return station.requests().stream().filter(request -> request.cmd == cmd).collect(Collectors.toList());
    }

    @Test
    public void setUpNamesTheCallersAndRefusesWhileACallIsOn() {
        assertTrue(IntercomManager.startCall(LauncherTest.callParam(System.currentTimeMillis()), "13000000000"));
        // fromId comes from the phone number, while toId and deviceName come from the call
        // parameter, and exactly one request is pending.
        assertEquals("130000000100/1101-1704?11", callManager.fromId);
        assertEquals("1101-0001?1", callManager.toId);
        assertEquals("1101-0001", callManager.deviceName);
        assertEquals(1, callManager.pendingEvents.size());

        // While the call is on, the first startMonitor is refused and sendState is back at 0; the
        // next attempt succeeds.
        assertFalse(IntercomManager.startMonitor(MONITOR, "13000000000"));
        assertEquals(0, callManager.sendState);
        assertTrue(IntercomManager.startMonitor(MONITOR, "13000000000"));
        assertEquals("130000000100/0321-9999?11", callManager.fromId);
        assertEquals("0321-8898?1", callManager.toId);
        assertEquals(1, callManager.pendingEvents.size());

        IntercomManager.terminateCall();
        EventInfo info = new EventInfo();
        info.authorizedId = "A1B2C3D4E5F6";
        info.houseNo = "1101";
        info.deviceNo = "11010001";
        // With authorizedId set, fromId becomes that id followed by ?11 instead of the
        // phone-derived id.
        assertTrue(callManager.initCall(256, info));
        assertEquals("A1B2C3D4E5F6?11", callManager.fromId);
    }

    @Test
    public void requestsCarryTheirSendTimeAsRidAndAnswersMatchIt() {
        station.setHookStatus("1");
        IntercomManager.startMonitor(MONITOR, "13000000000");
        // The pending record's timestamp goes out as RID in the 257's SDP. The matching answer
        // empties pendingEvents within one 20 ms tick.
        long rid = callManager.pendingEvents.get(0).timestamp;
        assertTrue(sent(257).get(0).sdp.contains("RID=" + rid + "\n"));
        advance(20);
        assertTrue(callManager.pendingEvents.isEmpty());
        assertEquals("1", IntercomManager.getMonitorHookStatus());
        // Hook status "1" from the station gives monitorSuccess with 1, true, true.
        assertEquals(1, count("monitorSuccess[1, true, true]"));

        IntercomManager.answerCall();
        IntercomManager.openAudioCall();
        assertEquals(1, callManager.pendingEvents.size());
        // Both the 263 and the 258 go out on the current audio back channel.
        int channel = IntercomCore.instance().getAudioBackChannel();
        assertEquals(channel, sent(263).get(0).channel);
        assertEquals(channel, sent(258).get(0).channel);
        advance(20);
        assertEquals(1, count("answerAck[1]"));

        station.setAnswering(false);
        // 120 unanswered openDoor calls: the assertion expects 100 pending records, not 120.
        for (int i = 0; i < 120; i++) {
            IntercomManager.openDoor();
        }
        assertEquals(100, callManager.pendingEvents.size());

        station.hangUp();
        advance(20);
        // A station hang-up ends with hangupReasonAck and then rcvHangUp, both with reason 0.
        assertEquals(Arrays.asList("hangupReasonAck[0]", "rcvHangUp[0]"), callbacks.subList(callbacks.size() - 2, callbacks.size()));
        IntercomManager.terminateCall();
        assertTrue(sent(261).get(0).sdp.endsWith("Reason=0\n"));
    }

    @Test
    public void aReconnectIsRetriedThreeTimesThenTheCallIsHungUp() {
        IntercomManager.startMonitor(MONITOR, "13000000000");
        advance(20);
        station.setAnswering(false);
        IntercomManager.reconnectIntercom();
        assertTrue(sent(260).get(0).sdp.contains("DID=0304\n"));
        advance(3000);
        assertEquals(1, count("reconnectAck[0]"));
        advance(6000);
        assertEquals(3, sent(260).size());
        assertTrue(sent(261).isEmpty());
        advance(5100);
        assertEquals(4, sent(260).size());
        assertTrue(sent(261).get(0).sdp.endsWith("Reason=5\n"));
        assertEquals(0, callManager.sendState);
    }

    @Test
    public void timeOutsFireOnceAndTheHeartbeatKeepsTheLine() {
        IntercomManager.startMonitor(MONITOR, "13000000000");
        advance(20);
        // With answers on, 30000 ms of heartbeat period give three 293s and no network error.
        advance(30000);
        assertEquals(3, sent(293).size());
        assertEquals(0, count("networkErr[2]"));

        // With answers off, the open request times out once within 6000 ms. The next heartbeat
        // then goes unanswered for 5000 ms: networkErr[2] arrives once, and openAck[0] is not
        // repeated.
        station.setAnswering(false);
        IntercomManager.openDoor();
        advance(6000);
        assertEquals(1, count("openAck[0]"));
        advance(10000);
        assertEquals(1, count("networkErr[2]"));
        assertEquals(1, count("openAck[0]"));

        IntercomManager.terminateCall();
        advance(20000);
        // Still four 293s after 20000 more ms, so the heartbeat stops with the call.
        assertEquals(4, sent(293).size());
    }

    @Test
    public void theFrameRateCheckJudgesEachWindow() {
        IntercomManager.startMonitor(MONITOR, "13000000000");
        IntercomManager.openVideoCall();
        // Each 5000 ms window reports netStateAck. A window at 7 fps adds networkBadAck and a
        // window at 0 fps adds videoStopAck, so three windows give three netStateAck callbacks.
        advance(5000);
        assertEquals(Arrays.asList("monitorSuccess[1]", "monitorSuccess[1, true, true]", "netStateAck"), callbacks);
        station.setVideoFps(7);
        advance(5000);
        assertEquals(1, count("networkBadAck"));
        station.setVideoFps(0);
        advance(5000);
        assertEquals(1, count("videoStopAck"));
        assertEquals(3, count("netStateAck"));
    }
}
