// Stand-in for the Alipay SDK's AuthTask, which no registry serves. Alipay is a billing and sign-in
// service, not rebuilt: the result says cancelled (resultStatus "6001") unless a test's own call to
// setNextResult gives the result of the next call.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    private static final NextResult results = new NextResult();

    public AuthTask(Activity activity) {
    }

    /** A test's own call: the result that the next authV2 gives. */
    public static void setNextResult(Map<String, String> result) {
        results.set(result);
    }

    /**
     * Returns at once with no sign-in screen, unlike Alipay's AuthTask, which blocks until the
     * user answers.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return results.take();
    }
}
