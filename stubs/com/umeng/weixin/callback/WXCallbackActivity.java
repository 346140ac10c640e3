// Stand-in for Umeng's share SDK, which no registry serves. A share service, not rebuilt: only the
// members that this project calls.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

/** WeChat's login and share callback screen; WeChat is an outside service: this one just closes. */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
