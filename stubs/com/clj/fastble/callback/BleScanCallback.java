// The project's replacement for the FastBle library (com.clj.fastble), which no registry serves.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Hears how a scan goes: its start, each new device that passes the scan rule, and its end.
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    /**
     * The scan has stopped (cancelled or timed out); gives every device it found.
     */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
