// The project's replacement for the FastBle library (com.clj.fastble), which no registry serves.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Hears whether notifications could be turned on, then every value the device notifies.
 */
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
