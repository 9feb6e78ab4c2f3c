// The project's replacement for the FastBle library (com.clj.fastble), which no registry serves.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Hears how a write goes. The data is written in packets; each one written is reported with its
 * number (from 1) and the number of packets.
 */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
