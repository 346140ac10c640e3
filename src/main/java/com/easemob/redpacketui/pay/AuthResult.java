/*
 * Parses the Alipay auth result map: resultStatus is copied, and the "result" string is split on
 * "&" into key=value pairs that the getters look up by name. A null map, or one without "result",
 * leaves every field lookup null.
 */
package com.easemob.redpacketui.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝授权结果：resultStatus 与 result 中的 result_code、auth_code、user_id、nick_name
 */
public class AuthResult {
    private String resultStatus;
    private final Map<String, String> fields = new HashMap<>();

    /**
     * @param removeBrackets 去掉 result 中各值两端的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Splits at the first "=" only, so values may contain "="; pairs with no "=" or an empty
        // key are skipped, and a repeated key keeps its last value. Example: with removeBrackets,
        // auth_code="A=1" stores A=1.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                // Quotes come off only when both ends have one and the value has at least two
                // characters, so a lone " stays as it is and "" becomes empty.
                if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                fields.put(pair.substring(0, eq), value);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return fields.get("result_code");
    }

    public String getUserId() {
        return fields.get("user_id");
    }

    public String getNickName() {
        return fields.get("nick_name");
    }
}
