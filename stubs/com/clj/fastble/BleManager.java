// The project's replacement for the FastBle library (com.clj.fastble), which no registry serves.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for BLE devices, connects to them, writes to and gets notifications from their
 * characteristics, all on Android's own BLE API. Every callback reaches the caller on the main
 * thread.
 */
public class BleManager {
    private static final String TAG = "FastBle";
    /**
     * The client characteristic configuration descriptor: writing ENABLE_NOTIFICATION_VALUE to it
     * asks the device to notify.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The most one write carries: the default ATT MTU of 23 bytes less its 3-byte header.
     */
    private static final int PACKET_SIZE = 20;

    private static final BleManager instance = new BleManager();

    private Application application;
    private BluetoothAdapter adapter;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean log;
    private int maxConnectCount = 7;
    private long operateTimeout = 5000;

    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private ScanCallback scan;
    private BleScanCallback scanCallback;
    private final List<BleDevice> found = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    /**
     * Connected devices by MAC, oldest first.
     */
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return instance;
    }

    /**
     * Binds to the application's Bluetooth adapter. Later calls with the same application change
     * nothing; another application (a new process) starts afresh.
     */
    public void init(Application app) {
        if (app == application) {
            return;
        }
        application = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        scanState = BleScanState.STATE_IDLE;
        connections.clear();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /**
     * How many devices may be connected at once; connecting one more disconnects the oldest.
     */
    public BleManager setMaxConnectCount(int count) {
        maxConnectCount = count;
        return this;
    }

    /**
     * Milliseconds a write or the turning on of notifications may take before it fails.
     */
    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /**
     * Scans until cancelScan or the rule's time-out, reporting each new device whose name passes
     * the rule once.
     */
    public void scan(final BleScanCallback callback) {
        final BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanState == BleScanState.STATE_SCANNING || scanner == null) {
            main.post(() -> callback.onScanStarted(false));
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = callback;
        found.clear();
        scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getDevice().getName();
                if (scanState != BleScanState.STATE_SCANNING || !scanRule.matches(name)) {
                    return;
                }
                for (BleDevice device : found) {
                    if (device.getMac().equals(result.getDevice().getAddress())) {
                        return;
                    }
                }
                final BleDevice device = new BleDevice(result.getDevice());
                found.add(device);
                log("found " + name + " " + device.getMac());
                main.post(() -> callback.onScanning(device));
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed: " + errorCode);
                finishScan();
            }
        };
        main.post(() -> callback.onScanStarted(true));
        scanner.startScan(scan);
        if (scanRule.getScanTimeOut() > 0) {
            main.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        }
    }

    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        // With the adapter off there is no scanner, and no scan left to stop.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scan);
        }
        finishScan();
    }

    private void finishScan() {
        main.removeCallbacks(scanTimeout);
        scanState = BleScanState.STATE_IDLE;
        final BleScanCallback callback = scanCallback;
        final List<BleDevice> result = new ArrayList<>(found);
        log("scan finished");
        main.post(() -> callback.onScanFinished(result));
    }

    public boolean isConnected(BleDevice bleDevice) {
        return connections.containsKey(bleDevice.getMac());
    }

    /**
     * Connects, then discovers the device's services; success is reported once they are known.
     */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        // Unlike FastBle, whose connect returns the BluetoothGatt and reports onConnectFail at
        // once when Bluetooth is off, this stub returns nothing and calls connectGatt whatever the
        // adapter's state.
        main.post(callback::onStartConnect);
        Connection connection = new Connection(bleDevice, callback);
        connection.gatt = bleDevice.getDevice().connectGatt(application, false, connection);
    }

    /**
     * Ends the link to a connected device; its onDisConnected reports isActiveDisConnected true.
     */
    public void disconnect(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.requested = true;
            connection.gatt.disconnect();
        }
    }

    /**
     * Writes the data to the characteristic in packets of at most 20 bytes, one after another.
     */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, final BleWriteCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuid_service, uuid_write);
        if (characteristic == null) {
            main.post(() -> callback.onWriteFailure(new BleException("not connected, or no characteristic " + uuid_write)));
            return;
        }
        // A null data array throws a NullPointerException in the loop below, where FastBle reports
        // onWriteFailure to the callback instead.
        List<byte[]> packets = new ArrayList<>();
        int from = 0;
        do {
            packets.add(Arrays.copyOfRange(data, from, Math.min(data.length, from + PACKET_SIZE)));
            from += PACKET_SIZE;
        } while (from < data.length);
        new Write(connection, characteristic, packets, callback).next();
    }

    /**
     * Turns notifications of the characteristic on: locally, then on the device through its
     * client configuration descriptor.
     */
    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, final BleNotifyCallback callback) {
        final Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuid_service, uuid_notify);
        if (characteristic == null) {
            main.post(() -> callback.onNotifyFailure(new BleException("not connected, or no characteristic " + uuid_notify)));
            return;
        }
        final UUID uuid = characteristic.getUuid();
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            main.post(() -> callback.onNotifyFailure(new BleException("notifications of " + uuid + " cannot be turned on")));
            return;
        }
        connection.notifies.put(uuid, callback);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifies.remove(uuid);
            main.post(() -> callback.onNotifyFailure(new BleException("writing the configuration of " + uuid + " failed")));
            return;
        }
        Runnable timeout = () -> {
            connection.notifyTimeouts.remove(uuid);
            connection.notifies.remove(uuid);
            callback.onNotifyFailure(new BleException("turning on notifications of " + uuid + " timed out"));
        };
        connection.notifyTimeouts.put(uuid, timeout);
        main.postDelayed(timeout, operateTimeout);
    }

    private void log(String message) {
        if (log) {
            Log.i(TAG, message);
        }
    }

    /**
     * One GATT link. Android calls it on a binder thread; it goes on on the main thread.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean requested;
        final Map<UUID, Write> writes = new HashMap<>();
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final Map<UUID, Runnable> notifyTimeouts = new HashMap<>();

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            main.post(() -> {
                log(device.getMac() + " state " + newState + " status " + status);
                if (newState == BluetoothProfile.STATE_CONNECTED && !connected) {
                    if (!g.discoverServices()) {
                        fail(g, "service discovery did not start");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (!connected) {
                        fail(g, "connection failed, status " + status);
                        return;
                    }
                    connected = false;
                    connections.remove(device.getMac());
                    // An operation still waiting for its answer fails by its time-out.
                    g.close();
                    callback.onDisConnected(requested, device, g, status);
                }
            });
        }

        private void fail(BluetoothGatt g, String description) {
            g.close();
            callback.onConnectFail(device, new BleException(description));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            main.post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(g, "service discovery failed, status " + status);
                    return;
                }
                connected = true;
                connections.put(device.getMac(), this);
                if (connections.size() > maxConnectCount) {
                    disconnect(connections.values().iterator().next().device);
                }
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            main.post(() -> {
                Write write = writes.get(characteristic.getUuid());
                if (write != null) {
                    write.written(status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            main.post(() -> {
                Runnable timeout = notifyTimeouts.remove(uuid);
                if (timeout == null) {
                    return;
                }
                main.removeCallbacks(timeout);
                BleNotifyCallback notify = notifies.get(uuid);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notify.onNotifySuccess();
                } else {
                    notifies.remove(uuid);
                    notify.onNotifyFailure(new BleException("writing the configuration of " + uuid + " failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue();
            main.post(() -> {
                BleNotifyCallback notify = notifies.get(uuid);
                if (notify != null) {
                    notify.onCharacteristicChanged(value);
                }
            });
        }
    }

    /**
     * A write in progress: its packets, the next one to send, and its time-out (run as this
     * runnable).
     */
    private class Write implements Runnable {
        final Connection connection;
        final BluetoothGattCharacteristic characteristic;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        int sent;

        Write(Connection connection, BluetoothGattCharacteristic characteristic, List<byte[]> packets, BleWriteCallback callback) {
            this.connection = connection;
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }

        void next() {
            characteristic.setValue(packets.get(sent));
            if (connection.gatt.writeCharacteristic(characteristic)) {
                connection.writes.put(characteristic.getUuid(), this);
                main.postDelayed(this, operateTimeout);
            } else {
                fail("writing packet " + (sent + 1) + " failed to start");
            }
        }

        void written(int status) {
            main.removeCallbacks(this);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail("writing packet " + (sent + 1) + " failed, status " + status);
                return;
            }
            sent++;
            if (sent == packets.size()) {
                connection.writes.remove(characteristic.getUuid(), this);
            }
            callback.onWriteSuccess(sent, packets.size(), packets.get(sent - 1));
            if (sent < packets.size()) {
                next();
            }
        }

        @Override
        public void run() {
            fail("writing packet " + (sent + 1) + " timed out");
        }

        private void fail(final String description) {
            connection.writes.remove(characteristic.getUuid(), this);
            main.post(() -> callback.onWriteFailure(new BleException(description)));
        }
    }
}
