// Stand-in for the ad SDK's executor manager, which no registry serves.
package com.ak.threadpool;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands tasks to the main thread.
 */
public class DefaultExecutorManager {
    private static final DefaultExecutorManager INSTANCE = new DefaultExecutorManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DefaultExecutorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task on the main thread, after what the main looper already holds.
     */
    public void forMain(Runnable task) {
        mainHandler.post(task);
    }
}
