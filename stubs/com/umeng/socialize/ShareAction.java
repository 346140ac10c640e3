// Stand-in for Umeng's share SDK, which no registry serves. A share service, not rebuilt: only the
// members that this project calls.
// open() shares to the first platform of the display list; the outcome is a cancel unless a test's
// own call to setNextOutcome sets another.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    public enum Outcome {
        CANCEL, RESULT, ERROR
    }

    private static Outcome nextOutcome = Outcome.CANCEL;
    private SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN};
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /** A test's own call: the outcome of the next open(). */
    public static synchronized void setNextOutcome(Outcome outcome) {
        nextOutcome = outcome;
    }

    /**
     * The page is ignored here, while Umeng's ShareAction shares it.
     */
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        Outcome outcome;
        synchronized (ShareAction.class) {
            outcome = nextOutcome;
            nextOutcome = Outcome.CANCEL;
        }
        if (listener == null) {
            return;
        }
        SHARE_MEDIA platform = platforms[0];
        listener.onStart(platform);
        if (outcome == Outcome.RESULT) {
            listener.onResult(platform);
        } else if (outcome == Outcome.ERROR) {
            listener.onError(platform, new IllegalStateException("share failed"));
        } else {
            listener.onCancel(platform);
        }
    }
}
