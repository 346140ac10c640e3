/*
 * Application class that starts xUtils when the process starts. It keeps a shared list of open
 * activities, so all pages of one class can be closed from anywhere. It also offers static helpers
 * for the app version code and for device details. The activity list is guarded by the class lock,
 * and finishActivity only finds pages that were passed to addActivity.
 */
package com.f321.shop.App;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：启动 xUtils，记录打开的页面，提供版本号与设备信息
 */
public class ShopApp extends Application {
	private static final List<Activity> activities = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
	}

	public static synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static synchronized void deleteActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭这一类的所有页面
	 */
	public static synchronized void finishActivity(Class<?> cls) {
		// Loops over a copy, so the list can change during the loop without breaking it. Only the
		// exact class matches; subclasses are not closed.
		for (Activity activity : new ArrayList<>(activities)) {
			if (activity.getClass() == cls) {
				activity.finish();
			}
		}
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name yields 0 instead of an exception.
			return 0;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 没有读取权限或没有电话模块时为空
	 */
	public static String getImei(Context context) {
		try {
			// When the telephony service is missing, the NullPointerException raised here is also
			// caught and turned into an empty string.
			String imei = telephony(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			String imsi = telephony(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * 屏幕像素尺寸，如 "1080x1920"
	 */
	public static String getPhoneSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}
}
