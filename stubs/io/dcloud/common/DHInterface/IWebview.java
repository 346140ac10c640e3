// Stand-in for a class of the web-app runtime that hosts this code (io.dcloud), which no registry
// serves; a host program, not rebuilt: only the members that this project calls.
package io.dcloud.common.DHInterface;

import android.webkit.WebView;

/** A page's webview as the runtime hands it out. */
public interface IWebview {
    void loadUrl(String url);

    void reload();

    WebView obtainWebview();

    /** The id by which SDK.obtainWebview finds this webview. */
    String getId();
}
