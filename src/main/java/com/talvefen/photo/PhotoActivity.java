package com.talvefen.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zendevo.camera.WebviewEvent;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lets the user pick a photo with the system's picker and answers the page's callback (the extra
 * callbackId) with the photo's content URI, or with an error when the pick is cancelled. The page
 * arrives as the sticky WebviewEvent posted before this screen starts.
 */
public class PhotoActivity extends Activity {
    private static final int REQUEST_PICK = 1;
    private IWebview webview;
    private String callbackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackId = getIntent().getStringExtra("callbackId");
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_PICK);
        }
    }

    /**
     * Removing the sticky event keeps a later pick from answering this page.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWebview(WebviewEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        webview = event.webview;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            Uri photo = data == null ? null : data.getData();
            if (webview != null) {
                if (resultCode == RESULT_OK && photo != null) {
                    JSUtil.execCallback(webview, callbackId, photo.toString(), JSUtil.OK, false);
                } else {
                    JSUtil.execCallback(webview, callbackId, "cancel", JSUtil.ERROR, false);
                }
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
