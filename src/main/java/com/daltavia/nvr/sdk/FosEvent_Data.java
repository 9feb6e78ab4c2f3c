package com.daltavia.nvr.sdk;

/**
 * One NVR event, filled by GetEvent.
 */
public class FosEvent_Data {
}
