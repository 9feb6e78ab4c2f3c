// The project's replacement for the FastBle library (com.clj.fastble), which no registry serves.
package com.clj.fastble.scan;

/**
 * Which devices a scan reports, and how long it runs.
 */
public class BleScanRuleConfig {
    private final String[] deviceNames;
    private final boolean fuzzy;
    private final long scanTimeOut;

    private BleScanRuleConfig(String[] deviceNames, boolean fuzzy, long scanTimeOut) {
        this.deviceNames = deviceNames;
        this.fuzzy = fuzzy;
        this.scanTimeOut = scanTimeOut;
    }

    /**
     * Milliseconds the scan runs before it stops by itself; 0 runs it until it is cancelled.
     */
    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /**
     * Whether a device of this name passes. With no names every device does. Fuzzy matching
     * lets a name pass that contains one of the names, otherwise it must equal one.
     */
    public boolean matches(String name) {
        if (deviceNames == null || deviceNames.length == 0) {
            return true;
        }
        for (String wanted : deviceNames) {
            if (name != null && wanted != null && (fuzzy ? name.contains(wanted) : name.equals(wanted))) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private String[] deviceNames;
        private boolean fuzzy;
        private long scanTimeOut = 10000;

        public Builder setDeviceName(boolean fuzzy, String... name) {
            this.fuzzy = fuzzy;
            this.deviceNames = name;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(deviceNames, fuzzy, scanTimeOut);
        }
    }
}
