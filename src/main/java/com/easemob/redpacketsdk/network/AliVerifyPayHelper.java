/*
 * Reads the integer Status from the response data and reports it through notifySuccess, so a
 * missing Status is reported as 0.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * 验证支付结果
 */
public class AliVerifyPayHelper extends RequestHelper<Integer> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("AliVerifyPayHelper", response.toString());
        
        int data = response.optJSONObject("data").optInt("Status");

        notifySuccess(data);
    }

}
