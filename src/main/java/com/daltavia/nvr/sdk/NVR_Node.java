package com.daltavia.nvr.sdk;

/**
 * One NVR found on the LAN by Discovery.
 */
public class NVR_Node {
}
