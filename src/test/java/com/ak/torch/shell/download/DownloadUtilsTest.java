package com.ak.torch.shell.download;

import static testsupport.Wait.waitFor;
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
    public void downloadEventsComeBackThroughTheListener() throws Exception {
        DownloadUtils.startDownload(context, "shop", URL);
        waitFor(() -> events.contains("installed game"));
        assertEquals("[start [" + URL + "], progress 25, progress 50, progress 75, progress 100, completed [" + URL + "], installed game]",
                events.toString());

        events.clear();
        DownloadUtils.startDownload(context, "shop", URL);
        DownloadUtils.pauseDownload(context, "shop", URL);
        DownloadUtils.startDownload(context, "shop", URL);
        waitFor(() -> events.contains("installed game"));
        assertEquals("start [" + URL + "]", events.get(0));
        assertEquals("paused [" + URL + "]", events.get(1));
        assertEquals("continued [" + URL + "]", events.get(2));

        events.clear();
        DownloadUtils.startDownload(context, "shop", URL);
        DownloadUtils.cancelDownload(context, "shop", URL);
        DownloadUtils.startDownload(context, "shop", "");
        Thread.sleep(100);
        assertEquals("[start [" + URL + "], canceled [" + URL + "], failed []]", events.toString());
    }

    @Test
    public void withoutListenerEventsAreDropped() throws Exception {
        DownloadUtils.setAPKListener(context, "shop", null);
        DownloadUtils.startDownload(context, "shop", URL);
        Thread.sleep(200);
        assertEquals(0, events.size());
    }
}
