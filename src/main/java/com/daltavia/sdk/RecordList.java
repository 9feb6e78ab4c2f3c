package com.daltavia.sdk;

/**
 * One page of SD card records from GetRecordList2. The caller allocates recordInfo; curCnt
 * entries of it are filled, out of totalCnt records found.
 */
public class RecordList {
    public int totalCnt;
    public int curCnt;
    public String[] recordInfo;
}
