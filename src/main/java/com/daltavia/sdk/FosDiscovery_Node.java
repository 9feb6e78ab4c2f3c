package com.daltavia.sdk;

/**
 * One device found on the LAN by Discovery2.
 */
public class FosDiscovery_Node {
    public String uid;
    public String mac;
}
