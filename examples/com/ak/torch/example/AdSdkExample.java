/*
 * Drives the ad SDK as a host app would, under Robolectric. It initializes the SDK, loads native
 * ads for two ad spaces, and asks for a loader with no spaces and for a splash ad. It then sets a
 * channel, registers an APK listener and starts a download. Finally it destroys the loader and
 * prints Core.RECEIVED. Results come back on the main looper, so settle runs after each batch of
 * requests, and the print helper supplies listeners that echo what arrives.
 */
package com.ak.torch.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.Core;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.download.DownloadUtils;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.ak.torch.shell.splash.TorchNativeSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

/**
 * A host app's calls to the ad SDK shell (against the ad core stand-in), printing what comes back.
 * Run: mvn -q test -Dtest=AdSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    /**
     * Generic in the ad type, so one helper serves both the native loader and the splash call; the
     * label tells which request each printed line belongs to.
     */
    private static <T> TorchAdLoaderListener<T> print(final String what) {
        return new TorchAdLoaderListener<T>() {
            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                System.out.println(what + " failed: " + errorCode + " " + message);
            }

            @Override
            public void onAdLoadSuccess(List<T> ads) {
                System.out.println(what + ": " + ads.size() + " ads");
                for (T ad : ads) {
                    // Any item that is not a TorchNativeAd is cast to TorchNativeSplashAd, so
                    // listeners from this helper suit only those two ad types.
                    if (ad instanceof TorchNativeAd) {
                        TorchNativeAd nativeAd = (TorchNativeAd) ad;
                        System.out.println("  " + nativeAd.getKey() + " space=" + nativeAd.getAdSpaceId()
                                + " video=" + nativeAd.hasVideo() + " content=" + nativeAd.getContent());
                        // Reports each native ad as shown, passing a null view.
                        nativeAd.onAdShowed(null);
                    } else {
                        System.out.println("  splash ad, space=" + ((TorchNativeSplashAd) ad).invoke(73213));
                    }
                }
            }
        };
    }

    /**
     * Sleeps 25 ms, then runs everything queued on the paused main looper, 20 times (about 500
     * ms), so work other threads post there in that window is executed before the next step.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TorchAd.initSdk(context, false, false);

        TorchNativeAdLoader loader = TorchAd.getNativeAdLoader(context, print("native"),
                new TorchAdSpace("feed").setAdNum(2), new TorchAdSpace("banner").addAdSize(640, 100));
        loader.loadAds();
        settle();
        // A loader with no ad spaces at all; its listener prints how the SDK answers that case.
        TorchAd.getNativeAdLoader(context, print("no ad space")).loadAds();
        TorchAd.getNativeSplashAd(context, "splash", 1, print("splash"));
        TorchAd.setChannel(context, "example");
        settle();

        DownloadUtils.setAPKListener(context, "example", new ApkListener() {
            public void onApkDownloadStart(Set keys) { System.out.println("download start " + keys); }
            public void onApkDownloadProgress(Set keys, int progress) { System.out.println("download " + progress + "%"); }
            public void onApkDownloadCompleted(Set keys) { System.out.println("download completed " + keys); }
            public void onApkDownloadFailed(Set keys) { System.out.println("download failed " + keys); }
            public void onApkDownloadCanceled(Set keys) { System.out.println("download canceled " + keys); }
            public void onApkDownloadPaused(Set keys) { System.out.println("download paused " + keys); }
            public void onApkDownloadContinued(Set keys) { System.out.println("download continued " + keys); }
            public void onApkInstallCompleted(Set keys, String packageName) { System.out.println("installed " + packageName); }
        });
        DownloadUtils.startDownload(context, "example", "http://127.0.0.1/apps/game.apk");
        settle();
        // Destroyed only after the last settle, so any callbacks still queued for this loader have
        // already run.
        loader.destroy();
        System.out.println("calls that reached the ad core:");
        for (String call : Core.RECEIVED) {
            System.out.println("  " + call);
        }
    }
}
