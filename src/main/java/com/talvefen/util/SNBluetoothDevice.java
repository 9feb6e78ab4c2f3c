/*
 * Wraps a scanned BLE device with an id built from a caller's prefix and the device's MAC address.
 */
package com.talvefen.util;

import com.clj.fastble.data.BleDevice;

public class SNBluetoothDevice {

    public String deviceId;
    public BleDevice mBleDevice;

    /**
     * The colons are stripped from the MAC, so prefix "X" with MAC AA:BB:CC:DD:EE:FF gives
     * "XAABBCCDDEEFF".
     */
    public SNBluetoothDevice(BleDevice bleDevice, String id) {
        this.mBleDevice = bleDevice;
        // 初始化deviceId
        this.deviceId = id + bleDevice.getMac().replace(":", "");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return mBleDevice.getName();
    }
}
