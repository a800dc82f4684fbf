/*
 * Replaces the intercom SDK's EventInfo (the SDK is served by no registry): one call event, or one
 * of CallManager's timers, with only the fields the app and the call core read and write.
 */
package com.leelen.cloud.intercom.entity;

import java.io.Serializable;

public class EventInfo implements Serializable {
    // 请求参数
    public String accountId;
    public String authorizedId;
    public String houseNo;
    public String deviceNo;
    public String deviceName;
    public String deviceMark;
    public int deviceType;
    public String dstDid;
    public String sn;
    public String neighStructure;
    public String neighNo;
    public String recordID;
    public int videoOpen;

    // 事件
    public int cmdType;
    public int eventType;
    public boolean isRequest;
    public String from;
    public String to;
    public String rid;
    public String cid;
    public int channel;
    public String reason;
    public String transfer;
    public String audio;
    public String video;
    public String fps;
    public String lockList;

    // 计时器
    public int timeOut;
    public int runTime;
}
