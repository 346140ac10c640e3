/*
 * Stores the token and its shortened lifetime from the response data in RPPreferenceManager first,
 * then hands the token to the success callback.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RPTokenHelper extends RequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("RPTokenHelper", response.toString());

        JSONObject data = response.optJSONObject("data");

        String token = data.optString("token");
        // 有效期减去30分钟
        long expiresTime = data.optLong("expiresIn") * 1000 - TimeUnit.MINUTES.toMillis(30);

        // With expiresIn 3600, the stored expiry is 3,600,000 - 1,800,000 = 1,800,000 ms. Any
        // lifetime under 30 minutes makes the value negative.
        RPPreferenceManager.getInstance().setRPToken(token);
        RPPreferenceManager.getInstance().setTokenExpiresTime(expiresTime);

        notifySuccess(token);
    }

}
