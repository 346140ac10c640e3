/*
 * Exposes the scan, password-page and share calls to web pages as in-app broadcasts.
 */
package io.dcloud;

import android.content.Intent;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/**
 * 页面插件：扫码、支付密码页、分享
 */
public class appUI {
	public static String scanQrCode = "com.f321.shop.scanQrCode";
	public static String showInputPassword = "com.f321.shop.showInputPassword";
	public static String hideInputPassword = "com.f321.shop.hideInputPassword";
	public static String appShare = "com.f321.shop.appShare";

	public void scanQrCode(IWebview webview, JSONArray args) {
		PagePlugin.broadcast(webview, scanQrCode, null);
	}

	/** [输入后回调的页面函数名]；回调在发起的 webview 中执行 */
	public void showInputPassword(IWebview webview, JSONArray args) {
		// Sent directly instead of through broadcast because the extras are named js_fun and
		// webviewId. These are the names PswActivity copies into its own broadcasts, so a reply
		// can find the page function and the webview.
		PagePlugin.send(webview, new Intent(showInputPassword).putExtra("js_fun", args.optString(0))
				.putExtra("webviewId", webview.getId()));
	}

	public void hideInputPassword(IWebview webview, JSONArray args) {
		PagePlugin.broadcast(webview, hideInputPassword, null);
	}

	/** [标题, 链接, 描述] */
	public void appShare(IWebview webview, JSONArray args) {
		// The title, link and description arrive in "one", "two" and "three".
		PagePlugin.broadcast(webview, appShare, args);
	}
}
