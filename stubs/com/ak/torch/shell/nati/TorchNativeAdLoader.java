// Stand-in for the ad SDK's native ad loader, which no registry serves.
package com.ak.torch.shell.nati;

import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.kernel.Kernel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads native ads for its spaces from the kernel. The settings made on it travel with each load;
 * once destroyed it drops them and loads nothing more.
 */
public class TorchNativeAdLoader {
    private final Kernel kernel;
    private final TorchAdLoaderListener<? extends TorchNativeAd> listener;
    private final List<JSONObject> spaces;
    private HashMap<String, String> extras;
    private HashSet<String> keyWords;
    private HashSet<String> recomTagIds;
    private String recomAppKey;
    private String recomAppValue;
    private boolean destroyed;

    public TorchNativeAdLoader(Kernel kernel, TorchAdLoaderListener<? extends TorchNativeAd> listener,
            List<JSONObject> spaces) {
        this.kernel = kernel;
        this.listener = listener;
        this.spaces = spaces;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setKeyWords(HashSet<String> keyWords) {
        this.keyWords = keyWords;
    }

    public void setRecomTagIds(HashSet<String> recomTagIds) {
        this.recomTagIds = recomTagIds;
    }

    public void setRecomApp(String key, String value) {
        this.recomAppKey = key;
        this.recomAppValue = value;
    }

    public void loadAds() {
        load(null);
    }

    public void loadAds(int errorCode) {
        load(errorCode);
    }

    private void load(Integer errorCode) {
        if (!destroyed) {
            kernel.load(new Kernel.Request(spaces, extras, keyWords, recomTagIds, recomAppKey, recomAppValue,
                    errorCode), listener);
        }
    }

    public void destroy() {
        destroyed = true;
        extras = null;
        keyWords = null;
        recomTagIds = null;
        recomAppKey = null;
        recomAppValue = null;
    }
}
