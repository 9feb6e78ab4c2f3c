/*
 * Drives the TalvefenBluetooth plug-in through PluginHost as its web page would, against
 * BlePeripheral objects that act as nearby devices. Each action is a host.call with a JSON
 * argument array. Asynchronous answers arrive as callbacks under the callback id passed in, and
 * host.await and last collect them. setUp leaves location granted, two peripherals advertising and
 * the name filter set, so each test starts where a search can run.
 */
package com.talvefen.interfaces;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talvefen.util.PermissionActivity;

import host.HostPage;
import host.PluginHost;
import standin.ble.BlePeripheral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TalvefenBluetoothTest {
    private static final String BLE = "TalvefenBluetooth";
    /**
     * The device id that the search reports for the lock peripheral, as the search test's expected
     * output shows; connect and send calls address the device by it.
     */
    private static final String ID = "10DFC47F510A3B6E";
    private PluginHost host;
    private BlePeripheral peripheral;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        peripheral = new BlePeripheral(app, "Talvefen-Lock", "C4:7F:51:0A:3B:6E");
        // A second peripheral whose name lacks "Talvefen", so the search test can show that the
        // filter leaves it out.
        new BlePeripheral(app, "Kitchen-Scale", "C4:7F:51:0A:3B:70");
        host = new PluginHost();
        // The argument is a one-element array whose element is the list of name parts to match.
        host.call(BLE, "setDeviceNames", new JSONArray("[[\"Talvefen\"]]"));
    }

    private String last(String callbackId) throws Exception {
        // Waits up to five seconds and takes the latest answer, since one callback id can receive
        // several.
        List<HostPage.Callback> callbacks = host.await(callbackId, 5000);
        return callbacks.get(callbacks.size() - 1).message;
    }

    private String searchAndConnect(String callbackId) throws Exception {
        host.call(BLE, "startSearch", new JSONArray().put("search"));
        // Waits until the search has reported a device, so the lock has been seen before the
        // connect call.
        host.await("search", 5000);
        host.call(BLE, "stopSearch", new JSONArray());
        host.call(BLE, "connectToDevice", new JSONArray().put(callbackId).put(ID).put(5000));
        return last(callbackId);
    }

    @Test
    public void searchReportsOnlyDevicesWhoseNameContainsAGivenName() throws Exception {
        host.call(BLE, "startSearch", new JSONArray().put("search"));
        // Only the lock matches the filter; the kitchen scale is not reported.
        assertEquals("[{\"name\":\"Talvefen-Lock\",\"deviceId\":\"" + ID + "\"}]", last("search"));
    }

    @Test
    public void connectAnswersZeroOnceNotifyingAndOneForAnUnknownId() throws Exception {
        assertEquals("0", searchAndConnect("connect"));
        // An id that no search has reported, for which connect answers "1" instead of "0".
        host.call(BLE, "connectToDevice", new JSONArray().put("unknown").put("10DF000000000000").put(5000));
        assertEquals("1", last("unknown"));
    }

    @Test
    public void hexWrittenReachesFff1AndItsNotificationComesBackAsHex() throws Exception {
        searchAndConnect("connect");
        host.call(BLE, "receiveDeviceData", new JSONArray().put("data"));
        // "0aFF3c" is the bytes 0x0a, 0xff and 0x3c, which are 10, -1 and 60 as signed Java bytes;
        // the notification comes back in lower case although it was written with capitals.
        host.call(BLE, "sendHexDataInString", new JSONArray().put(ID).put("0aFF3c"));
        JSONObject data = new JSONObject(last("data"));
        assertArrayEquals(new byte[]{10, -1, 60}, peripheral.written().get(0));
        assertEquals(ID, data.getString("deviceId"));
        assertEquals("0aff3c", data.getString("data"));
    }

    @Test
    public void onlyAnUnexpectedDropReportsStateTwo() throws Exception {
        host.call(BLE, "deviceStateChange", new JSONArray().put("state"));
        searchAndConnect("connect");
        host.call(BLE, "disconnectDevice", new JSONArray().put(ID));
        // After a disconnect that the page asked for, a send writes nothing and no state callback
        // fires.
        host.call(BLE, "sendHexDataInString", new JSONArray().put(ID).put("01"));
        assertTrue(host.page.callbacks("state").isEmpty());
        assertTrue(peripheral.written().isEmpty());

        host.call(BLE, "connectToDevice", new JSONArray().put("reconnect").put(ID).put(5000));
        assertEquals("0", last("reconnect"));
        // A link lost without a disconnect call is the case that reports state 2.
        peripheral.dropLinks();
        JSONObject state = new JSONObject(last("state"));
        assertEquals(ID, state.getString("deviceId"));
        assertEquals(2, state.getInt("state"));
    }

    /**
     * First run: the location permission is not held yet, and the user grants it when asked.
     */
    @Test
    public void grantingLocationWhenAskedTurnsBluetoothOnAndSearchFindsTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter is off and location is denied, so setDeviceNames must go through
        // PermissionActivity.
        BluetoothAdapter.getDefaultAdapter().disable();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        host.call(BLE, "setDeviceNames", new JSONArray("[[\"Talvefen\"]]"));
        // setDeviceNames, called again without the permission, starts the permission screen, and
        // the activity is built from that recorded intent.
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, host.nextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow permission is granted before the result arrives, as the system would have
        // done before calling back.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // After the grant the plug-in has turned the adapter on, so the phone's Bluetooth state
        // reads true.
        assertEquals("true", host.call(BLE, "getPhoneBluetoothState", new JSONArray()));
        host.call(BLE, "startSearch", new JSONArray().put("search"));
        assertEquals("[{\"name\":\"Talvefen-Lock\",\"deviceId\":\"" + ID + "\"}]", last("search"));
    }

    @Test
    public void adapterOffAndOnAreReportedAndAnswered() throws Exception {
        host.call(BLE, "bluetoothStateChange", new JSONArray().put("adapter"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        // The shadow adapter changes state silently, so each change is announced by a broadcast
        // that the plug-in's receiver can see.
        broadcast(BluetoothAdapter.STATE_OFF);
        assertEquals("0", last("adapter"));
        assertEquals("false", host.call(BLE, "getPhoneBluetoothState", new JSONArray()));
        adapter.enable();
        broadcast(BluetoothAdapter.STATE_ON);
        // STATE_TURNING_OFF is not reported: only off (0) and on (1) reach the callback, and the
        // state still reads true.
        broadcast(BluetoothAdapter.STATE_TURNING_OFF);
        List<String> states = new ArrayList<>();
        for (HostPage.Callback callback : host.page.callbacks("adapter")) {
            states.add(callback.message);
        }
        assertEquals("[0, 1]", states.toString());
        assertEquals("true", host.call(BLE, "getPhoneBluetoothState", new JSONArray()));
    }

    /**
     * The system's part: announces the adapter's new state to the app.
     */
    private void broadcast(int state) {
        host.page.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Robolectric delivers the broadcast on the main looper, so idling it runs the receiver.
        ShadowLooper.idleMainLooper();
    }
}
