/*
 * Builds the packet API's URLs and JSON bodies from a shared prefix. String query values pass
 * through encode, which turns null into "" and applies UTF-8 form encoding, while offsets and
 * lengths are appended as plain numbers. Both token builders produce the same JSON object from a
 * TokenData.
 */
package com.easemob.redpacketsdk.utils;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.TokenData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造请求地址与请求参数（请求头由 RequestUtil 构造）
 */
public class RequestUtils {
    private static final String API = RedPacket.SERVER_URL + "/api/hongbao";
    private static RequestUtils instance;

    private RequestUtils() {
    }

    public static synchronized RequestUtils getInstance() {
        if (instance == null) {
            instance = new RequestUtils();
        }
        return instance;
    }

    private static String encode(String value) {
        try {
            // Form encoding turns "a b&c" into "a+b%26c"; UTF-8 is a charset every Java runtime
            // supports, so the catch is not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 收到的红包记录
     */
    public String buildReceivedRecordListUrl(int offset, int length) {
        // Example: offset 12 and length 12 give API + "/record/received?offset=12&length=12".
        return API + "/record/received?offset=" + offset + "&length=" + length;
    }

    /**
     * 发出的红包记录
     */
    public String buildSentRecordListUrl(int offset, int length) {
        return API + "/record/sent?offset=" + offset + "&length=" + length;
    }

    public String buildCheckStatusUrl(String redPacketId) {
        return API + "/status?id=" + encode(redPacketId);
    }

    public String buildPacketDetailUrl(String redPacketId, String username, int offset, int length) {
        // Example: id "p 1", username null, offset 0, length 12 give
        // "/detail?id=p+1&username=&offset=0&length=12".
        return API + "/detail?id=" + encode(redPacketId) + "&username=" + encode(username)
                + "&offset=" + offset + "&length=" + length;
    }

    public JSONObject buildRpTokenParams(TokenData tokenData) {
        JSONObject params = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null TokenData fields are left
            // out of the body; on an exception the error is logged and the partly built object is
            // still returned.
            params.put("appId", tokenData.appId).put("userName", tokenData.userName).put("imToken", tokenData.imToken)
                    .put("timestamp", tokenData.timestamp).put("authMethod", tokenData.authMethod);
        } catch (JSONException e) {
            RPLogger.log("RequestUtils", e.toString());
        }
        return params;
    }

    public JSONObject buildSignTokenParams(TokenData tokenData) {
        // Returns the same body as buildRpTokenParams.
        return buildRpTokenParams(tokenData);
    }
}
