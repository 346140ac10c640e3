// Part of the stand-in for the Alipay SDK (PayTask, AuthTask): the result a task gives, cancelled
// (resultStatus "6001") unless a test's own call has set the next one.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

final class NextResult {
    private Map<String, String> next;

    synchronized void set(Map<String, String> result) {
        next = result;
    }

    synchronized Map<String, String> take() {
        Map<String, String> result = next;
        next = null;
        if (result == null) {
            result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }
}
