/*
 * Logs the response under the UploadLog tag and reports success with an empty string.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class UploadLogHelper extends RequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("UploadLog", response.toString());
        
        notifySuccess("");
    }

}
