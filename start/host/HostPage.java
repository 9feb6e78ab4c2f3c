package host;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

/**
 * The host page of the web runtime: an activity whose IWebview receives the plug-ins' callbacks.
 * It keeps every callback and prints each one when printing is on.
 */
public class HostPage extends Activity implements IWebview {
    /**
     * One callback as the page's JavaScript receives it.
     */
    public static class Callback {
        public final String id;
        public final int status;
        public final String message;
        public final boolean keep;

        Callback(String id, int status, String message, boolean keep) {
            this.id = id;
            this.status = status;
            this.message = message;
            this.keep = keep;
        }

        @Override
        public String toString() {
            return "callback " + id + " status=" + status + " keep=" + keep + " message=" + message;
        }
    }

    public static boolean printing;
    private final List<Callback> callbacks = new ArrayList<>();

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onCallback(String callbackId, int status, String message, boolean keepCallback) {
        Callback callback = new Callback(callbackId, status, message, keepCallback);
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        if (printing) {
            System.out.println(callback);
        }
    }

    /**
     * The callbacks received so far for this id, oldest first.
     */
    public List<Callback> callbacks(String callbackId) {
        List<Callback> found = new ArrayList<>();
        synchronized (callbacks) {
            for (Callback callback : callbacks) {
                if (callback.id.equals(callbackId)) {
                    found.add(callback);
                }
            }
        }
        return found;
    }
}
