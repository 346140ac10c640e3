/*
 * Reads the authorization string from the AuthStr field of the response data and, after logging
 * the raw response, passes it unchanged to the success callback.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * 获取alipay授权信息
 */
public class AliAuthHelper extends RequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("AliAuthHelper", response.toString());
        
        String byteStr = response.optJSONObject("data").optString("AuthStr");

        notifySuccess(byteStr);
    }

}
