/*
 * Drives DownloadUtils start, pause, cancel and listener registration for the "shop" key. It
 * checks the ApkListener callbacks, in order, as text lines in a list. setUp initialises the SDK
 * and registers a listener that appends one line per callback. The expected strings spell out the
 * order of start, progress, completion and install events.
 */
package com.ak.torch.shell.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.shell.TorchAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    private static final String URL = "http://127.0.0.1/apps/game.apk";
    /**
     * A copy-on-write list can be appended to from whatever thread runs the callbacks while the
     * test reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TorchAd.initSdk(context, false, false);
        DownloadUtils.setAPKListener(context, "shop", new ApkListener() {
            public void onApkDownloadStart(Set keys) { events.add("start " + keys); }
            public void onApkDownloadProgress(Set keys, int progress) { events.add("progress " + progress); }
            public void onApkDownloadCompleted(Set keys) { events.add("completed " + keys); }
            public void onApkDownloadFailed(Set keys) { events.add("failed " + keys); }
            public void onApkDownloadCanceled(Set keys) { events.add("canceled " + keys); }
            public void onApkDownloadPaused(Set keys) { events.add("paused " + keys); }
            public void onApkDownloadContinued(Set keys) { events.add("continued " + keys); }
            public void onApkInstallCompleted(Set keys, String packageName) { events.add("installed " + packageName); }
        });
    }

    @Test
    public void downloadEventsComeBackThroughTheListener() {
        DownloadUtils.startDownload(context, "shop", URL);
        // A full run is expected to report start, progress 100 and completed with the URL as the
        // key set, then the install with package name "game".
        assertEquals("[start [" + URL + "], progress 100, completed [" + URL + "], installed game]", events.toString());

        events.clear();
        DownloadUtils.pauseDownload(context, "shop", URL);
        // After a pause, starting the same URL again is expected to report "continued" rather than
        // a new "start".
        DownloadUtils.startDownload(context, "shop", URL);
        assertEquals("[paused [" + URL + "], continued [" + URL + "], progress 100, completed [" + URL + "], installed game]",
                events.toString());

        events.clear();
        DownloadUtils.cancelDownload(context, "shop", URL);
        // Cancelling reports the URL; an empty URL is expected to fail with an empty key set.
        DownloadUtils.startDownload(context, "shop", "");
        assertEquals("[canceled [" + URL + "], failed []]", events.toString());
    }

    @Test
    public void withoutListenerEventsAreDropped() {
        // Registering null for the key removes the listener, so this download adds nothing to
        // events.
        DownloadUtils.setAPKListener(context, "shop", null);
        DownloadUtils.startDownload(context, "shop", URL);
        assertEquals(0, events.size());
    }
}
