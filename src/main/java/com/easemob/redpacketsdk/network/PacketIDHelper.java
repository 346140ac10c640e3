/*
 * Logs the response and reports the ID field of its data object, as a string, through the success
 * callback.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class PacketIDHelper extends RequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("PacketIDHelper", response.toString());

        JSONObject data = response.optJSONObject("data");

        notifySuccess(data.optString("ID"));
    }

}
