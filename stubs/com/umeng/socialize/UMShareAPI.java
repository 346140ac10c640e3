// Stand-in for Umeng's share SDK, which no registry serves. A share service, not rebuilt: only the
// members that this project calls.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** Hands activity results to the share SDK; the stand-in has none to take. */
public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
