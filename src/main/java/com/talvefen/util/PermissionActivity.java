package com.talvefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.dcloud.android.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A transparent screen that asks the system for permissions on behalf of AndroidUtil, hands the
 * answer to the callback it was started for, and finishes.
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_REQUEST_CODE = "requestCode";
    private static final String EXTRA_CALLBACK = "callback";
    /**
     * Callbacks waiting for an answer, by the key their intent carries.
     */
    private static final Map<Integer, ActivityCompat.OnRequestPermissionsResultCallback> callbacks = new HashMap<>();
    private static int nextKey;

    static Intent newIntent(Context context, String[] permissions, int requestCode,
            ActivityCompat.OnRequestPermissionsResultCallback callback) {
        int key;
        synchronized (callbacks) {
            key = nextKey++;
            callbacks.put(key, callback);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_CALLBACK, key);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated while the system asks gets that request's answer, so it asks only once.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            ActivityCompat.requestPermissions(this, intent.getStringArrayExtra(EXTRA_PERMISSIONS),
                    intent.getIntExtra(EXTRA_REQUEST_CODE, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ActivityCompat.OnRequestPermissionsResultCallback callback;
        synchronized (callbacks) {
            callback = callbacks.remove(getIntent().getIntExtra(EXTRA_CALLBACK, -1));
        }
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        finish();
    }
}
