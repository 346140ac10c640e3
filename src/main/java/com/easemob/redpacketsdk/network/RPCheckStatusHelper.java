/*
 * Queries a red packet's status and returns a RedPacketInfo holding its ID, type, greeting, group
 * and receiver. When a group is present, the group takes the receiver's place.
 */
package com.easemob.redpacketsdk.network;

import android.text.TextUtils;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * 红包状态查询接口
 */
public class RPCheckStatusHelper extends RequestHelper<RedPacketInfo> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("RPCheckStatusHelper", response.toString());

        JSONObject data = response.optJSONObject("data");

        RedPacketInfo info = new RedPacketInfo();

        info.redPacketId = data.optString("ID");
        info.redPacketType = data.optString("Type");
        info.redPacketGreeting = data.optString("Message");
        info.toGroupId = data.optString("GroupId");
        info.toUserId = data.optString("ReceiverDuid");
        // For a group packet, the group ID overwrites the receiver: GroupId "g1" with ReceiverDuid
        // "u1" leaves toUserId as "g1".
        if(!TextUtils.isEmpty(info.toGroupId)){
            info.toUserId = info.toGroupId;
        }
        
        notifySuccess(info);
    }

}
