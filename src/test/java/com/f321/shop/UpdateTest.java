/*
 * Checks the update flow end to end. When the server reports a newer version, the main screen
 * opens the update screen. That screen downloads the package while a notification shows, then
 * opens the installer. Separately, AppClient's upgrade reply leads to a forced or an optional
 * dialog. Accepting it either queues a system download or opens the download provider's settings.
 * The server's data map is edited between calls, so later requests in one test see a different
 * upgrade reply.
 */
package com.f321.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.f321.shop.App.AppClient;
import com.hyphenate.EMValueCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;


@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ShopTesting {

    /**
     * Runs a first launch so the device is registered, then opens the main screen. Tests that need
     * a registered app start here.
     */
    private MainActivity registeredMainScreen() throws Exception {
        next(Robolectric.buildActivity(StartActivity.class).setup().get());
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void aNewerVersionOpensTheUpdateWhichDownloadsAndOpensTheInstaller() throws Exception {
        MainActivity main = registeredMainScreen();
        // Opening the main screen alone starts the update screen. Its extras carry the title and
        // isforce "0", the optional case.
        Intent update = started(main, UpdataActivity.class.getName());
        assertEquals("发现新版本", update.getStringExtra("title"));
        assertEquals("0", update.getStringExtra("isforce"));
        UpdataActivity screen = open(UpdataActivity.class, update);
        assertEquals("1.1.3：修复了一些问题", ((TextView) screen.findViewById(R.id.content)).getText().toString());
        // onKeyDown returns true here, so back is swallowed before the download. After the
        // download the same key returns false.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // The click shows one notification while the download runs. By the time the installer
        // Intent is read, the notification has been removed.
        screen.findViewById(R.id.sure).performClick();
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Intent installer = started(screen, Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        File apk = new File(installer.getData().getPath());
        assertTrue(apk.exists());
        // The saved file must be as long as the package the server serves, so a cut-short download
        // fails here.
        assertEquals(new File("stubs/shopserver/files/shop.apk").length(), apk.length());
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // A second screen from the same Intent shows that cancel finishes the screen.
        UpdataActivity later = open(UpdataActivity.class, update);
        later.findViewById(R.id.cancel).performClick();
        assertTrue(later.isFinishing());
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        // The package URL names a file the server does not have, so the download fails and a toast
        // reports it.
        UpdataActivity screen = open(UpdataActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdataActivity.class)
                .putExtra("packageurl", server.url() + "/files/missing.apk").putExtra("isforce", "0").putExtra("title", "t").putExtra("desc", "d"));
        screen.findViewById(R.id.sure).performClick();
        waitFor(() -> "下载失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theAppClientFetchesChatUsersAndOffersTheUpdateOnTheMainScreen() throws Exception {
        MainActivity main = registeredMainScreen();
        // The client is built on the registered main screen. The dialogs and download checked
        // below belong to that screen.
        AppClient client = new AppClient(main);
        AtomicReference<HashMap> users = new AtomicReference<>();
        client.sendHttp(AppClient.app_easemob_userinfos, new JSONObject().put("usernames", new JSONArray().put("alice").put("nobody")),
                new EMValueCallBack<HashMap>() {
                    @Override
                    public void onSuccess(HashMap value) {
                        users.set(value);
                    }
                });
        // The server knows only alice, so the result map has one entry and the unknown name is
        // left out.
        waitFor(() -> users.get() != null);
        assertEquals("Alice", ((HashMap) users.get().get("alice")).get("nickname"));
        assertEquals(1, users.get().size());

        // Installing a package under the download provider's name makes canDownload return true.
        // The forced update then goes through DownloadManager.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new android.content.pm.ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(main.getPackageManager()).installPackage(downloads);
        assertTrue(com.f321.shop.download.DownLoadUtils.getInstance(main).canDownload());
        // isforce 1 makes the reply a forced update. Its message differs, and accepting it queues
        // the download and finishes the main screen.
        server.data.getJSONObject("upgrade").put("isforce", 1);
        client.sendHttp(AppClient.app_upgrade, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，更新后才能使用喔", shadowOf(forced).getMessage().toString());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        // The queued request fetches the package from the server's files path, under the title
        // asserted next.
        assertEquals(server.url() + "/files/shop.apk", shadowOf(request).getUri().toString());
        assertEquals("商城更新", shadowOf(request).getTitle().toString());
        assertTrue(main.isFinishing());

        // Resetting the dialog shadow means the next wait can find only the dialog the second
        // reply opens.
        ShadowAlertDialog.reset();
        // With the download provider disabled, accepting the update opens that package's app
        // details settings instead. That is why the request count below stays at 1.
        main.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // The reply changes to isforce 0 and versionCode 1, and the dialog that follows carries
        // the optional message.
        server.data.getJSONObject("upgrade").put("isforce", 0).put("versionCode", 1);
        client.sendHttp(AppClient.app_upgrade, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本有更新啦,欢迎亲们更新哟", shadowOf(optional).getMessage().toString());
        optional.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);
        assertEquals("package:com.android.providers.downloads", started(RuntimeEnvironment.getApplication(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());
        assertEquals(1, shadowOf(manager).getRequestCount());
    }
}
