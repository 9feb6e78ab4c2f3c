package com.daltavia.sdk;

/**
 * A text answer from the device, such as the reply of CallCGIRawAndEncode.
 */
public class StrData {
    public String str;
}
