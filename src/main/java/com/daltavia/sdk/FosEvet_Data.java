package com.daltavia.sdk;

/**
 * One event from GetEvent: its id and its XML data.
 */
public class FosEvet_Data {
    public int id;
    public byte[] data;
}
