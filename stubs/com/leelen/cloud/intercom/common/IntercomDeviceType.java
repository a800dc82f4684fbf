/*
 * Replaces the intercom SDK's device types (the SDK is served by no registry): the tail of a device
 * address ("0321-8898?1") for a device type.
 */
package com.leelen.cloud.intercom.common;

public class IntercomDeviceType {
    /** 门口机 */
    public static final int DOOR_STATION = 1;

    /**
     * A door station, or a type the parameters leave out, answers at tail 1; other types at their
     * own number.
     */
    public static String getDeviceTypeTail(int deviceType) {
        return String.valueOf(deviceType > 0 ? deviceType : DOOR_STATION);
    }
}
