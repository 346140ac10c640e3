/*
 * A Volley request that sends form parameters with headers from RequestUtil, parses the reply body
 * as UTF-8 JSON, and hands results to the listener and error listener given at construction. Error
 * replies that carry a body are rewrapped so their text survives as the error message. Each
 * construction also calls FileUtil.checkUpload with the current time in milliseconds.
 */
package com.easemob.redpacketsdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.easemob.redpacketsdk.utils.FileUtil;
import com.easemob.redpacketsdk.utils.RequestUtil;

import java.util.Map;

import org.json.JSONObject;

public class RedPacketJsonRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private Response.ErrorListener errorListener;

    private Map<String, String> params;


    /**
     * Params may be null; getParams then returns null, which Volley treats as no request body.
     */
    public RedPacketJsonRequest(int method, String url, RetryPolicy retryPolicy, Map<String, String> params,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        if (retryPolicy != null) {
            setRetryPolicy(retryPolicy);
        } else {
            //更改默认超时时间为30秒，不重试
            setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        }
        this.params = params;
        this.listener = listener;
        this.errorListener = errorListener;
        // 每次初始化request的时候，检查本地文件是否需要上传
        FileUtil.getInstance().checkUpload(System.currentTimeMillis());
    }


    /**
     * 通知网络请求结果
     */
    protected void notifyResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        notifyResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RequestUtil.getInstance().getRequestHeader();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * 改变原生Volley的默认错误解析方式
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Replaces the error with a server error that keeps the response and whose message is the
        // response body, so ErrorConverter can pass the server's status and text on.
        if (volleyError.networkResponse != null &&
                volleyError.networkResponse.data != null) {
            // Decodes with the platform default charset, whereas parseNetworkResponse names UTF-8.
            final String body = new String(volleyError.networkResponse.data);
            // The anonymous subclass keeps the original NetworkResponse, so ErrorConverter can
            // still read its status code; a 401 or 404 reply with a body becomes a ServerError
            // here.
            volleyError = new ServerError(volleyError.networkResponse) {
                @Override
                public String getMessage() {
                    return body;
                }
            };
        }
        return volleyError;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A body that is not a JSON object, including an empty one, throws and becomes a
            // ParseError, which ErrorConverter maps to code -103.
            String jsonString = new String(response.data, "UTF-8");
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

}
