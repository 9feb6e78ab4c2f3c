package com.daltavia.sdk;

/**
 * What the device draws over its video, sent by SetOSDSetting.
 */
public class OSDSetting {
    public int isEnableDevName;
    public int isEnableTimeStamp;
}
