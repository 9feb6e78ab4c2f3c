// Stand-in for the ad SDK's kernel (an ad service), which no registry serves.
package com.ak.torch.shell.kernel;

import android.content.Context;

import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * The ad service. It makes loaders for ad spaces and answers each load they send; it has no ads
 * to give, so every answer is a failure with NO_AD. It keeps the last load request it got.
 */
public class Kernel {
    public static final int NO_AD = 20001;
    public static final String NO_AD_MESSAGE = "no ad";

    /**
     * One load as the kernel received it: the loader's spaces and settings at the time of the
     * load, and the error code passed to loadAds(int) (null for loadAds()).
     */
    public static class Request {
        public final List<JSONObject> spaces;
        public final HashMap<String, String> extras;
        public final HashSet<String> keyWords;
        public final HashSet<String> recomTagIds;
        public final String recomAppKey;
        public final String recomAppValue;
        public final Integer errorCode;

        public Request(List<JSONObject> spaces, HashMap<String, String> extras, HashSet<String> keyWords,
                HashSet<String> recomTagIds, String recomAppKey, String recomAppValue, Integer errorCode) {
            this.spaces = spaces;
            this.extras = extras;
            this.keyWords = keyWords;
            this.recomTagIds = recomTagIds;
            this.recomAppKey = recomAppKey;
            this.recomAppValue = recomAppValue;
            this.errorCode = errorCode;
        }
    }

    private volatile Request lastRequest;

    Kernel() {
    }

    /**
     * A loader for the given spaces (the JSON of each TorchAdSpace), reporting to listener.
     */
    @SuppressWarnings("unchecked")
    public <T extends TorchNativeAdLoader> T createNativeAdLoader(Context context,
            TorchAdLoaderListener<? extends TorchNativeAd> listener, List<JSONObject> spaces) {
        return (T) new TorchNativeAdLoader(this, listener, spaces);
    }

    /**
     * Takes a loader's request and answers it on the main thread: no ad. A loader without a
     * listener gets no answer.
     */
    public void load(Request request, final TorchAdLoaderListener<? extends TorchNativeAd> listener) {
        lastRequest = request;
        DefaultExecutorManager.getInstance().forMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(NO_AD, NO_AD_MESSAGE);
                }
            }
        });
    }

    /**
     * The last load request received, or null before the first.
     */
    public Request getLastRequest() {
        return lastRequest;
    }
}
