// Stand-in for a class of the web-app runtime that hosts this code (io.dcloud), which no registry
// serves; a host program, not rebuilt: only the members that this project calls.
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * Runs the web app in an Android WebView inside the activity: the page is the app's start page in
 * assets (apps/shop/www/index.html); once its webview is made, WebviewModeListener is told.
 * The back key goes back in the webview's history.
 */
public class EntryProxy {
    public static final String START_PAGE = "file:///android_asset/apps/shop/www/index.html";
    private final WebviewModeListener listener;
    private IWebview webview;

    private EntryProxy(WebviewModeListener listener) {
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, WebviewModeListener listener) {
        return new EntryProxy(listener);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, Object unused) {
        WebView view = new WebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient());
        webview = SDK.register(view);
        view.loadUrl(START_PAGE);
        listener.onWebviewReady(webview);
    }

    public void onPause(Activity activity) {
        webview.obtainWebview().onPause();
    }

    public void onResume(Activity activity) {
        webview.obtainWebview().onResume();
    }

    public void onNewIntent(Activity activity, android.content.Intent intent) {
    }

    public void onStop(Activity activity) {
        SDK.unregister(webview);
        webview.obtainWebview().destroy();
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
    }

    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        if (type == ISysEventListener.SysEventType.onKeyDown && ((Object[]) args)[0].equals(KeyEvent.KEYCODE_BACK)
                && webview.obtainWebview().canGoBack()) {
            webview.obtainWebview().goBack();
            return true;
        }
        return false;
    }
}
