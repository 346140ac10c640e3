// Stand-in for the Alipay SDK's PayTask, which no registry serves. Alipay is a billing and sign-in
// service, not rebuilt: the result says cancelled (resultStatus "6001") unless a test's own call to
// setNextResult gives the result of the next call.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {
    private static final NextResult results = new NextResult();

    public PayTask(Activity activity) {
    }

    /** A test's own call: the result that the next payV2 gives. */
    public static void setNextResult(Map<String, String> result) {
        results.set(result);
    }

    /**
     * Returns at once with no payment screen, unlike Alipay's PayTask, which blocks until the user
     * answers.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return results.take();
    }
}
