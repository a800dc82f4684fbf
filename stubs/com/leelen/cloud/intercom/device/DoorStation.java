/*
 * Stands in for the door station and the intercom cloud (a device and a server, which are not
 * rebuilt). It lives in this process and needs no network: it answers each request that
 * IntercomCore sends with success and the request's RID, streams video and audio frames into
 * CallManager's frame counts while they are open, and lets a run or a test make it hang up, change
 * its hook status, stop answering or drop frames, or make the cloud report a login elsewhere or a
 * house change.
 */
package com.leelen.cloud.intercom.device;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import vendor.intercom.sdk.core.call.CallManager;
import vendor.intercom.sdk.core.call.EventDispatcher;

public class DoorStation {
    public static final int CMD_HANG_UP = 261;
    public static final int CMD_HOOK_NOTIFY = 291;
    public static final int CMD_WAN_LOGOUT = 292;
    public static final int CMD_HOUSE_CHANGE = 294;
    public static final int VIDEO_FPS = 25;
    public static final int AUDIO_FPS = 50;

    private static final DoorStation INSTANCE = new DoorStation();

    /** A request as the door station got it. */
    public static class Request {
        public final int cmd;
        public final String sdp;
        public final int channel;

        Request(int cmd, String sdp, int channel) {
            this.cmd = cmd;
            this.sdp = sdp;
            this.channel = channel;
        }
    }

    /** A message on its way to the phone; eventType 0 for an answer, else the event it raises. */
    public static class Message {
        public final int cmd;
        public final int eventType;
        public final byte[] sdp;

        Message(int cmd, int eventType, String sdp) {
            this.cmd = cmd;
            this.eventType = eventType;
            this.sdp = sdp.getBytes();
        }
    }

    private final List<Request> requests = new ArrayList<>();
    private final List<Message> outbox = new ArrayList<>();
    private boolean answering;
    private String hookStatus;
    private int videoFps;
    private boolean videoOpen;
    private boolean audioOpen;
    private int videoTime;
    private int audioTime;
    private String self;
    private String phone;

    private DoorStation() {
        restart();
    }

    public static DoorStation instance() {
        return INSTANCE;
    }

    /** Back to the state it powers on in: answering, on hook "0", full frame rate, no streams. */
    public synchronized void restart() {
        requests.clear();
        outbox.clear();
        answering = true;
        hookStatus = "0";
        videoFps = VIDEO_FPS;
        closeStreams();
    }

    public synchronized void receive(int cmd, String sdp, int channel) {
        requests.add(new Request(cmd, sdp, channel));
        phone = field(sdp, "From");
        self = field(sdp, "To");
        if (cmd == 258) {
            audioOpen = true;
        } else if (cmd == 288) {
            videoOpen = true;
        } else if (cmd == 289) {
            videoOpen = false;
        } else if (cmd == 261) {
            closeStreams();
        }
        if (!answering) {
            return;
        }
        String answer = header() + "RID=" + field(sdp, "RID") + "\n";
        if (cmd == 257) {
            answer += "HookStatus=" + hookStatus + "\nMonitorHookSupport=1\nVideoDevice=1\n";
        }
        outbox.add(new Message(cmd, 0, answer));
    }

    public synchronized void openVideo() {
        videoOpen = true;
    }

    public synchronized void closeStreams() {
        videoOpen = false;
        audioOpen = false;
    }

    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Frames a second it streams while video is open; fewer than VIDEO_FPS drops frames. */
    public synchronized void setVideoFps(int fps) {
        videoFps = fps;
    }

    public synchronized void setHookStatus(String status) {
        hookStatus = status;
        outbox.add(new Message(CMD_HOOK_NOTIFY, EventDispatcher.TYPE_HOOK_NOTIFY, header() + "HookStatus=" + status + "\n"));
    }

    public synchronized void hangUp() {
        closeStreams();
        outbox.add(new Message(CMD_HANG_UP, EventDispatcher.TYPE_DEVICE_HANG_UP, header() + "Reason=0\n"));
    }

    /** The cloud: the phone's account logged in on another phone. */
    public synchronized void logInElsewhere() {
        outbox.add(new Message(CMD_WAN_LOGOUT, EventDispatcher.TYPE_WAN_LOGOUT, "To=" + phone + "\n"));
    }

    /** The cloud: the phone's house changed to houseNo. */
    public synchronized void changeHouse(String houseNo) {
        outbox.add(new Message(CMD_HOUSE_CHANGE, EventDispatcher.TYPE_HOUSE_CHANGE, "To=" + houseNo + "\n"));
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The camera's current picture; null while no video is open. */
    public synchronized Bitmap snapshot() {
        if (!videoOpen) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40, 90, 140));
        return frame;
    }

    /** 20 ms of the door station: frames into the counts, and the messages now due to the phone. */
    public synchronized List<Message> tick(CallManager callManager) {
        if (videoOpen) {
            videoTime += 20 * videoFps;
            callManager.videoFrameCount += videoTime / 1000;
            videoTime %= 1000;
        }
        if (audioOpen) {
            audioTime += 20 * AUDIO_FPS;
            callManager.audioFrameCount += audioTime / 1000;
            audioTime %= 1000;
        }
        List<Message> due = new ArrayList<>(outbox);
        outbox.clear();
        return due;
    }

    private String header() {
        return "From=" + self + "\nTo=" + phone + "\n";
    }

    private static String field(String sdp, String key) {
        for (String line : sdp.split("\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1);
            }
        }
        return null;
    }
}
