/*
 * Checks ApkUpdater against a local HTTP server. The server answers any path ending in .apk with
 * the current apk bytes and every other path with 404, counting each request. The updater takes a
 * JSON string with url, title, message and notify, and saves the file in FILE_ROOT under the url's
 * hashCode. Off Wi-Fi, the request is parked in the pdr bundle under wait_apk_data until a
 * connectivity broadcast resumes it. When a download completes, the updater posts a notification
 * that leads to the installer, or broadcasts the path if a stream app is running.
 */
package io.dcloud.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Wait.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.streamdownload.DownloadService;
import io.dcloud.streamdownload.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private byte[] apk = "not really an apk".getBytes();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the cached instance gives each test a fresh updater bound to this application.
        Field instance = ApkUpdater.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These static fields outlive a single test, so each one is set here before any download
        // starts.
        StorageUtils.FILE_ROOT = folder.getRoot().getPath();
        BaseInfo.isStreamAppRuning = false;
        // Port 0 takes any free port, and request builds its URLs from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Only .apk paths get a body. Other paths get 404, and the length -1 means the
            // response has no body.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? apk : new byte[0];
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String request(String path) throws Exception {
        return new JSONObject().put("url", "http://127.0.0.1:" + server.getAddress().getPort() + path)
                .put("title", "新版本").put("message", "安装新版本").put("notify", "下载完成").toString();
    }

    private File apkFile(String json) throws Exception {
        // The expected file is FILE_ROOT, then the url's hashCode, then .apk. For a url whose
        // hashCode is 12345, that is 12345.apk in the temp folder.
        return new File(StorageUtils.FILE_ROOT + "/" + new JSONObject(json).getString("url").hashCode() + ".apk");
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected with the given type, such as mobile or Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void offWifiTheRequestWaitsAndOnWifiTheApkIsDownloadedAndOffered() throws Exception {
        String json = request("/shop.apk");
        network(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network the JSON is stored unchanged and the server sees no request.
        ApkUpdater.getInstance(app).downloadApk(json);
        assertEquals(json, PlatformUtil.getBundleData("pdr", "wait_apk_data"));
        assertEquals(0, requests.get());

        network(ConnectivityManager.TYPE_WIFI);
        // Switching to Wi-Fi and sending the connectivity broadcast resumes the parked request.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> notifications().size() == 1);
        File file = apkFile(json);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Notification notification = notifications().get(0);
        assertEquals("新版本", shadowOf(notification).getContentTitle().toString());
        assertEquals("下载完成", shadowOf(notification).getContentText().toString());
        // The pdr bundle's install_apk entry records the path of the finished download.
        assertEquals(file.getPath(), new JSONObject(PlatformUtil.getBundleData("pdr", "install_apk")).getString("apkPath"));

        // The notification's PendingIntent holds an install_apk Intent. Running it as a
        // DownloadService command opens the package installer on the file.
        Intent install = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("install_apk", install.getAction());
        Robolectric.buildService(DownloadService.class, install).create().startCommand(0, 1);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(file), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void aCompleteFileIsNotFetchedAgainAndARunningStreamAppIsToldByBroadcast() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // With a stream app running, the finished download is announced by broadcast, not by
        // notification.
        BaseInfo.isStreamAppRuning = true;
        String json = request("/shop.apk");
        // A zero-filled file of the served length already exists. Its bytes being unchanged
        // afterwards shows the server's bytes were never written over it.
        byte[] kept = new byte[apk.length];
        Files.write(apkFile(json).toPath(), kept);
        ApkUpdater.getInstance(app).downloadApk(json);
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent end = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("apk_download_end", end.getAction());
        assertEquals(apkFile(json).getPath(), end.getStringExtra("apkPath"));
        // msg carries the request's message field.
        assertEquals("安装新版本", end.getStringExtra("msg"));
        assertArrayEquals(kept, Files.readAllBytes(apkFile(json).toPath()));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void anInstalledSameVersionIsLeftAloneAndAFailedDownloadWaits() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // The served bytes come from the build's resources.ap_, treated as the installed version.
        // After download the wait entry is set empty, the file is kept, and no notification or
        // install entry appears.
        apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        String json = request("/self.apk");
        ApkUpdater.getInstance(app).downloadApk(json);
        waitFor(() -> "".equals(PlatformUtil.getBundleData("pdr", "wait_apk_data")));
        assertEquals(apk.length, apkFile(json).length());
        assertTrue(notifications().isEmpty());
        assertNull(PlatformUtil.getBundleData("pdr", "install_apk"));

        // A path without .apk gets 404, and the failed request is parked in wait_apk_data.
        String missing = request("/missing");
        ApkUpdater.getInstance(app).downloadApk(missing);
        waitFor(() -> missing.equals(PlatformUtil.getBundleData("pdr", "wait_apk_data")));
        assertTrue(notifications().isEmpty());
        int asked = requests.get();
        // Asking again for the parked request fetches it once more, which adds exactly one server
        // request.
        ApkUpdater.getInstance(app).downloadApk(missing);
        waitFor(() -> requests.get() == asked + 1);
    }
}
