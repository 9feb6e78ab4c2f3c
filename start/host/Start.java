package host;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvefen.util.PermissionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ble.BlePeripheral;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the plug-ins the way the app's web runtime does, under Robolectric (the Android
 * host), with the stand-ins of stubs/. Run with
 * mvn -q test -Dtest=Start -Dcalls='FEATURE.ACTION [json args] FEATURE.ACTION [json args] ...'
 * and, for the phone's side: -Dwifi=NAME (the Wi-Fi network it is on), -Dpermissions=denied (the
 * user answers no; yes by default), -Dpermissions=asked (none held yet; the user answers yes), -Dble=on (the BLE peripheral stand-in in range, ble.name and
 * ble.mac), -Dcamera.settings=FILE (the camera stand-in), -Dphoto=cancel (the user cancels the
 * photo picker), -Dwait=SECONDS (how long to wait for late callbacks, 3 by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final boolean granted = !"denied".equals(System.getProperty("permissions"));
    private PluginHost host;
    private int screens;
    private int logged;
    private int bluetoothState;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String wifi = System.getProperty("wifi");
        if (wifi != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(wifi);
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (granted && !"asked".equals(System.getProperty("permissions"))) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        if ("on".equals(System.getProperty("ble"))) {
            BlePeripheral peripheral = BlePeripheral.inRange(app);
            System.out.println("BLE peripheral in range: " + peripheral.name + " " + peripheral.mac);
        }
        HostPage.printing = true;
        host = new PluginHost();
        logged = ShadowLog.getLogs().size();
        bluetoothState = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getState();

        String calls = System.getProperty("calls", "").trim();
        while (!calls.isEmpty()) {
            int open = calls.indexOf('[');
            int close = endOfArray(calls, open);
            String[] name = calls.substring(0, open).trim().split("\\.");
            JSONArray args = new JSONArray(calls.substring(open, close));
            calls = calls.substring(close).trim();
            System.out.println("> " + name[0] + "." + name[1] + " " + args);
            String result = host.call(name[0], name[1], args);
            if (result != null) {
                System.out.println("returned " + result);
            }
            // as a page would, the next call comes a moment later
            runFor(500);
        }
        runFor(1000L * Integer.parseInt(System.getProperty("wait", "3")));
        File[] files = app.getFilesDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            System.out.println("the app's file " + file.getName() + ":");
            for (String line : Files.readAllLines(file.toPath())) {
                System.out.println("  " + line);
            }
        }
    }

    /**
     * Runs the main looper for a while, launching what is started meanwhile.
     */
    private void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            launchStarted();
            broadcastBluetoothState();
            printLog();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Android tells apps when the Bluetooth adapter turns on or off; Robolectric does not, so the
     * start does it for the phone.
     */
    private void broadcastBluetoothState() {
        Application app = RuntimeEnvironment.getApplication();
        int state = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getState();
        if (state != bluetoothState) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, bluetoothState)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
            bluetoothState = state;
        }
    }

    /**
     * Prints what the app wrote to Android's log since the last time (not the host's own lines).
     */
    private void printLog() {
        List<ShadowLog.LogItem> log = ShadowLog.getLogs();
        for (; logged < log.size(); logged++) {
            ShadowLog.LogItem item = log.get(logged);
            if (!item.tag.equals("LifecycleMonitor")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
    }

    /**
     * The index after the JSON array that starts at open.
     */
    private static int endOfArray(String text, int open) {
        int depth = 0;
        boolean quoted = false;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == '[') {
                depth++;
            } else if (c == ']' && --depth == 0) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("unclosed [ in " + text);
    }

    /**
     * Launches each activity the app was asked to start: answers permission requests as the user
     * would, shows the others, prints what they show and writes a PNG of the screen.
     */
    private void launchStarted() throws Exception {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = host.nextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        for (Intent intent : started) {
            if (intent.getComponent() == null) {
                // the photo picker is answered by answerPicker
                if (!Intent.ACTION_PICK.equals(intent.getAction())) {
                    System.out.println("started " + intent);
                }
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            if (activity instanceof PermissionActivity) {
                answerPermissions(activity);
                continue;
            }
            System.out.println("opened " + type.getSimpleName());
            answerPicker(activity);
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            show(activity);
        }
    }

    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        System.out.println("the user answers " + (granted ? "yes" : "no") + " to " + Arrays.toString(request.requestedPermissions));
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A photo picker the activity opened gets the user's answer: a photo of the phone's, or a
     * cancel with -Dphoto=cancel.
     */
    private void answerPicker(Activity activity) throws Exception {
        ShadowActivity.IntentForResult picker;
        do {
            picker = shadowOf(activity).getNextStartedActivityForResult();
            if (picker == null) {
                return;
            }
        } while (!Intent.ACTION_PICK.equals(picker.intent.getAction()));
        if ("cancel".equals(System.getProperty("photo"))) {
            System.out.println("the user cancels " + picker.intent);
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        File photo = new File(activity.getExternalFilesDir(null), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 140, 220));
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(photo);
        System.out.println("the user picks " + uri + " in " + picker.intent);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Prints the visible texts and controls of the activity's screen and writes it to a PNG.
     */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        if (root.getWidth() == 0 || activity.isFinishing()) {
            return;
        }
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/start/" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen written to " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.isClickable()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isEnabled() ? " enabled" : " disabled"));
        } else if (!text.isEmpty() && !text.equals(" \"\"")) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
