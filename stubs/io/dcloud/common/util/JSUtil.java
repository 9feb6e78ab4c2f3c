// Stand-in for the web runtime's callback helper, which no registry serves.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands a plug-in's answer to its page and turns Java values into JavaScript literals.
 */
public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        webview.onCallback(callbackId, status, message, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, int message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, String.valueOf(message), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, message.toString(), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, message.toString(), status, keepCallback);
    }

    /**
     * A JavaScript string literal: "a\"b" for a"b.
     */
    public static String wrapJsVar(String value) {
        return JSONObject.quote(value);
    }

    public static String wrapJsVar(boolean value) {
        return String.valueOf(value);
    }
}
