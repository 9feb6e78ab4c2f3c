package com.talvefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import io.dcloud.common.DHInterface.IWebview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Wi-Fi name, runtime permissions and the app's log file.
 */
public class AndroidUtil {
    /**
     * What Android gives as the SSID when there is no network or the app may not see its name.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    /**
     * The log file in the app's files directory.
     */
    private static final String LOG_FILE = "talvefen.log";

    /**
     * The name of the Wi-Fi network the phone is on, without the quotes Android puts around it;
     * empty when there is none or Android hides it.
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // A name Android can read as text comes in double quotes; one it cannot comes as hex.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String[] getDeniedPermission(IWebview webview, String[] permissions) {
        return getDeniedPermission(webview.getActivity(), permissions);
    }

    /**
     * Those of the permissions not yet granted, in the order given.
     */
    public static String[] getDeniedPermission(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    public static void requestPermissions(IWebview webview, String[] permissions, int requestCode,
            ActivityCompat.OnRequestPermissionsResultCallback callback) {
        requestPermissions(webview.getActivity(), permissions, requestCode, callback);
    }

    /**
     * Asks the system for the permissions through PermissionActivity, started from activity, and
     * hands the system's answer to callback on the main thread.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode,
            ActivityCompat.OnRequestPermissionsResultCallback callback) {
        Intent intent = PermissionActivity.newIntent(activity, permissions, requestCode, callback);
        activity.startActivity(intent);
    }

    /**
     * Appends the message with its time, one line a message, to the log file in the app's files
     * directory. A failed write is only logged.
     */
    public static void writeLog(Context context, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        File file = new File(context.getFilesDir(), LOG_FILE);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            Log.e("AndroidUtil", "cannot write " + file, e);
        }
    }
}
