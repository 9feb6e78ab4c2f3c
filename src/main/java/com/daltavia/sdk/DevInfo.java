package com.daltavia.sdk;

/**
 * The device's name, product name and MAC address, filled by GetDevInfo.
 */
public class DevInfo {
    public String devName;
    public String productName;
    public String mac;
}
