package com.daltavia.nvr.sdk;

/**
 * Holder for one media frame, passed to the NVR's Get*Data calls.
 */
public class FrameData {
}
