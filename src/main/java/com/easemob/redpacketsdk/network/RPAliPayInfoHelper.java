/*
 * Copies payment details from the response data into a string map, renaming BillRef to tradeNo and
 * OrderInfo to orderInfo, and passes the map to the success callback.
 */
package com.easemob.redpacketsdk.network;

import java.util.HashMap;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * 获取支付宝支付信息
 */
public class RPAliPayInfoHelper extends RequestHelper<HashMap<String, String>> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("RPAliPayInfoHelper", response.toString());

        JSONObject data = response.optJSONObject("data");

        HashMap<String, String> map = new HashMap<String, String>();

        // Callers must look these values up by the new keys, not by the server field names.
        map.put("tradeNo", data.optString("BillRef"));
        map.put("orderInfo", data.optString("OrderInfo"));

        notifySuccess(map);
    }

}
