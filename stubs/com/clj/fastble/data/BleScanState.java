// The project's replacement for the FastBle library (com.clj.fastble), which no registry serves.
package com.clj.fastble.data;

/**
 * Whether BleManager is scanning.
 */
public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
