// Stand-in for the web runtime's page (HTML5+ webview), which no registry serves.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

/**
 * A page of the web runtime as the plug-ins see it: the activity that shows it, and the one way
 * the runtime hands a plug-in's answer to the page's JavaScript callback.
 */
public interface IWebview {
    Activity getActivity();

    Context getContext();

    /**
     * Called by JSUtil.execCallback: message is the answer as JavaScript reads it (a string's
     * text, a number, or JSON text), keepCallback keeps the callback for later answers.
     */
    void onCallback(String callbackId, int status, String message, boolean keepCallback);
}
