/*
 * Exposes Bluetooth Low Energy functions to a DCloud webview through FastBle's BleManager
 * singleton. Calls must come in order. setDeviceNames initialises BleManager once location
 * permission is held and sets the name filter. startSearch then scans and records each device it
 * finds in bleDeviceList. connectToDevice, disconnectDevice and sendHexDataInString look devices
 * up in that list by deviceId. A connection is reported as successful only after notifications on
 * the read characteristic are enabled, and incoming notifications go as hex to the callback saved
 * by receiveDeviceData.
 */
package com.talvefen.interfaces;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.dcloud.android.annotation.NonNull;
import com.talvefen.util.AndroidUtil;
import com.talvefen.util.SNBluetoothDevice;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talvefen 蓝牙通信类
 */
public class TalvefenBluetooth extends StandardFeature {
    private static final String TAG = "TalvefenBluetooth-Log";
    /**
     * Request code passed with the location permission request in checkBluetoothPermission.
     */
    private final int REQUEST_ENABLE_BT = 1212;
    /**
     * Holds every device reported by a scan, each wrapped with COMPANY_ID, and getBluetoothDevice
     * resolves deviceIds against it. It is not cleared between searches, so devices from earlier
     * searches stay resolvable, and a device added twice is found by its first entry.
     */
    private List<SNBluetoothDevice> bleDeviceList = new ArrayList<>();

    private IWebview iWebview;

    /**
     * Filled by setDeviceNames and used as the scan name filter, so it must be set before
     * startSearch.
     */
    private String[] deviceNames;//要匹配的设备名称

    private IWebview searchWebview;
    private String searchCallbackId;
    /**
     * Reset by each startSearch; it grows by one entry per scan hit and is sent whole to the
     * search callback each time.
     */
    private JSONArray deviceMsgs;//设备数组

    /**
     * Each JS callback is kept as a webview and callback id pair, so a newer registration for the
     * same feature replaces the older one.
     */
    private IWebview connectWebview;// 蓝牙连接操作的webview
    private String connectCallbackId;

    private String receiveDataCallbackId;
    private IWebview receiveDataWebview;

    private String bluetoothStateChangeCallbackId;
    private IWebview bluetoothStateChangeWebview;

    private String deviceStateChangeCallbackId;
    private IWebview deviceStateChangeWebview;

    /**
     * The write characteristic (sendHexDataInString) and the notify characteristic (enableNotify)
     * both sit under this one service.
     */
    public static final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WRITE_CHARACTERISTIC = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_READ_CHARACTERISTIC = "0000fff4-0000-1000-8000-00805f9b34fb";
    /**
     * Passed to every SNBluetoothDevice created from a scan result.
     */
    private static final String COMPANY_ID = "10DF";

    /**
     * Maps adapter power changes to the bluetoothStateChange callback: 0 when off, 1 when on.
     * Transitional states, and the ERROR default used when the extra is absent, fall through with
     * no callback. The final true keeps the JS callback alive for later changes.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Log.i(TAG, "onReceive: " + blueState);
            switch (blueState) {
                case BluetoothAdapter.STATE_OFF:
                    JSUtil.execCallback(bluetoothStateChangeWebview, bluetoothStateChangeCallbackId, 0, JSUtil.OK, true);
                    break;
                case BluetoothAdapter.STATE_ON:
                    JSUtil.execCallback(bluetoothStateChangeWebview, bluetoothStateChangeCallbackId, 1, JSUtil.OK, true);
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    public void init(AbsMgr pAppMgr, String pFeatureName) {
        super.init(pAppMgr, pFeatureName);
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        // 蓝牙开关状态改变的广播
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

    }

    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
        super.onStart(pContext, pSavedInstanceState, pRuntimeArgs);
        Log.i(TAG, "onStart: ");
    }

    /**
     * setDeviceNames(deviceNames)
     * deviceNames 要连接的设备名称数组
     *
     * @param jsonArray
     */
    public void setDeviceNames(IWebview pWebview, JSONArray jsonArray) {
        // Expects the names nested in the first argument, e.g. [["A","B"]]; a missing or non-array
        // first argument makes optJSONArray return null, and length() then throws.
        JSONArray deviceNames = jsonArray.optJSONArray(0);
        this.deviceNames = new String[deviceNames.length()];
        for (int i = 0; i < deviceNames.length(); i++) {
            this.deviceNames[i] = deviceNames.optString(i);
        }
        // Stored because the permission check and BleManager initialisation both need its
        // activity.
        iWebview = pWebview;
        // If location permission is still missing, the request is asynchronous and BleManager is
        // initialised once the user grants it.
        checkBluetoothPermission();
    }

