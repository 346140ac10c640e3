/*
 * Checks whether the system download provider is enabled and, when it is not, opens its app
 * details screen in settings. One shared instance holds the application context.
 */
package com.f321.shop.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * 系统下载管理器是否可用；不可用时引导用户去启用
 */
public class DownLoadUtils {
	private static final String DOWNLOAD_PROVIDER = "com.android.providers.downloads";
	private static DownLoadUtils instance;
	private final Context context;

	private DownLoadUtils(Context context) {
		// Uses the application context so the shared instance does not hold an activity. The
		// context kept is the one from the first caller.
		this.context = context.getApplicationContext();
	}

	public static synchronized DownLoadUtils getInstance(Context context) {
		if (instance == null) {
			instance = new DownLoadUtils(context);
		}
		return instance;
	}

	public boolean canDownload() {
		try {
			int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PROVIDER);
			// The default and enabled states both count as usable.
			return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
		} catch (IllegalArgumentException e) {
			// Thrown when the provider package is not installed on the device.
			return false;
		}
	}

	/**
	 * 打开下载管理器的应用详情页
	 */
	public void skipToDownloadManager() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOAD_PROVIDER));
		// Needed because the start comes from the application context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
