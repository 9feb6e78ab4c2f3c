/*
 * Drives the TalvefenUtils plug-in through PluginHost: Wi-Fi name queries, camera and location
 * permission requests, photo picking and log writes. Actions that need the user start an activity.
 * answer and pick build that activity from the intent the host recorded, finish it as the user
 * would, and check that exactly one callback came. Shadow Wi-Fi info and shadow permissions set
 * what the plug-in sees.
 */
package com.talvefen.interfaces;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talvefen.photo.PhotoActivity;
import com.talvefen.util.PermissionActivity;

import host.HostPage.Callback;
import host.PluginHost;

import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TalvefenUtilsTest {
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        host = new PluginHost();
    }

    private String call(String action, String callbackId) throws Exception {
        // Passes callbackId as the only argument; for PluginLogWrite the same slot carries the
        // text to log.
        return host.call("TalvefenUtils", action, new JSONArray().put(callbackId));
    }

    private static void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        Context app = RuntimeEnvironment.getApplication();
        // Sets the connection info that the shadow WifiManager returns, so the plug-in sees this
        // SSID.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Answers the permission request the plug-in started as the user would; gives the one
     * callback that came for callbackId.
     */
    private Callback answer(String callbackId, boolean grant) throws Exception {
        Intent intent = host.nextStartedActivity();
        // The plug-in must have started PermissionActivity rather than answering at once.
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // The system's permission screen that the activity started.
        host.nextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Left all zeros when granting, which equals PERMISSION_GRANTED, and filled with
        // PERMISSION_DENIED otherwise.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // The shadow's permission state is changed as well, so any check the plug-in makes
            // after the result agrees with it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // No answer may come while the permission screen is up; it comes only after the result
        // below.
        assertTrue(host.page.callbacks(callbackId).isEmpty());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The activity must close itself once it has the result.
        assertTrue(activity.isFinishing());
        return only(callbackId);
    }

    private Callback only(String callbackId) throws InterruptedException {
        List<Callback> callbacks = host.await(callbackId, 5000);
        // Exactly one callback is expected, so a doubled answer fails the test.
        assertEquals(1, callbacks.size());
        return callbacks.get(0);
    }

    private static void assertAnswer(int status, String message, Callback callback) {
        // Status and message are compared as one string, so a failure shows both.
        assertEquals(status + " " + message, callback.status + " " + callback.message);
    }

    @Test
    public void getSsidAnswersAKnownNameAtOnceAndPluginGetSsidSynchronously() throws Exception {
        connectTo("Tom's");
        call("getSSID", "ssid");
        // With a visible SSID no permission screen is started.
        assertNull(host.nextStartedActivity());
        // The asynchronous answer escapes the quote, so the name arrives as Tom\'s, while the
        // synchronous action returns the name in double quotes.
        assertAnswer(JSUtil.OK, "Tom\\'s", only("ssid"));
        assertEquals("\"Tom's\"", call("PluginGetSSID", "sync"));
    }

    @Test
    public void getSsidAsksForLocationWhenTheNameIsHiddenAndAnswersAfterTheAnswer() throws Exception {
        // With no SSID set, the synchronous action returns an empty quoted name.
        assertEquals("\"\"", call("PluginGetSSID", "sync"));
        call("getSSID", "denied");
        // A denied request answers ERROR, with the missing permission's name as the message.
        assertAnswer(JSUtil.ERROR, Manifest.permission.ACCESS_FINE_LOCATION, answer("denied", false));

        call("getSSID", "granted");
        // Android shows the name once location is granted.
        connectTo("Home");
        assertAnswer(JSUtil.OK, "Home", answer("granted", true));
    }

    @Test
    public void requestCameraPermissionsAnswersEmptyWhenGrantedAndThePermissionWhenDenied() throws Exception {
        call("requestCameraPermissions", "denied");
        assertAnswer(JSUtil.ERROR, Manifest.permission.CAMERA, answer("denied", false));
        call("requestCameraPermissions", "granted");
        assertAnswer(JSUtil.OK, "", answer("granted", true));
        call("requestCameraPermissions", "held");
        // The permission is already held, so the answer comes at once with no permission screen;
        // that is why only is used instead of answer.
        assertAnswer(JSUtil.OK, "", only("held"));
    }

    private Callback pick(String callbackId, int result, Intent data) throws Exception {
        call("photoSelect", callbackId);
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class,
                host.nextStartedActivity()).setup();
        PhotoActivity activity = controller.get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Feeds the result straight to the activity, as if the picker had returned.
        shadowOf(activity).receiveResult(picker.intent, result, data);
        assertTrue(activity.isFinishing());
        // Destroys this activity so that the next pick builds a fresh one.
        controller.pause().stop().destroy();
        return only(callbackId);
    }

    @Test
    public void photoSelectAnswersWithThePickedPhotoOrAnErrorOnCancel() throws Exception {
        String photo = "content://media/external/images/media/7";
        assertAnswer(JSUtil.OK, photo, pick("picked", Activity.RESULT_OK, new Intent().setData(Uri.parse(photo))));
        // A cancel with no data answers ERROR.
        assertEquals(JSUtil.ERROR, pick("cancelled", Activity.RESULT_CANCELED, null).status);
    }

    @Test
    public void pluginLogWriteAppendsTheLineToTheLogFile() throws Exception {
        call("PluginLogWrite", "door opened");
        call("PluginLogWrite", "door closed");
        // Each call appends one line to talvefen.log in the page's files directory.
        List<String> lines = Files.readAllLines(new File(host.page.getFilesDir(), "talvefen.log").toPath());
        assertEquals(2, lines.size());
        // Each line starts with a date and a time to the millisecond, then a space and the text.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} door opened"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" door closed"));
    }
}
