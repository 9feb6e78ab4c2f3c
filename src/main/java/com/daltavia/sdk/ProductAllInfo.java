package com.daltavia.sdk;

/**
 * What the product supports, filled by GetProductAllInfo: an SD card slot and PIR detection.
 */
public class ProductAllInfo {
    public int sdFlag;
    public int isEnablePIRDetect;
}
