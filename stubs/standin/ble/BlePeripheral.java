// Stands in for the BLE peripheral the app talks to (a device), made of Robolectric's Bluetooth shadows.
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

/**
 * One BLE peripheral in range of the phone: every scan finds it, it accepts GATT connections,
 * offers service fff0 with characteristic fff1 to write and fff4 to notify, and answers each
 * write on fff1 with a notification of the same bytes on fff4 (once the phone has turned
 * notifications on through fff4's client configuration descriptor). Its name and MAC come from
 * the system properties ble.name and ble.mac, or are given.
 */
public class BlePeripheral {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The status of a link lost because the peripheral stopped answering (GATT_CONN_TIMEOUT).
     */
    private static final int CONNECTION_TIMEOUT = 8;

    public final String name;
    public final String mac;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final List<Link> links = new ArrayList<>();
    private final List<byte[]> written = new ArrayList<>();
    private final Handler air = new Handler(Looper.getMainLooper());

    /**
     * The peripheral named by ble.name (default Talvefen-BLE) with the MAC ble.mac (default
     * C4:7F:51:0A:3B:6E).
     */
    public static BlePeripheral inRange(Context context) {
        return new BlePeripheral(context, System.getProperty("ble.name", "Talvefen-BLE"),
                System.getProperty("ble.mac", "C4:7F:51:0A:3B:6E"));
    }

    public BlePeripheral(Context context, String name, String mac) {
        this.name = name;
        this.mac = mac;
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyCharacteristic);

        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
    }

    /**
     * Everything written to fff1 so far, one array a write.
     */
    public List<byte[]> written() {
        return new ArrayList<>(written);
    }

    /**
     * Drops every link without warning, as a peripheral that goes out of range or loses power:
     * the phone sees each one end with status 8 (connection time-out).
     */
    public void dropLinks() {
        for (Link link : new ArrayList<>(links)) {
            link.onConnectionStateChange(link.gatt, CONNECTION_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * The phone has called connectGatt: the peripheral comes between the GATT and the phone's
     * callback, offers its service and answers the connection over the air (after connectGatt
     * has returned).
     */
    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback()));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        air.post(() -> shadow.notifyConnection(mac));
    }

    /**
     * One GATT link as the peripheral sees it; passes every event on to the phone's callback.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone) {
            this.gatt = gatt;
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                links.add(this);
            } else {
                links.remove(this);
                notifying = false;
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] bytes = characteristic.getValue();
            if (WRITE.equals(characteristic.getUuid())) {
                written.add(bytes);
                air.post(() -> {
                    if (notifying && links.contains(this)) {
                        notifyCharacteristic.setValue(bytes);
                        phone.onCharacteristicChanged(gatt, notifyCharacteristic, bytes);
                    }
                });
            }
            phone.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
