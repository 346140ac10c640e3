/*
 * Logs the upload response and signals success with an empty string, ignoring the response
 * content.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * 上传用户授权信息
 */
public class UploadAliAuthHelper extends RequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("UploadAliAuthHelper", response.toString());
        
        notifySuccess("");
    }

}
