// The project's replacement for the FastBle library (com.clj.fastble), which no registry serves.
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Hears how a connection goes: the attempt, its failure or success (services discovered), and
 * its end.
 */
public abstract class BleGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /**
     * The link has ended. isActiveDisConnected is true only when BleManager.disconnect asked for
     * it; status is the GATT status the link ended with.
     */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
