/*
 * Logs the unbind response and reports success with an empty string, without reading any field of
 * the response.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * 通知服务器解除绑定
 */
public class UnbindAliUserHelper extends RequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("UnbindAliUserHelper", response.toString());
        
        notifySuccess("");
    }

}
