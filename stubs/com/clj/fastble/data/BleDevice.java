// The project's replacement for the FastBle library (com.clj.fastble), which no registry serves.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan.
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The MAC address, for example AA:BB:CC:DD:EE:FF.
     */
    public String getMac() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }
}
