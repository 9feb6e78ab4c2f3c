/*
 * Keeps one shared map from device id to a Long, filled by callers through getMap and read back by
 * id with getTime.
 */
package com.talvefen.protocol;

import java.util.HashMap;
import java.util.Map;

public class DeviceAddManage {
    private static final DeviceAddManage INSTANCE = new DeviceAddManage();
    private HashMap<String, Long> map = new HashMap<String, Long>();

    public static DeviceAddManage getInstance() {
        return INSTANCE;
    }

    public HashMap<String, Long> getMap() {
        return map;
    }

    /**
     * Scans every entry comparing keys with equals, so an unknown or null id returns null.
     */
    public Long getTime(String device_id) {
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            if (entry.getKey().equals(device_id)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
