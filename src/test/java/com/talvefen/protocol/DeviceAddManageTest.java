/*
 * Checks DeviceAddManage's singleton map: a time put under an id is found by getTime on the
 * instance, while an absent or null id gives null.
 */
package com.talvefen.protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddManageTest {
    @Test
    public void getTimeFindsAnAddedDevicesTimeAndIsNullForAnAbsentId() {
        DeviceAddManage manage = DeviceAddManage.getInstance();
        manage.getMap().put("cam-1", 1700000000000L);
        try {
            assertEquals(Long.valueOf(1700000000000L), DeviceAddManage.getInstance().getTime("cam-1"));
            assertNull(manage.getTime("cam-2"));
            assertNull(manage.getTime(null));
        } finally {
            // The singleton outlives the test, so the entry is removed even when an assertion
            // fails.
            manage.getMap().remove("cam-1");
        }
    }
}
