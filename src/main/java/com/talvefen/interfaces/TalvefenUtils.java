/*
 * Offers small device utilities to a DCloud webview: reading the Wi-Fi SSID, starting
 * PhotoActivity to select photos, passing JS log lines to Android's log and AndroidUtil.writeLog,
 * and asking for camera or audio recording permission. The permission paths share one pattern.
 * AndroidUtil.getDeniedPermission finds what is missing, and AndroidUtil.requestPermissions asks
 * for it under a request code for each feature. The result handler then reports the first denied
 * permission name as an error or carries on.
 */
package com.talvefen.interfaces;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dcloud.android.annotation.NonNull;
import com.zendevo.camera.WebviewEvent;
import com.talvefen.photo.PhotoActivity;
import com.talvefen.util.AndroidUtil;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class TalvefenUtils extends StandardFeature {
    /**
     * Request codes differ for each feature: 123 Wi-Fi, 124 camera, 125 recording.
     */
    private static final int REQUEST_CAMERA = 124;
    private static final int REQUEST_RECORD = 125;
    /**
     * Puts a backslash before each single quote, e.g. Bob's becomes Bob\'s, so a quote cannot
     * close a single-quoted JavaScript string. Null or empty text is returned unchanged.
     */
    private static String cleanString(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.replaceAll("'", "\\\\'");
        }
        return text;
    }

    private static final int REQUEST_WIFI = 123;
    /**
     * 获取SSID
     */
    public void getSSID(final IWebview pWebview, JSONArray array) {
        final String callBackId = array.optString(0);
        String ssid = AndroidUtil.getWifiName(getDPluginContext());
        // A readable SSID is returned at once, without touching permissions.
        if (!TextUtils.isEmpty(ssid)) {
            JSUtil.execCallback(pWebview, callBackId, cleanString(ssid), JSUtil.OK, false);
            return;
        }
        // Only when no SSID could be read is fine location checked and, if missing, requested
        // before a second read.
        String[] permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
        String[] failPermissions = AndroidUtil.getDeniedPermission(pWebview, permissions);
        if (failPermissions.length > 0) {
            AndroidUtil.requestPermissions(pWebview, failPermissions, REQUEST_WIFI, new ActivityCompat.OnRequestPermissionsResultCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    // Reports the first denied permission name as an error and stops; when all are
                    // granted, the SSID is read again.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            JSUtil.execCallback(pWebview, callBackId, permissions[i], JSUtil.ERROR, false);
                            return;
                        }
                    }
                    String ssid = AndroidUtil.getWifiName(getDPluginContext());
                    JSUtil.execCallback(pWebview, callBackId, cleanString(ssid), JSUtil.OK, false);
                }
            });
        } else {
            // The permission is already held, so the empty or null SSID read above is returned as
            // is.
            JSUtil.execCallback(pWebview, callBackId, cleanString(ssid), JSUtil.OK, false);
        }
    }

    public void photoSelect(IWebview pWebview, JSONArray array) {
        // A sticky event stays in EventBus after posting, so a subscriber that registers after the
        // activity starts can still read the webview.
        EventBus.getDefault().postSticky(new WebviewEvent(pWebview));
        Intent intent = new Intent(pWebview.getContext(), PhotoActivity.class);
        // The JS callback id travels with the intent under the key "callbackId".
        intent.putExtra("callbackId", array.optString(0));
        pWebview.getActivity().startActivity(intent);
    }

    /**
     * 获取SSID
     */
    public String PluginGetSSID(IWebview pWebview, JSONArray array) {
        // Synchronous: the SSID is returned as read, with no permission request and no quote
        // escaping.
        String ssid = AndroidUtil.getWifiName(getDPluginContext());
        return JSUtil.wrapJsVar(ssid);
    }

    /**
     * All log bridges use an empty tag, and the text is the first argument.
     */
    public void PluginLogInfo(IWebview pWebview, JSONArray array) {
        String log = array.optString(0);
        Log.i("", log);
    }

    public void PluginLogDebug(IWebview pWebview, JSONArray array) {
        String log = array.optString(0);
        Log.d("", log);
    }

    public void PluginLogError(IWebview pWebview, JSONArray array) {
        String log = array.optString(0);
        Log.e("", log);
    }

    public void PluginLogWrite(IWebview pWebview, JSONArray array) {
        String log = array.optString(0);
        Log.d("", log);
        // Besides logcat, the same line is passed to AndroidUtil.writeLog with the plugin context.
        AndroidUtil.writeLog(getDPluginContext(), log);
    }

    public void requestCameraPermissions(final IWebview pWebview, JSONArray array) {
        final String callbackId = array.optString(0);
        String[] permissions = new String[]{android.Manifest.permission.CAMERA};
        String[] failPermissions = AndroidUtil.getDeniedPermission(pWebview, permissions);
        if (failPermissions.length > 0) {
            AndroidUtil.requestPermissions(pWebview, failPermissions, REQUEST_CAMERA, new ActivityCompat.OnRequestPermissionsResultCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            JSUtil.execCallback(pWebview, callbackId, permissions[i], JSUtil.ERROR, false);
                            return;
                        }
                    }
                    // An empty string with OK means every requested permission was granted.
                    JSUtil.execCallback(pWebview, callbackId, "", JSUtil.OK, false);
                }
            });
        } else {
            JSUtil.execCallback(pWebview, callbackId, "", JSUtil.OK, false);
        }
    }

    /**
     * Static, with no JS callback: it only triggers the system prompt when RECORD_AUDIO is
     * missing, and does nothing when it is already granted.
     */
    public static void requestRecordPermissions(final IWebview pWebview) {
        String[] permissions = new String[]{android.Manifest.permission.RECORD_AUDIO};
        String[] failPermissions = AndroidUtil.getDeniedPermission(pWebview, permissions);
        if (failPermissions.length > 0) {
            AndroidUtil.requestPermissions(pWebview, failPermissions, REQUEST_RECORD, new ActivityCompat.OnRequestPermissionsResultCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                }
            });
        }
    }
}
