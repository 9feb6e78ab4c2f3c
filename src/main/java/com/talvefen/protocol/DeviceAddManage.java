package com.talvefen.protocol;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeviceAddManage {
    private static final DeviceAddManage INSTANCE = new DeviceAddManage();
    private HashMap<String, Long> map = new HashMap<String, Long>();

    public static DeviceAddManage getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live map itself, so callers add and remove entries through it.
     */
    public HashMap<String, Long> getMap() {
        return map;
    }

    /**
     * Returns null when device_id is absent or is null.
     */
    public Long getTime(String device_id) {
        Long time = null;
        Set<Map.Entry<String, Long>> entries = map.entrySet();
        for (Map.Entry<String, Long> entry : entries) {
            if (entry.getKey().equals(device_id)) {
                time = entry.getValue();
                return time;
            }
        }
        return time;
    }
}
