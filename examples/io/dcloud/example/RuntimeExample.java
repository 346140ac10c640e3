/*
 * Calls several io.dcloud runtime parts in turn under Robolectric and prints the results. It runs
 * a StreamDao record round trip, checks AppIdStore matching and parses a StreamTemplate from JSON.
 * It shows ShareManager's sheet and the share intent its item sends. Last, an ApkUpdater download
 * from a local HttpServer waits until the network becomes Wi-Fi, and the test prints the
 * notifications that follow. Only this last part depends on timing, so only it polls the main
 * looper.
 */
package io.dcloud.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import io.dcloud.appstream.StreamAppManager;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.appstream.db.StreamDao;
import io.dcloud.appstream.db.StreamRecord;
import io.dcloud.appstream.identity.AppIdStore;
import io.dcloud.appstream.share.ShareManager;
import io.dcloud.appstream.template.StreamTemplate;
import io.dcloud.streamdownload.utils.StorageUtils;
import io.dcloud.update.ApkUpdater;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The runtime's calls to io.dcloud.appstream and io.dcloud.update, printing what comes back.
 * Run: mvn -q test -Dtest=RuntimeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        StreamDao dao = StreamDao.getInstance(app);
        // Opens the database before the insert; closeDatabase at the end releases it.
        dao.getDatabase();
        dao.insert(new StreamRecord("http://127.0.0.1/app.wgt", 0, 2048));
        // The record starts at complete size 0 of length 2048, so after this update the lookup
        // prints 1024/2048.
        dao.updateCompleteSize("http://127.0.0.1/app.wgt", 1024);
        StreamRecord record = dao.findByUrl("http://127.0.0.1/app.wgt");
        System.out.println("stream record: " + record.getUrl() + " " + record.getCompleteSize() + "/" + record.getLength());
        dao.delete(record);
        dao.closeDatabase();

        AppIdStore.getInstance().setAppId("H5Shop");
        // The stored "H5Shop" is compared with "h5shop", so the printed value shows whether
        // matching ignores case.
        System.out.println("appid h5shop matches: " + AppIdStore.getInstance().matchesAppId("h5shop"));

        StreamTemplate template = StreamTemplate.fromJson("{\"wap2app_template\":{\"ret\":0,\"wap2app_url\":\"http://127.0.0.1/w.wgt\"},"
                + "\"apps\":[{\"appid\":\"H5Shop\",\"ret\":0,\"type\":\"wap2app\",\"url\":\"http://127.0.0.1/a.wgt\"}]}");
        System.out.println("template: wap2app " + template.getWapTemplate().getUrl() + ", apps " + template.getApps());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager share = new ShareManager(new StreamAppManager());
        share.showShareSheet(activity, "H5Shop", "好店");
        // The sheet is the first child of the dialog's content view, and the item clicked is its
        // second child, index 1.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        TextView more = (TextView) sheet.getChildAt(1);
        System.out.println("share sheet item: " + more.getText());
        more.performClick();
        // The started intent wraps the share intent under EXTRA_INTENT, as Intent.createChooser
        // does, so it is unwrapped before subject and text are read.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("system share: " + sent.getStringExtra(Intent.EXTRA_SUBJECT) + " | " + sent.getStringExtra(Intent.EXTRA_TEXT));

        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "apk bytes".getBytes();
            // Every path gets status 200 and the same 9-byte body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        StorageUtils.FILE_ROOT = Files.createTempDirectory("streamapps").toString();
        ApkUpdater.getInstance(app).downloadApk(new JSONObject()
                .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/shop.apk")
                .put("title", "新版本").put("message", "安装新版本").toString());
        // Printed before the network change below.
        System.out.println("off Wi-Fi, waiting: " + PlatformUtil.getBundleData("pdr", "wait_apk_data"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi one, then broadcasts CONNECTIVITY_ACTION so
        // registered receivers re-check it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 200 rounds of a 10 ms sleep plus a looper idle, stopping once any notification
        // exists; if none appears, the loop below prints nothing.
        for (int i = 0; i < 200 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText()
                    + " -> " + shadowOf(n.contentIntent).getSavedIntent());
        }
        server.stop(0);
    }
}
