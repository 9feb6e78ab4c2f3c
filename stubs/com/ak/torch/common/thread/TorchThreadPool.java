// Stand-in for the ad SDK's worker pool, which no registry serves.
package com.ak.torch.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background tasks on one worker thread, in the order they are given.
 */
public class TorchThreadPool {
    private static final TorchThreadPool INSTANCE = new TorchThreadPool();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "torch-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static TorchThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        worker.execute(task);
    }
}
