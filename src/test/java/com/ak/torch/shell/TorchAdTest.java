/*
 * Robolectric tests of the ad shell's public calls against the core it loads. Each test clears the
 * core's record of received calls and starts the SDK, then checks both what the listener got and
 * which calls reached the core. Listeners answer on the main thread, so tests wait for an answer,
 * or idle the main looper before asserting that none came. The tests cover native and splash
 * loading, loader settings and ad events, refresh and destroy, loads queued before the SDK is up,
 * failure messages, channel setting, init with no context, and ad-space JSON.
 */
package com.ak.torch.shell;

import static com.ak.torch.TorchTesting.forgetCore;
import static testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.ak.torch.common.executor.ExecutionGate;
import com.ak.torch.common.executor.SdkExecutor;
import com.ak.torch.core.Core;
import com.ak.torch.shell.base.FileLocker;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.ak.torch.shell.splash.TorchNativeSplashAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TorchAdTest {
    private Context context;

    /**
     * A listener that keeps the last ads or failure and whether the callback came on the main
     * thread. The fields are volatile because callbacks and the test run on different threads.
     */
    static class Recorder<T> implements TorchAdLoaderListener<T> {
        volatile List<T> ads;
        volatile String failure;
        volatile boolean onMain;

        @Override
        public void onAdLoadFailed(int errorCode, String message) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            // Stored as the code and the message joined by a space, for example "1 无可用广告".
            failure = errorCode + " " + message;
        }

        @Override
        public void onAdLoadSuccess(List<T> ads) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.ads = ads;
        }

        boolean answered() {
            return ads != null || failure != null;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Cleared first, so received only sees calls made by this test.
        Core.RECEIVED.clear();
        TorchAd.initSdk(context, true, false);
    }

    private static boolean received(String call) {
        for (String entry : Core.RECEIVED) {
            // A prefix match, so "71001 " matches that entry whatever its arguments are.
            if (entry.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nativeAdsLoadOnTheMainThreadAndTheirCallsReachTheCore() throws Exception {
        Recorder<TorchNativeAd> listener = new Recorder<>();
        TorchNativeAdLoader loader = TorchAd.getNativeAdLoader(context, listener,
                new TorchAdSpace("feed").setAdNum(2), null, new TorchAdSpace("banner").addAdSize(640, 100));
        HashMap<String, String> extras = new HashMap<>();
        extras.put("city", "sh");
        loader.setExtras(extras);
        loader.setKeyWords(new HashSet<>(Collections.singleton("shoes")));
        loader.setRecomTagIds(new HashSet<>(Collections.singleton("t1")));
        loader.setRecomApp("1.0", "app1");
        loader.loadAds();
        waitFor(listener::answered);

        assertTrue(listener.onMain);
        assertEquals(3, listener.ads.size());
        // Each loader setting must reach the core as an entry whose arguments print as the value
        // that was set.
        assertTrue(received("73004 [{city=sh}]"));
        assertTrue(received("73003 [[shoes]]"));
        assertTrue(received("73005 [[t1]]"));
        assertTrue(received("73006 [1.0, app1]"));
        // The load request carries the banner's size in its JSON.
        assertTrue(received("71001 ") && Core.RECEIVED.toString().contains("\"sizes\":[{\"w\":640,\"h\":100}]"));

        TorchNativeAd ad = listener.ads.get(0);
        assertEquals("feed", ad.getAdSpaceId());
        // Keys start with the ad space id, and the content title contains the key, which ties the
        // content to the ad.
        assertTrue(ad.getKey().startsWith("feed_"));
        assertTrue(ad.getContent().getString("title").contains(ad.getKey()));
        assertEquals(1, ad.getActionType());
        assertEquals(-1, ad.getAPPStatus());
        assertEquals(ad.getContent().getString("type").equals("video"), ad.hasVideo());
        assertEquals("banner", listener.ads.get(2).getAdSpaceId());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        View view = new View(context);
        ad.onAdShowed(view);
        ad.onAdClick(activity, view, new Point(1, 2), new Point(3, 4));
        ad.onAdClick(activity, view, 2, null, new Point(1, 2), new Point(3, 4));
        ad.onVideoChanged(TorchNativeAd.VIDEO_START, 0);
        ad.updateVideoProgress(40);
        ad.onAdClosed(3, "不感兴趣");
        ad.onAdClosed();
        // Each show, click, video, progress and close call on the ad must leave its own entry in
        // the core's record.
        for (String call : new String[]{"73203", "73217", "73218", "75002 [81, 0]", "75003 [40]", "73219 [3, 不感兴趣]", "73204"}) {
            assertTrue(call, received(call));
        }

        // Reset so that waitFor sees the refresh's own answer.
        listener.ads = null;
        loader.loadAds(TorchNativeAdLoader.REFRESH_DOWN);
        waitFor(listener::answered);
        assertTrue(received("73007 [2]"));
        assertEquals(3, listener.ads.size());

        loader.destroy();
        listener.ads = null;
        loader.loadAds();
        // Waits, then idles the main looper, so any late callback would have been delivered before
        // ads is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received("73002"));
        assertNull(listener.ads);
    }

    @Test
    public void loadsQueuedBeforeInitRunOnceTheSdkComesUp() throws Exception {
        // A closed gate holds the load before the SDK is up.
        SdkExecutor.getInstance().setCallback(new ExecutionGate() {
            @Override
            public boolean isAvailable() {
                return false;
            }

            @Override
            public void onUnavailable() {
            }
        });
        Recorder<TorchNativeAd> listener = new Recorder<>();
        TorchAd.getNativeAdLoader(context, listener, new TorchAdSpace("feed")).loadAds();
        Thread.sleep(100);
        assertFalse(listener.answered());

        // Starting the SDK again lets the held load through; an unset count yields one ad.
        TorchAd.initSdk(context, false, false);
        waitFor(listener::answered);
        assertEquals(1, listener.ads.size());
    }

    @Test
    public void loaderFailsWithoutAdSpacesOrWithoutCoreOrAdsAndDestroyBeforeTheFirstLoadStopsIt() throws Exception {
        Recorder<TorchNativeAd> empty = new Recorder<>();
        TorchAd.getNativeAdLoader(context, empty).loadAds();
        waitFor(empty::answered);
        // A loader with no ad spaces fails with code 0, on the main thread.
        assertEquals("0 AdSpace 数组为空", empty.failure);
        assertTrue(empty.onMain);

        Recorder<TorchNativeAd> none = new Recorder<>();
        TorchAd.getNativeAdLoader(context, none, new TorchAdSpace("feed").setAdNum(0)).loadAds();
        waitFor(none::answered);
        // A count of 0 fails with code 1.
        assertEquals("1 无可用广告", none.failure);

        Core.RECEIVED.clear();
        Recorder<TorchNativeAd> destroyed = new Recorder<>();
        TorchNativeAdLoader loader = TorchAd.getNativeAdLoader(context, destroyed, new TorchAdSpace("feed"));
        loader.destroy();
        loader.loadAds();
        // After destroy, the request still reaches the core, but no answer comes back.
        waitFor(() -> received("71001"));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(destroyed.answered());
        assertFalse(received("73001"));
        assertTrue(received("73002"));

        // Drops the loaded core and holds the core folder's lock, so the next load is expected to
        // find no connected core.
        forgetCore();
        File dir = new File(context.getFilesDir(), "torch/core/3.3");
        dir.mkdirs();
        FileLocker held = new FileLocker(new File(dir, "locker").getAbsolutePath());
        assertTrue(held.tryLockWithRetry(100, 10));
        try {
            Recorder<TorchNativeAd> noCore = new Recorder<>();
            TorchAd.getNativeAdLoader(context, noCore, new TorchAdSpace("feed")).loadAds();
            waitFor(noCore::answered);
            assertEquals("0 未与内核建立连接", noCore.failure);

            Recorder<TorchNativeSplashAd> splash = new Recorder<>();
            TorchAd.getNativeSplashAd(context, "splash", 1, splash);
            waitFor(splash::answered);
            assertEquals("0 未与内核建立连接", splash.failure);
        } finally {
            // Released so later tests can load the core.
            held.release();
        }
    }

    @Test
    public void splashAdsComeFromTheCoreOrFail() throws Exception {
        Recorder<TorchNativeSplashAd> listener = new Recorder<>();
        TorchAd.getNativeSplashAd(context, "splash", 2, listener);
        waitFor(listener::answered);
        assertTrue(listener.onMain);
        assertEquals(2, listener.ads.size());
        // The first ad is expected to answer this invoke with its space id.
        assertEquals("splash", listener.ads.get(0).invoke(73213));

        Recorder<TorchNativeSplashAd> failed = new Recorder<>();
        // An empty space id gets no ads and fails with code 1.
        TorchAd.getNativeSplashAd(context, "", 2, failed);
        waitFor(failed::answered);
        assertEquals("1 无可用广告", failed.failure);
    }

    @Test
    public void setChannelReachesTheCore() throws Exception {
        TorchAd.setChannel(context, "store");
        // The channel appears as the last argument of that entry.
        waitFor(() -> received("71012") && Core.RECEIVED.toString().contains(", store]"));
    }

    @Test
    public void initWithoutContextOnlyLogsTheError() {
        ShadowLog.clear();
        TorchAd.initSdk(null, true, false);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // With a null context, initSdk logs this message instead of throwing; the test checks
            // only the log.
            logged |= item.msg.equals("初始化失败，context为空");
        }
        assertTrue(logged);
    }

    @Test
    public void adSpaceJsonLeavesOutMissingSizes() throws Exception {
        // An unset count prints as -1, and no sizes key is written.
        assertEquals("{\"adspaceid\":\"a\",\"adnum\":-1}", new TorchAdSpace("a").toJson().toString());
        assertEquals(2, new TorchAdSpace("a").addAdSize(1, 2).addAdSize(3, 4).toJson().getJSONArray("sizes").length());
    }
}
