package com.daltavia.sdk;

/**
 * What GetRecordList2 searches for: a record type, a time range in the device's seconds, a path
 * and the number of the first record wanted.
 */
public class SearchRecordPara {
    public int recordType;
    public int startTime;
    public int endTime;
    public String recordPath;
    public int startNo;
}
