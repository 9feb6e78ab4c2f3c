package com.daltavia.nvr.sdk;

/**
 * One NVR record found by MAC, filled by GetRecordNodeInfoByMac.
 */
public class RecordNodeEx {
}