    /**
     * startSearch(webview,callback(devices))
     * devices 设备对象数组，每项含 name 和 deviceId
     *
     * @param jsonArray
     */
    public void startSearch(IWebview pWebview, JSONArray jsonArray) {
        searchWebview = pWebview;
        // The callback id is the only argument; each call overwrites the stored webview and id.
        searchCallbackId = jsonArray.optString(0);
        Log.i(TAG, "startSearch: callbackId::" + searchCallbackId);

        // A fresh list per search, so devices from an earlier search are not resent.
        deviceMsgs = new JSONArray();
        fastBleScan();
    }

    /**
     * stopSearch
     *
     * @param jsonArray
     */
    public void stopSearch(IWebview pWebview, JSONArray jsonArray) {
        Log.i(TAG, "stopSearch: 停止扫描");
        // cancelScan ends the scan, and onScanFinished only logs, so JS gets no closing callback.
        BleManager.getInstance().cancelScan();
    }

    /**
     * connectToDevice(webview,callback(state),deviceId,timeOut)
     *
     * @param jsonArray
     */
    public void connectToDevice(IWebview pWebview, JSONArray jsonArray) {
        connectWebview = pWebview;
        connectCallbackId = jsonArray.optString(0);
        final String deviceId = jsonArray.optString(1);
        final int timeOut = jsonArray.optInt(2);
        // deviceId must come from a device reported by startSearch; getBluetoothDevice looks it up
        // in bleDeviceList.
        final SNBluetoothDevice snDevice = getBluetoothDevice(deviceId);

        // Connect callback codes: 1 for an unknown device or any failure, 0 when connected. Each
        // uses keepCallback false, so one result per call.
        if (snDevice == null) {
            JSUtil.execCallback(connectWebview, connectCallbackId, 1, JSUtil.OK, false);
        } else {
            boolean isConnected = BleManager.getInstance().isConnected(snDevice.mBleDevice);
            if (isConnected) {
                // Already connected: success is reported without reconnecting or re-enabling
                // notifications.
                JSUtil.execCallback(connectWebview, connectCallbackId, 0, JSUtil.OK, false);
            } else {
                BleManager.getInstance().connect(snDevice.mBleDevice, new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                        Log.i(TAG, "onStartConnect: ");
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        Log.i(TAG, "onConnectFail: ");
                        JSUtil.execCallback(connectWebview, connectCallbackId, 1, JSUtil.OK, false);
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        Log.i(TAG, "onConnectSuccess: ");
                        // Success is not reported here; enableNotify sends 0 or 1 once
                        // notifications on the read characteristic are set up.
                        enableNotify(snDevice);
                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                        Log.i(TAG, "onDisConnected: ");
                        // Only a drop that was not an active disconnect and has a non-success GATT
                        // status reaches the deviceStateChange callback, as {deviceId, state: 2}.
                        // A disconnect requested through disconnectDevice sends nothing.
                        if (!isActiveDisConnected && status != BluetoothGatt.GATT_SUCCESS) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put("deviceId", snDevice.getDeviceId());
                                result.put("state", 2);
                                JSUtil.execCallback(deviceStateChangeWebview, deviceStateChangeCallbackId, result, JSUtil.OK, true);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * disconnectDevice(deviceId)
     *
     * @param jsonArray
     */
    public void disconnectDevice(IWebview pWebview, JSONArray jsonArray) {
        String deviceId = jsonArray.optString(0);
        SNBluetoothDevice snBluetoothDevice = getBluetoothDevice(deviceId);
        if (snBluetoothDevice != null) {
            // Unknown ids are ignored without any callback.
            BleManager.getInstance().disconnect(snBluetoothDevice.mBleDevice);
        }
    }

    /**
     * sendHexDataInString(deviceId,data) 发送十六进制数据
     *
     * @param jsonArray
     */
    public void sendHexDataInString(IWebview pWebview, JSONArray jsonArray) {
        String deviceId = jsonArray.optString(0);
        SNBluetoothDevice snBluetoothDevice = getBluetoothDevice(deviceId);
        if (snBluetoothDevice != null) {
            // The second argument is a hex string such as "0aff", which toBytes turns into the
            // bytes 0x0a and 0xff.
            byte[] bytes = toBytes(jsonArray.optString(1));
            //通过BleManager调用写方法，这个方法同样不会阻塞
            BleManager.getInstance().write(
                    snBluetoothDevice.mBleDevice,
                    UUID_SERVICE,
                    UUID_WRITE_CHARACTERISTIC,
                    bytes,
                    new BleWriteCallback() {
                        //成功回调方法，代表数据写入硬件成功
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // Write results are only logged; JS is never told whether the data
                            // arrived.
                            Log.i(TAG, "onWriteSuccess: ");
                        }
                        //失败回调方法，代表数据写入硬件失败
                        @Override
                        public void onWriteFailure(BleException exception) {
                            Log.i(TAG, "onWriteFailure: " + exception.getDescription());
                        }
                    });
        }
    }


    /**
     * receiveDeviceData callback(data)
     *
     * @param jsonArray
     */
    public void receiveDeviceData(IWebview pWebview, JSONArray jsonArray) {
        receiveDataWebview = pWebview;
        // Only stores the callback; notifications that arrive before this call are dropped by the
        // null check in enableNotify.
        receiveDataCallbackId = jsonArray.optString(0);
    }

    /**
     * deviceStateChange callback(deviceId,state)
     *
     * @param jsonArray
     */
    public void deviceStateChange(IWebview pWebview, JSONArray jsonArray) {
        deviceStateChangeWebview = pWebview;
        // Receives state 2 from connectToDevice's onDisConnected handler when a link drops
        // unexpectedly.
        deviceStateChangeCallbackId = jsonArray.optString(0);
    }

    /**
     * bluetoothStateChange
     *
     * @param jsonArray
     */
    public void bluetoothStateChange(IWebview pWebview, JSONArray jsonArray) {
        // The single receiver instance is registered with the application, so it outlives the
        // page's activity, and moves to the newest webview.
        if (bluetoothStateChangeWebview != null)
            bluetoothStateChangeWebview.getActivity().getApplicationContext().unregisterReceiver(stateChangeReceiver);
        bluetoothStateChangeWebview = pWebview;
        bluetoothStateChangeCallbackId = jsonArray.optString(0);

        // Only the adapter on/off broadcast is listened for.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        pWebview.getActivity().getApplicationContext().registerReceiver(stateChangeReceiver, filter);
    }

    /**
     * getPhoneBluetoothState return Boolean
     *
     * @return Boolean
     */
    public String getPhoneBluetoothState(IWebview pWebview, JSONArray jsonArray) {
        // Synchronous: the boolean goes back to JS as a wrapped return value, not through a
        // callback.
        return JSUtil.wrapJsVar(BleManager.getInstance().isBlueEnable());
    }


    /**
     * Subscribes to the read characteristic of a newly connected device; its callbacks finish the
     * pending connect request and then pass on incoming data.
     */
    private void enableNotify(final SNBluetoothDevice device) {
        BleManager.getInstance().notify(
                device.mBleDevice,
                UUID_SERVICE,
                UUID_READ_CHARACTERISTIC,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // The connect callback gets 0 only once notifications on the read
                        // characteristic are active. This means JS never sees "connected" while
                        // incoming data could still be missed. If enabling notify fails, it gets 1.
                        JSUtil.execCallback(connectWebview, connectCallbackId, 0, JSUtil.OK, false);
                        Log.i(TAG, "onNotifySuccess: ");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.i(TAG, "onNotifyFailure: ");
                        JSUtil.execCallback(connectWebview, connectCallbackId, 1, JSUtil.OK, false);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Each notification becomes lower-case hex, e.g. bytes 0x01 and 0xfe give
                        // "01fe", and is sent with the device id. keepCallback true lets the same
                        // JS callback fire for every packet.
                        String hex = bytesToHex(data);
                        for (byte aData : data) {
                            Log.i(TAG, "AAAA: " + aData);
                        }
                        Log.i(TAG, "onCharacteristicChanged: " + hex);
                        if (receiveDataWebview != null && receiveDataCallbackId != null) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put("deviceId", device.getDeviceId());
                                result.put("data", hex);
                                JSUtil.execCallback(receiveDataWebview, receiveDataCallbackId, result, JSUtil.OK, true);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    private SNBluetoothDevice getBluetoothDevice(String deviceId) {
        for (SNBluetoothDevice device : bleDeviceList) {
            // deviceId is never null here, because optString returns an empty string for a missing
            // argument; the first matching entry wins.
            if (deviceId.equals(device.getDeviceId())) {
                return device;
            }
        }
        return null;
    }

    private void checkBluetoothPermission() {
        // Runtime permission checks exist only from API 23 (M). On older versions permissions are
        // granted at install, so BleManager is initialised at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without coarse location, BleManager stays uninitialised until the user grants it.
            if (iWebview.getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AndroidUtil.requestPermissions(iWebview, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ENABLE_BT, new ActivityCompat.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        // Initialises only on grant; a denial leaves BleManager uninitialised and
                        // sends nothing to JS.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            initBluetooth();
                        }
                    }
                });
            } else {
                initBluetooth();
            }
        } else {
            initBluetooth();
        }
    }

    /**
     * 初始化蓝牙
     */
    private void initBluetooth() {
        // Uses the application rather than the activity. The settings below allow a single
        // connection at a time and give each operation 10 * 1000 = 10 000 ms.
        BleManager.getInstance().init(iWebview.getActivity().getApplication());
        //启用打印日志
        BleManager.getInstance()
                .enableLog(true)
                .setMaxConnectCount(1)
                .setOperateTimeout(10 * 1000);

        // When the adapter is off, it is switched on programmatically.
        if (!BleManager.getInstance().isBlueEnable()) {//获取蓝牙是否开启
            BleManager.getInstance().enableBluetooth();//打开蓝牙
        }
    }

    /**
     * 扫描所有连接蓝牙
     */
    private void fastBleScan() {
        BleManager bleManager = BleManager.getInstance();
        if (bleManager.getScanSate() == BleScanState.STATE_SCANNING) {//防止未停止扫描就开始下一个扫描
            bleManager.cancelScan();
        }
        // Scan results are limited to the names from setDeviceNames. A timeout of 0 keeps the scan
        // running until stopSearch or the next startSearch cancels it.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, deviceNames)
                .setScanTimeOut(0)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        startScanning();
    }

    /**
     * 开始搜索蓝牙设备
     */
    private void startScanning() {
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                Log.i(TAG, "onScanStarted!!!");
            }

            @Override
            public void onScanning(BleDevice result) {
                // Every hit is appended, and the whole accumulated deviceMsgs is resent with
                // keepCallback true. JS therefore receives the growing list, e.g. one device, then
                // two, not just the newest.
                SNBluetoothDevice bluetoothDevice = new SNBluetoothDevice(result, COMPANY_ID);
                bleDeviceList.add(bluetoothDevice);
                try {
                    JSONObject deviceObj = new JSONObject();
                    deviceObj.put("name", bluetoothDevice.getName());
                    deviceObj.put("deviceId", bluetoothDevice.getDeviceId());

                    deviceMsgs.put(deviceObj);
                    Log.i(TAG, "onScanning: " + deviceMsgs.toString());
                } catch (Exception e) {
                }
                JSUtil.execCallback(searchWebview, searchCallbackId, deviceMsgs, JSUtil.OK, true);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.i(TAG, "onScanFinished!!!");
            }
        });
    }

    /**
     * Lower-case hex digits indexed by nibble value 0 to 15.
     */
    private static final char[] HEX_CHAR = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String bytesToHex(byte[] buffer) {
        // Two characters per byte; an empty array gives an empty string.
        char[] buf = new char[buffer.length * 2];
        int i = 0;
        for (int b : buffer) {
            // Java bytes are signed, and adding 256 maps -128..-1 to 128..255. E.g. (byte)0xAF is
            // -81, which becomes 175; 175 / 16 = 10 gives 'a' and 175 % 16 = 15 gives 'f', so the
            // result is "af".
            if (b < 0)
                b = 256 + b;
            buf[i++] = HEX_CHAR[b / 16];
            buf[i++] = HEX_CHAR[b % 16];
        }
        return new String(buf);
    }

    public static byte[] toBytes(String data) {
        byte[] buffer;
        // Null, empty or whitespace-only input gives an empty array.
        if (data == null || data.trim().equals("")) {
            buffer = new byte[0];
        } else {
            // Reads two characters per byte, e.g. "0aff" has length 4, giving 4 / 2 = 2 bytes.
            buffer = new byte[data.length() / 2];
            for (int j = 0; j < data.length() / 2; j++) {
                String subStr = data.substring(2 * j, 2 * j + 2);
                // Each pair must be hex digits or parseInt throws NumberFormatException. "ff"
                // parses to 255, and the cast keeps the low 8 bits, storing -1.
                int value = Integer.parseInt(subStr, 16);
                buffer[j] = (byte) value;

            }
        }
        return buffer;
    }

}
