/*
 * Base for request classes: it builds Volley requests for GET, POST and DELETE and hands them to
 * RedPacket.addToRequestQueue. It acts as both the success and the error listener of each request
 * it builds. Successful replies go to dispatchResponse, which calls the subclass's handleResponse
 * only for code 0000 and otherwise reports an error. Volley failures go through ErrorConverter.
 * Both paths set the stored token to an empty string on codes -1 and -2 and report through the one
 * callback set by setCallback, which must be set before a reply arrives or the result is dropped.
 */
package com.easemob.redpacketsdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.ErrorLogBean;
import com.easemob.redpacketsdk.utils.FileUtil;
import com.easemob.redpacketsdk.utils.RPLogger;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketsdk.utils.RequestUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName RequestHelper
 * @Description 提供请求方式 get, post, delete 提供参数的封装 设置Header 进行响应回调
 */
public abstract class RequestHelper<T> implements Response.ErrorListener, Response.Listener {

    /**
     * Single receiver of results; when null, notifySuccess and notifyError do nothing.
     */
    private RPValueCallback<T> callback;
    /**
     * Set by every create method and read only when an error is logged, so it holds the URL of the
     * last request built by this helper.
     */
    private String url;

    /**
     * GET请求
     *
     * @param url 请求的url
     */
    protected RedPacketJsonRequest createGetRequest(String url) {
        this.url = url;
        return new RedPacketJsonRequest(
                Request.Method.GET,
                url,
                null,
                null,
                this,
                this);
    }

