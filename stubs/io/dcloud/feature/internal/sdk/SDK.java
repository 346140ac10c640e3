// Stand-in for a class of the web-app runtime that hosts this code (io.dcloud), which no registry
// serves; a host program, not rebuilt: only the members that this project calls.
package io.dcloud.feature.internal.sdk;

import android.webkit.WebView;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;

/** The runtime's registry of the running web app and its webviews. */
public class SDK {
    public enum IntegratedMode {
        WEBAPP
    }

    /** The web app the runtime runs. */
    public static final class App {
        private final String id;

        App(String id) {
            this.id = id;
        }

        public String obtainAppId() {
            return id;
        }
    }

    private static final App app = new App("shop");
    private static final ArrayList<IWebview> webviews = new ArrayList<>();

    /** Makes the runtime's webview for a WebView and registers it; used by EntryProxy. */
    public static synchronized IWebview register(final WebView view) {
        final String id = "webview" + (webviews.size() + 1);
        IWebview webview = new IWebview() {
            @Override
            public void loadUrl(String url) {
                view.loadUrl(url);
            }

            @Override
            public void reload() {
                view.reload();
            }

            @Override
            public WebView obtainWebview() {
                return view;
            }

            @Override
            public String getId() {
                return id;
            }
        };
        webviews.add(webview);
        return webview;
    }

    public static synchronized void unregister(IWebview webview) {
        webviews.remove(webview);
    }

    public static App obtainCurrentApp() {
        return app;
    }

    public static synchronized IWebview obtainWebview(String appId, String webviewId) {
        for (IWebview webview : webviews) {
            if (app.obtainAppId().equals(appId) && webview.getId().equals(webviewId)) {
                return webview;
            }
        }
        return null;
    }

    public static synchronized ArrayList<IWebview> obtainAllIWebview() {
        return new ArrayList<>(webviews);
    }
}
