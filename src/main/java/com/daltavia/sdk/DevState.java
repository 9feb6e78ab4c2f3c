package com.daltavia.sdk;

/**
 * The device's state, filled by GetDevState; sdState is non-zero while an SD card is inserted.
 */
public class DevState {
    public int sdState;
}
