/*
 * Logs the response and returns the Username field of its data object to the caller through the
 * success callback, as a plain string.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * 获取username
 */
public class AliUserHelper extends RequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("AliUserHelper", response.toString());
        
        String username = response.optJSONObject("data").optString("Username");

        notifySuccess(username);
    }

}
