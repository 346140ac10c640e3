/*
 * Exposes cache clearing and push alias setup to web pages. The first only broadcasts; the second
 * also stores values in app preferences before broadcasting.
 */
package io.dcloud;

import android.content.Context;
import android.content.Intent;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/**
 * 页面插件：清除缓存、推送别名与标签
 */
public class appUTIL {
	public static String clearCache = "com.f321.shop.clearCache";
	public static String setMsgPushAliasAndTag = "com.f321.shop.setMsgPushAliasAndTag";

	public void clearCache(IWebview webview, JSONArray args) {
		PagePlugin.broadcast(webview, clearCache, null);
	}

	/**
	 * [别名, 标签]。应用没有集成推送 SDK：别名与标签记在应用设置 "push" 中，等推送服务读取；
	 * 结果 num 为 "0"（已记下），没有别名时为 "1"
	 */
	public void setMsgPushAliasAndTag(IWebview webview, JSONArray args) {
		Context context = webview.obtainWebview().getContext();
		String alias = args == null ? "" : args.optString(0);
		// apply writes in the background, so the values may not be on disk yet when the broadcast
		// goes out.
		context.getSharedPreferences("push", Context.MODE_PRIVATE).edit()
				.putString("alias", alias).putString("tags", args == null ? "" : args.optString(1)).apply();
		// For example, ["u1", "vip"] gives "0", while a null or empty args gives "1".
		PagePlugin.send(webview, new Intent(setMsgPushAliasAndTag).putExtra("num", alias.isEmpty() ? "1" : "0"));
	}
}
