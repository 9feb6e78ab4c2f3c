// The project's replacement for the FastBle library (com.clj.fastble), which no registry serves.
package com.clj.fastble.exception;

/**
 * Why a BLE operation failed.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
