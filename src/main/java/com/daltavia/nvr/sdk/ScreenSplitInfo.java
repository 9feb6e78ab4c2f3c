package com.daltavia.nvr.sdk;

/**
 * How the NVR's video is split into screens, passed to GetVideoData2 and GetRawVideoData2.
 */
public class ScreenSplitInfo {
}
