/*
 * Collects the ID, MyAmount and LandingPage fields of the response data into a string map, keyed
 * by the same names as the server fields. After logging, it passes the map to the success
 * callback.
 */
package com.easemob.redpacketsdk.network;

import java.util.HashMap;
import java.util.Map;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class ReceivePacketHelper extends RequestHelper<Map<String, String>> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("ReceivePacketHelper", response.toString());

        Map<String, String> map = new HashMap<String, String>();

        JSONObject data = response.optJSONObject("data");

        map.put("ID", data.optString("ID"));
        map.put("MyAmount", data.optString("MyAmount"));
        map.put("LandingPage", data.optString("LandingPage"));

        notifySuccess(map);
    }

}
