package com.daltavia.nvr.sdk;

/**
 * One NVR record, filled by GetRecordNodeInfo and passed to DownLoadRecord.
 */
public class RecordNode {
}
