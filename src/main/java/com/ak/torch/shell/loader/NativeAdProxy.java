/*
 * Fronts a kernel-provided native ad loader that does not exist until the first load request
 * builds it on a TorchThreadPool task. Until then, the setters keep their arguments in fields;
 * once the loader exists they forward straight to it, and the task replays the kept values before
 * starting the load. Failures while building the loader are reported through LoadFailureNotifier,
 * which calls the listener's onAdLoadFailed. destroy clears the kept values and tears down the
 * loader, whether it already exists or is created afterwards by a pending task.
 */
package com.ak.torch.shell.loader;

import android.content.Context;

import com.ak.threadpool.DefaultExecutorManager;
import com.ak.threadpool.kernel.PriorityRunnable;
import com.ak.torch.common.thread.TorchThreadPool;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.kernel.Kernel;
import com.ak.torch.shell.kernel.KernelManager;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class NativeAdProxy<T extends TorchNativeAdLoader> {
    private Context context;
    /**
     * Volatile because it is written on the worker task and read by whichever thread calls the
     * setters or loads; it stays null until that task creates it.
     */
    private volatile T nativeLoader;
    /**
     * Package-visible so LoadFailureNotifier can read it; it is also handed to the kernel when the
     * loader is created.
     */
    TorchAdLoaderListener<? extends TorchNativeAd> listener;
    private TorchAdSpace[] adSpaces;
    /**
     * Volatile so the worker task sees a destroy made on another thread before it decides whether
     * to apply settings.
     */
    private volatile boolean destroyed = false;

    /**************
     * 提前设置的参数
     ***************/
    private HashMap<String, String> extras;
    private HashSet<String> keyWords;
    private HashSet<String> recomTagIds;
    private String recomAppKey;
    private String recomAppValue;
    /**************
     * 提前设置的参数
     ***************/

    public NativeAdProxy(Context context, TorchAdLoaderListener<? extends TorchNativeAd> listener, TorchAdSpace[] adSpaces) {
        this.context = context;
        this.listener = listener;
        this.adSpaces = adSpaces;
    }

    public final void loadAds() {
        // Integer.MIN_VALUE marks "no error code": it routes to the no-argument loadAds instead of
        // loadAds(int).
        loadAdsWithCode(Integer.MIN_VALUE);
    }

    /**
     * Example: loadAdsWithCode(5) with a loader in place calls loadAds(5) at once; with no loader
     * it queues a task that builds the loader and then calls loadAds(5). Two calls made before the
     * loader exists queue two tasks; the later one finds the loader set and re-enters here, so it
     * only loads.
     */
    public final void loadAdsWithCode(final int errorCode) {
        if (this.nativeLoader != null) {
            if (errorCode == Integer.MIN_VALUE) {
                this.nativeLoader.loadAds();
            } else {
                this.nativeLoader.loadAds(errorCode);
            }
            return;
        }

        // The kernel loader is created lazily on a worker thread; settings made before that are applied here
        TorchThreadPool.getInstance().execute(new PriorityRunnable("load_ads_proxy", 99) {

            @Override
            public final void run() {
                // An earlier load's task made the loader meanwhile: this load goes to it.
                if (nativeLoader != null) {
                    loadAdsWithCode(errorCode);
                    return;
                }
                try {
                    final Kernel loader = KernelManager.getInstance().getKernel(context);
                    if (loader != null) {
                        final TorchAdSpace[] adSpaces = NativeAdProxy.this.adSpaces;
                        // Null entries and null arrays are skipped: [null, s] yields one JSON
                        // entry and goes on, while [null], an empty array or a null array leaves
                        // spaces null or empty and takes the failure branch below.
                        ArrayList<JSONObject> spaces = null;
                        if (adSpaces != null && adSpaces.length > 0) {
                            spaces = new ArrayList<>();
                            for (int i = 0; i < adSpaces.length; i++) {
                                if (adSpaces[i] != null) {
                                    spaces.add(adSpaces[i].toJson());
                                }
                            }
                        }

                        if (spaces != null && spaces.size() > 0) {
                            nativeLoader = loader.createNativeAdLoader(context, listener, spaces);

                            if (nativeLoader != null) {
                                // If destroy ran before this task, the buffered settings are
                                // already cleared, so nothing is applied, no load is started and
                                // the new loader is destroyed.
                                if (!destroyed) {
                                    nativeLoader.setExtras(extras);
                                    nativeLoader.setKeyWords(keyWords);
                                    nativeLoader.setRecomTagIds(recomTagIds);
                                    nativeLoader.setRecomApp(recomAppKey, recomAppValue);

                                    if (errorCode == Integer.MIN_VALUE) {
                                        nativeLoader.loadAds();
                                    } else {
                                        nativeLoader.loadAds(errorCode);
                                    }
                                } else {
                                    nativeLoader.destroy();
                                }
                            } else {
                                // Each failure branch hands a new LoadFailureNotifier to forMain,
                                // so the listener receives code 0 with that branch's message.
                                DefaultExecutorManager.getInstance().forMain(new LoadFailureNotifier(NativeAdProxy.this, "内核Loader创建失败"));
                            }
                        } else {
                            DefaultExecutorManager.getInstance().forMain(new LoadFailureNotifier(NativeAdProxy.this, "AdSpace 数组为空"));
                        }
                    } else {
                        DefaultExecutorManager.getInstance().forMain(new LoadFailureNotifier(NativeAdProxy.this, "未与内核建立连接"));
                    }
                } catch (Throwable e) {
                    // Any Throwable from getting the kernel or building the loader is reported
                    // with the same message as the branch where no kernel is returned.
                    DefaultExecutorManager.getInstance().forMain(new LoadFailureNotifier(NativeAdProxy.this, "未与内核建立连接"));
                }
            }
        });
    }

    /**
     * All setters share one rule: forward if the loader exists, otherwise keep the value until the
     * loader task replays it. A second kept call overwrites the first, and null is kept like any
     * other value.
     */
    public final void setExtras(HashMap<String, String> extras) {
        if (this.nativeLoader != null) {
            this.nativeLoader.setExtras(extras);
        } else {
            this.extras = extras;
        }
    }

    public final void setKeyWords(HashSet<String> keyWords) {
        if (this.nativeLoader != null) {
            this.nativeLoader.setKeyWords(keyWords);
        } else {
            this.keyWords = keyWords;
        }
    }

    public final void destroy() {
        // The flag makes repeat calls do nothing.
        if (!destroyed) {
            destroyed = true;

            extras = null;
            keyWords = null;
            recomTagIds = null;
            recomAppKey = null;
            recomAppValue = null;

            if (nativeLoader != null) {
                nativeLoader.destroy();
            }
        }
    }

    public final void setRecomTagIds(HashSet<String> tagIds) {
        if (this.nativeLoader != null) {
            this.nativeLoader.setRecomTagIds(tagIds);
        } else {
            this.recomTagIds = tagIds;
        }
    }

    /**
     * Key and value are kept together and replayed as a single setRecomApp call.
     */
    public final void setRecomApp(String key, String value) {
        if (this.nativeLoader != null) {
            this.nativeLoader.setRecomApp(key, value);
        } else {
            this.recomAppKey = key;
            this.recomAppValue = value;
        }
    }
}
