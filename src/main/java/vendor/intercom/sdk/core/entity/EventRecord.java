/*
 * No logic: two public fields that callers set and read.
 */
package vendor.intercom.sdk.core.entity;

/**
 * 已发送、等待应答的请求：事件类型与发送时间（即请求的RID）
 */
public class EventRecord {
    public int eventType;
    public long timestamp;
}
