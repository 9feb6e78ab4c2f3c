/*
 * Runnable that reports a failed ad load to the proxy's listener with code 0 and the given
 * message, and does nothing when no listener is set.
 */
package com.ak.torch.shell.loader;

final class LoadFailureNotifier implements Runnable {
    final NativeAdProxy owner;
    final int code;
    final String message;

    LoadFailureNotifier(NativeAdProxy owner, String message) {
        this.owner = owner;
        this.code = 0;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.owner.listener != null) {
            this.owner.listener.onAdLoadFailed(this.code, this.message);
        }
    }
}
