// Stand-in for Umeng's share SDK, which no registry serves. A share service, not rebuilt: only the
// members that this project calls.
package com.umeng.socialize.media;

/** A web page to share. */
public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

}
