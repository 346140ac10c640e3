/*
 * Enqueues an installer package download with the system download manager, saving it in the app's
 * external Downloads folder. It then listens for download-complete broadcasts and, when its own
 * download finishes, opens the package installer on the file.
 */
package com.f321.shop.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * 用系统下载管理器下载安装包，下载完成后打开安装界面
 */
public class DownloadApk {

	public static void downloadApk(Context context, String url, String title, String appName) {
		// The application context keeps the receiver alive after the calling page closes.
		final Context app = context.getApplicationContext();
		final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDescription(appName);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
		final long id = manager.enqueue(request);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast fires for every download. Other ids are ignored, and so is a
				// missing id, which reads as -1.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
					return;
				}
				// Unregistered once its own download completes, so each call handles one
				// completion.
				app.unregisterReceiver(this);
				Uri apk = manager.getUriForDownloadedFile(id);
				// Null when the download did not succeed; in that case nothing is opened.
				if (apk != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(apk, "application/vnd.android.package-archive");
					// Read permission lets the installer open the content Uri. A new task is
					// needed because the start comes from no activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					app.startActivity(install);
				}
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
}
