/*
 * Turns a red packet detail response into three results held in one map: a head RedPacketInfo with
 * sender, receiver and totals, a PageInfo for paging, and a list of recipient rows. Data flows
 * from data.Info and its Statistics object into head, and from data.RecipientsGroup into page and
 * list. The map is delivered once, through notifySuccess, after every part is built.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PacketDetailHelper extends RequestHelper<HashMap<String, Object>> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("PacketDetailHelper", response.toString());

        RedPacketInfo head = new RedPacketInfo();
        PageInfo page = new PageInfo();
        List<RedPacketInfo> list = new ArrayList<RedPacketInfo>();

        HashMap<String, Object> map = new HashMap<String, Object>();

        JSONObject data = response.optJSONObject("data");

        // Status is read from the data object itself, one level above the Info fields that follow.
        head.status = data.optInt("Status");

        JSONObject info = data.optJSONObject("Info");

        head.redPacketId = info.optString("ID");
        head.redPacketGreeting = info.optString("Message");
        head.fromUserId = info.optString("SenderDuid");
        head.fromNickName = info.optString("SenderNickname");
        head.fromAvatarUrl = info.optString("SenderAvatar");
        head.toUserId = info.optString("ReceiverDuid");
        head.toNickName = info.optString("ReceiverNickname");
        head.toAvatarUrl = info.optString("ReceiverAvatar");
        head.redPacketType = info.optString("Type");


        // Counts and amounts live in a Statistics object nested inside Info.
        JSONObject statistics = info.optJSONObject("Statistics");

        head.takenCount = statistics.optInt("Taken");
        head.totalCount = statistics.optInt("Total");
        head.redPacketAmount = statistics.optString("Amount");
        head.takenMoney = statistics.optString("TakenAmount");
        head.myAmount = statistics.optString("MyAmount");
        head.timeLength = statistics.optString("TimeLength");

        // itemType 0 marks the header entry and the rows below get 1, so the two kinds can be told
        // apart while sharing the RedPacketInfo type.
        head.itemType = 0;

        JSONObject recipientsGroup = data.optJSONObject("RecipientsGroup");

        page.offset = recipientsGroup.optInt("Offset");
        page.length = recipientsGroup.optInt("Length");

        JSONArray jsonArray = recipientsGroup.optJSONArray("List");

        // A missing List leaves the list empty instead of failing, so the map still carries all
        // three keys.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.optJSONObject(i);

                RedPacketInfo item = new RedPacketInfo();

                item.toUserId = object.optString("UserId");
                item.toNickName = object.optString("Nickname");
                item.redPacketAmount = object.optString("Money");
                item.date = object.optString("DateTime");
                item.toAvatarUrl = object.optString("Avatar");
                item.isBest = object.optBoolean("IsMaxAmount");
                // Rows carry no type of their own, so each one copies the packet type already read
                // into head.
                item.redPacketType = head.redPacketType;
                item.itemType = 1;

                list.add(item);
            }
        }

        map.put("head", head);
        map.put("page", page);
        map.put("list", list);

        notifySuccess(map);
    }

}
