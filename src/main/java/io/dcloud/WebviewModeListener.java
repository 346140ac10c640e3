/*
 * Links the runtime to the page layout of one activity.
 */
package io.dcloud;

import android.app.Activity;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.IWebview;

/**
 * 应用与运行时的衔接：运行时建好页面的 webview 后告知这里，webview 放进页面的根布局并保存在 webview 中
 */
public class WebviewModeListener {
	/**
	 * Null until onWebviewReady has run.
	 */
	public IWebview webview;
	private final ViewGroup root;

	public WebviewModeListener(Activity activity, ViewGroup root) {
		this.root = root;
	}

	public void onWebviewReady(IWebview webview) {
		this.webview = webview;
		// Index 0 places the webview under the root's other children, so those draw on top of it.
		root.addView(webview.obtainWebview(), 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