    /**
     * Unlike the RedPacketJsonRequest builders, this and createJsonRequest use Volley's
     * JsonObjectRequest. They keep its default retry policy and skip both the FileUtil upload
     * check and the rewrite of error bodies into messages; only the headers are overridden.
     */
    protected JsonObjectRequest createJsonObjectRequest(String url, JSONObject body) {
        this.url = url;
        return new JsonObjectRequest(Request.Method.POST, url, body, this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestUtil.getInstance().getRequestHeader();
            }
        };
    }

    /**
     * Same as createJsonObjectRequest, except that the body is a raw string sent as given.
     */
    protected JsonObjectRequest createJsonRequest(String url, String string) {
        this.url = url;
        return new JsonObjectRequest(Request.Method.POST, url, string, this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestUtil.getInstance().getRequestHeader();
            }
        };
    }

    /**
     * POST请求
     *
     * @param url          请求的url
     * @param retryPolicy  请求重试策略
     * @param params       请求参数
     */
    protected RedPacketJsonRequest createRequest(String url, RetryPolicy retryPolicy, Map<String, String> params) {
        // A null retryPolicy falls back to the 30-second, no-retry policy in RedPacketJsonRequest.
        this.url = url;
        return new RedPacketJsonRequest(
                Request.Method.POST,
                url,
                retryPolicy,
                params,
                this,
                this);
    }

    protected RedPacketJsonRequest createPostRequest(String url, Map<String, String> params) {
        this.url = url;
        return new RedPacketJsonRequest(Request.Method.POST,
                url,
                null,
                params,
                this,
                this);
    }


    /**
     * DELETE请求
     *
     * @param url          请求的url
     */
    protected RedPacketJsonRequest createDeleteRequest(String url) {
        this.url = url;
        return new RedPacketJsonRequest(
                Request.Method.DELETE,
                url,
                null,
                null,
                this,
                this);
    }

    /**
     * 设置请求回调
     *
     * @param callback 请求回调
     */
    public void setCallback(RPValueCallback<T> callback) {
        this.callback = callback;
    }


    protected void notifySuccess(T object) {
        if (callback != null) {
            callback.onSuccess(object);
        }
    }

    /**
     * Called only for replies whose code is 0000, and receives the whole reply object.
     */
    protected abstract void handleResponse(JSONObject data);

    /**
     * 发送一个POST请求
     */
    public void sendPost(String url, RetryPolicy retryPolicy, Map<String, String> params) {
        RedPacketJsonRequest request = createRequest(url, retryPolicy, params);
        RedPacket.getInstance().addToRequestQueue(request, "");
    }

    public void sendPostBody(String url, String body) {
        JsonObjectRequest request = createJsonRequest(url, body);
        RedPacket.getInstance().addToRequestQueue(request, "");
    }

    public void sendPostParams(String url, Map<String, String> params) {
        RedPacketJsonRequest request = createPostRequest(url, params);
        RedPacket.getInstance().addToRequestQueue(request, "");
    }

    public void sendPostJson(String url, JSONObject jsonObject) {
        JsonObjectRequest request = createJsonObjectRequest(url, jsonObject);
        RedPacket.getInstance().addToRequestQueue(request, "");
    }

    public void dispatchResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optString yields an empty string when code is missing, which fails the 0000 check
            // and is reported as an error.
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message", "fallback message");
            if (code.equals("0000")) {
                handleResponse(jsonObject);
            } else {
                RPLogger.log("RPRequestHelper", jsonObject.toString());
                // For example, a reply with code -2 empties the stored token and calls onError
                // with code -2 and an empty description.
                notifyError(code, tokenError(code, message));
            }
        } else {
            // A null reply is reported with the same -103 code that ErrorConverter uses for
            // unknown failures.
            notifyError("-103",
                    "\u597d\u50cf\u54ea\u91cc\u51fa\u4e86\u70b9\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
        }
    }

    /**
     * 发送一个DELETE请求
     */
    public void sendDelete(String url) {
        RedPacketJsonRequest request = createDeleteRequest(url);
        RedPacket.getInstance().addToRequestQueue(request, "");
    }


    protected void notifyError(String code, String description) {
        if (callback != null) {
            callback.onError(code, description);
        }
    }

    public void sendGet(String url) {
        RedPacketJsonRequest request = createGetRequest(url);
        RedPacket.getInstance().addToRequestQueue(request, "");
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // Logged only when present; ErrorConverter handles a null error by falling into its -103
        // branch.
        if (volleyError != null) {
            RPLogger.log("RPOriginalHelper", volleyError.toString());
        }

        JSONObject errorObject = ErrorConverter.convert(volleyError);

        RPLogger.log("RPRequestHelper", errorObject.toString());

        // Codes from ErrorConverter may be numeric HTTP statuses, which optString returns as text,
        // such as 401.
        String code = errorObject.optString("code", "-103");
        String message = errorObject.optString("message",
                "\u597d\u50cf\u54ea\u91cc\u51fa\u4e86\u70b9\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
        // A server's error reply keeps its own code in the body, which ErrorConverter passes on as
        // the message; that code decides whether the token is cleared.
        String replyCode = code;
        try {
            // For example, a 401 reply with body {"code":"-2"} gives code 401 and replyCode -2, so
            // the token is emptied and the callback gets 401 with an empty message. A plain-text
            // body throws here and leaves replyCode equal to code.
            replyCode = new JSONObject(message).optString("code", code);
        } catch (JSONException e) {
            // not a server reply
        }
        message = tokenError(replyCode, message);
        // The callback gets the HTTP or converter code, not replyCode.
        notifyError(code, message);
        // Runs after the callback, so the message written to the file is the one the callback
        // received, possibly blank, together with the last built URL, the time in milliseconds and
        // RequestUtil's request id.
        ErrorLogBean bean = FileUtil.getInstance().createObject("rp.error.be", url,
                String.valueOf(System.currentTimeMillis()), message, RequestUtil.getInstance().getRequestId());
        FileUtil.getInstance().writeObjectToFile(bean);
    }

    /**
     * For codes "-1" and "-2", from the server's reply or from the error, the stored token is
     * cleared and the message blanked before the callback is notified.
     */
    private String tokenError(String code, String message) {
        if (code.equals("-1") || code.equals("-2")) {
            RPPreferenceManager.getInstance().setRPToken("");
            return "";
        }
        return message;
    }

    @Override
    public void onResponse(Object response) {
        // The listener is raw-typed, so the reply arrives as Object; each request built here
        // delivers a JSONObject, which makes the cast hold.
        dispatchResponse((JSONObject) response);
    }
}
