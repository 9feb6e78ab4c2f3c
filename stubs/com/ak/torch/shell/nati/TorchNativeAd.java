// Stand-in for the ad SDK's native ad, which no registry serves.
package com.ak.torch.shell.nati;

/**
 * One native ad. The stand-in kernel fills no ads, so none is ever made.
 */
public interface TorchNativeAd {
}
