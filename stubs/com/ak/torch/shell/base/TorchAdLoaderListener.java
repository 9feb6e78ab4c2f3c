// Stand-in for the ad SDK's load listener, which no registry serves.
package com.ak.torch.shell.base;

import com.ak.torch.shell.nati.TorchNativeAd;

/**
 * Told on the main thread how a load of ads of type T ended.
 */
public interface TorchAdLoaderListener<T extends TorchNativeAd> {
    void onAdLoadFailed(int code, String message);
}
