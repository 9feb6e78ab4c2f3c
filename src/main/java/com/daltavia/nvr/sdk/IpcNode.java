package com.daltavia.nvr.sdk;

/**
 * The cameras attached to an NVR, filled by GetIPCList.
 */
public class IpcNode {
}
