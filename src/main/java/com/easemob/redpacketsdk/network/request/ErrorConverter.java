/*
 * Turns a Volley failure into a JSONObject with a code and a message, picking one of four branches
 * by error type: timeout, server or auth failure, network failure, or anything else. RequestHelper
 * reads both keys with optString, so numeric and string codes come out as text alike.
 */
package com.easemob.redpacketsdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorConverter {
    /**
     * 转换Error
     */
    public static JSONObject convert(VolleyError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (error instanceof TimeoutError) {
                jsonObject.put("code", "-100");
                jsonObject.put("message", "\u670d\u52a1\u5668\u592a\u5fd9\u6216\u8bf7\u6c42\u8d85\u65f6");
            } else if (isServerError(error)) {
                // Replaces the object rather than adding to it, so only the keys set by
                // createServerErrorJson are returned.
                jsonObject = createServerErrorJson(error);
            } else if (isNetworkError(error)) {
                jsonObject.put("code", "-101");
                jsonObject.put("message", "\u672a\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            } else {
                // Covers every other case, such as a ParseError, and also a null error, since
                // instanceof is false for null.
                jsonObject.put("code", "-103");
                jsonObject.put("message",
                        "\u597d\u50cf\u54ea\u91cc\u51fa\u4e86\u70b9\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
            }
        } catch (JSONException e) {
            // On failure the stack trace is printed and the possibly partial object is still
            // returned; the result is never null.
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 判断是否连网失败
     */
    private static boolean isNetworkError(VolleyError error) {
        // Also true for Volley's NoConnectionError, which is a NetworkError subclass.
        return (error instanceof NetworkError);
    }

    /**
     * 判断服务器问题
     */
    private static boolean isServerError(VolleyError error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    /**
     * 封装服务器错误消息
     */
    private static JSONObject createServerErrorJson(VolleyError error) {
        JSONObject object = new JSONObject();
        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                // Stored as an int, for example 500, whereas the other branches store codes as
                // strings such as -102.
                object.put("code", networkResponse.statusCode);
                // After RedPacketJsonRequest rewrites the error, this is the response body text.
                object.put("message", error.getMessage());
            } else {
                object.put("code", "-102");
                object.put("message", "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
