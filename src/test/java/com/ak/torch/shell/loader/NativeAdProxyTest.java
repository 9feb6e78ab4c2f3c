/*
 * Tests NativeAdProxy by checking two things: what reaches the shared Kernel's last request, and
 * which failure codes reach a listener. Settings given before the first load must reach the loader
 * that load creates, and later settings go straight to that loader. Loads run as tasks on the
 * TorchThreadPool worker and report failures through the main looper. The tests therefore wait for
 * the callbacks, or use holdWorker and awaitWorker to order their own calls against that worker's
 * queue. Every load that runs here ends in onAdLoadFailed, so the recorded codes also count the
 * loads that ran.
 */
package com.ak.torch.shell.loader;

import android.os.Looper;

import com.ak.torch.common.thread.TorchThreadPool;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.kernel.Kernel;
import com.ak.torch.shell.kernel.KernelManager;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeAdProxyTest {
    /**
     * Keeps the codes of the failures reported, and whether all came on the main thread.
     */
    private static class Failures implements TorchAdLoaderListener<TorchNativeAd> {
        /**
         * Codes are kept in arrival order and compared as a whole list, so an extra or doubled
         * callback changes the result.
         */
        final List<Integer> codes = new ArrayList<>();
        /**
         * Starts true and is only ever ANDed, so a single callback off the main thread leaves it
         * false for the rest of the test.
         */
        boolean onMain = true;

        @Override
        public void onAdLoadFailed(int code, String message) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            codes.add(code);
        }

        List<Integer> await(int count) throws InterruptedException {
            // Polls for up to five seconds and then returns whatever has arrived; the caller's
            // assertion decides whether a short list is a failure.
            long end = System.currentTimeMillis() + 5000;
            while (codes.size() < count && System.currentTimeMillis() < end) {
                // Failures are posted to the main looper, which Robolectric runs only when idled,
                // so without this the list would never grow.
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return codes;
        }
    }

    private static Kernel kernel() {
        // Every proxy shares this one kernel from the KernelManager singleton, so tests take a
        // snapshot of getLastRequest before acting and compare it by identity.
        return KernelManager.getInstance().getKernel(RuntimeEnvironment.getApplication());
    }

    private static NativeAdProxy<TorchNativeAdLoader> proxy(Failures listener) {
        // The null space sits before "home", so the first test also shows that null entries are
        // dropped: the request's spaces print only the "home" entry.
        return new NativeAdProxy<>(RuntimeEnvironment.getApplication(), listener,
                new TorchAdSpace[]{null, new TorchAdSpace("home")});
    }

    @Test
    public void settingsBeforeTheFirstLoadReachTheLoaderBeforeItsLoadAndLaterOnesGoStraightThrough() throws Exception {
        Failures listener = new Failures();
        NativeAdProxy<TorchNativeAdLoader> proxy = proxy(listener);
        HashMap<String, String> extras = new HashMap<>();
        extras.put("channel", "app");
        HashSet<String> keyWords = new HashSet<>(Arrays.asList("lamp"));
        HashSet<String> tagIds = new HashSet<>(Arrays.asList("t1"));
        // All four settings are given before any loader exists; the assertSame checks below show
        // that its first load received these very objects.
        proxy.setExtras(extras);
        proxy.setKeyWords(keyWords);
        proxy.setRecomTagIds(tagIds);
        proxy.setRecomApp("app", "1");
        proxy.loadAds();
        // Waiting for Kernel.NO_AD also ensures the load has reached the kernel before
        // getLastRequest is read.
        assertEquals(Arrays.asList(Kernel.NO_AD), listener.await(1));
        Kernel.Request first = kernel().getLastRequest();
        assertEquals("[{\"adSpaceId\":\"home\"}]", first.spaces.toString());
        assertSame(extras, first.extras);
        assertSame(keyWords, first.keyWords);
        assertSame(tagIds, first.recomTagIds);
        assertEquals("app=1", first.recomAppKey + "=" + first.recomAppValue);
        // loadAds sends no error code; only loadAdsWithCode fills one in, as the second request
        // shows with 7.
        assertNull(first.errorCode);

        HashSet<String> later = new HashSet<>(Arrays.asList("fan"));
        // The loader now exists, so this goes straight to it, while the extras given before the
        // first load stay in place for the second request.
        proxy.setKeyWords(later);
        proxy.loadAdsWithCode(7);
        Kernel.Request second = kernel().getLastRequest();
        assertSame(later, second.keyWords);
        assertSame(extras, second.extras);
        assertEquals(Integer.valueOf(7), second.errorCode);
        assertEquals(2, listener.await(2).size());
        assertTrue(listener.onMain);
    }

    @Test
    public void emptyOrNullSpacesAndAMissingKernelFailOnTheMainThreadWithCodeZero() throws Exception {
        Failures listener = new Failures();
        Kernel.Request before = kernel().getLastRequest();
        // Three ways to fail before any loader is made: no spaces, only null spaces, and no
        // context; each one reports code 0.
        new NativeAdProxy<>(RuntimeEnvironment.getApplication(), listener, new TorchAdSpace[0]).loadAds();
        new NativeAdProxy<>(RuntimeEnvironment.getApplication(), listener, new TorchAdSpace[]{null, null}).loadAds();
        new NativeAdProxy<>(null, listener, new TorchAdSpace[]{new TorchAdSpace("home")}).loadAds();
        assertEquals(Arrays.asList(0, 0, 0), listener.await(3));
        assertTrue(listener.onMain);
        // None of the three reached the kernel, so its last request is still the one seen before.
        assertSame(before, kernel().getLastRequest());
    }

    @Test
    public void destroyDropsTheSettingsOnce() throws Exception {
        Failures listener = new Failures();
        Kernel.Request before = kernel().getLastRequest();
        NativeAdProxy<TorchNativeAdLoader> early = proxy(listener);
        early.setKeyWords(new HashSet<>(Arrays.asList("lamp")));
        // Destroy before the first load: the later loadAds must neither report a failure nor send
        // a request.
        early.destroy();
        early.loadAds();
        // The load is handed to the worker, so the worker is drained before the test checks that
        // nothing happened.
        awaitWorker();
        assertTrue(listener.await(0).isEmpty());
        assertSame(before, kernel().getLastRequest());

        NativeAdProxy<TorchNativeAdLoader> late = proxy(listener);
        late.loadAds();
        assertEquals(1, listener.await(1).size());
        Kernel.Request loaded = kernel().getLastRequest();
        // Destroy after a load has made the loader: a further load sends nothing new.
        late.destroy();
        late.loadAds();
        assertSame(loaded, kernel().getLastRequest());
    }

    /**
     * Holds the pool's one worker until the returned latch counts down.
     */
    private static CountDownLatch holdWorker() {
        CountDownLatch hold = new CountDownLatch(1);
        // Submitted ahead of the loads under test, this task occupies the single worker, so those
        // loads queue behind it until the latch opens.
        TorchThreadPool.getInstance().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the interrupt flag, so it is set again
                // here.
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /**
     * The pool's one worker runs tasks in order: once this one ran, the tasks given before it
     * have ended.
     */
    private static void awaitWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TorchThreadPool.getInstance().execute(done::countDown);
        // Fails the test if the worker does not reach this task within five seconds, for example
        // when a held latch was never released.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Loads and a destroy that come while the first load waits for the worker: one loader serves
     * them all, and a destroy reaches it.
     */
    @Test
    public void loadsAndDestroyWhileTheFirstLoadWaitsShareOneLoader() throws Exception {
        Failures listener = new Failures();
        NativeAdProxy<TorchNativeAdLoader> twice = proxy(listener);
        // The worker's queue becomes: hold, first load, second hold, second load; releasing the
        // first hold runs only the first load.
        CountDownLatch first = holdWorker();
        twice.loadAds();
        CountDownLatch second = holdWorker();
        twice.loadAds();
        first.countDown();
        // The first load made the loader; a setting now goes to it, and the second load keeps it.
        assertEquals(1, listener.await(1).size());
        HashSet<String> keyWords = new HashSet<>(Arrays.asList("fan"));
        // Given while the second load is still queued, this reaches the loader the first load
        // made; the second load then sends these key words, which shows it reused that loader.
        twice.setKeyWords(keyWords);
        second.countDown();
        awaitWorker();
        assertSame(keyWords, kernel().getLastRequest().keyWords);

        NativeAdProxy<TorchNativeAdLoader> destroyed = proxy(listener);
        CountDownLatch hold = holdWorker();
        destroyed.loadAds();
        // The destroy arrives while the load is still queued behind the hold; after both have run,
        // a further load sends no request.
        destroyed.destroy();
        hold.countDown();
        awaitWorker();
        Kernel.Request before = kernel().getLastRequest();
        destroyed.loadAds();
        assertSame(before, kernel().getLastRequest());
    }
}
