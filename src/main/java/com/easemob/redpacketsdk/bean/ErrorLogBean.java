/*
 * One failed request's record, written as a single JSON object per log line; toJson leaves out any
 * null field, since JSONObject.put with a null value removes the key.
 */
package com.easemob.redpacketsdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条错误日志
 */
public class ErrorLogBean {
    public String type;
    public String url;
    public String time;
    public String message;
    public String requestId;

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("url", url).put("time", time)
                .put("message", message).put("requestId", requestId);
    }
}
