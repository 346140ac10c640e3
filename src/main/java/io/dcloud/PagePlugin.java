/*
 * Helpers that the plugin classes call; both methods return the intent after sending it.
 */
package io.dcloud;

import android.content.Context;
import android.content.Intent;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/**
 * 页面插件方法的共同做法：把页面传来的参数依次放进 extras "one"、"two"、"three"，在应用内广播给主页面
 */
final class PagePlugin {
	private static final String[] NAMES = {"one", "two", "three"};

	private PagePlugin() {
	}

	static Intent broadcast(IWebview webview, String action, JSONArray args) {
		Intent intent = new Intent(action);
		// Only the first three arguments are kept. A null args sends an intent with no extras, and
		// nested arrays or objects arrive as their JSON text.
		for (int i = 0; args != null && i < args.length() && i < NAMES.length; i++) {
			intent.putExtra(NAMES[i], args.optString(i));
		}
		return send(webview, intent);
	}

	static Intent send(IWebview webview, Intent intent) {
		Context context = webview.obtainWebview().getContext();
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		return intent;
	}
}
