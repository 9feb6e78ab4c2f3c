// Stand-in for the ad SDK's kernel manager, which no registry serves.
package com.ak.torch.shell.kernel;

import android.content.Context;

/**
 * Connects the app to the ad kernel. There is one kernel; without a context there is no
 * connection.
 */
public class KernelManager {
    private static final KernelManager INSTANCE = new KernelManager();
    private final Kernel kernel = new Kernel();

    public static KernelManager getInstance() {
        return INSTANCE;
    }

    /**
     * The kernel, or null when context is null.
     */
    public Kernel getKernel(Context context) {
        if (context == null) {
            return null;
        }
        return kernel;
    }
}
