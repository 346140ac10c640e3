/*
 * Only logs the statistics response, writing a placeholder text when it is null. It never calls
 * notifySuccess, so no result reaches a listener.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class StatisticsHelper extends RequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("StatisticsHelper", response != null ? response.toString() : "Response is Empty!");

        // Statistics do not need to process response data.
    }

}
