/*
 * Builds a page of received red packet records: a head summary with total money, count and max
 * packet count, a PageInfo, and a list with one row per record. All three go into one map under
 * head, page and list. An empty data object produces a zeroed head and page with an empty list
 * instead of parsed values.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivedRecordHelper extends RequestHelper<Map<String, Object>> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("ReceivedRecordHelper", response.toString());

        PageInfo page = new PageInfo();
        RedPacketInfo head = new RedPacketInfo();
        List<RedPacketInfo> list = new ArrayList<RedPacketInfo>();
        Map<String, Object> map = new HashMap<String, Object>();

        JSONObject data = response.optJSONObject("data");
        // data.length() counts the object's keys, so an object with no fields takes the else
        // branch below.
        if (data.length() > 0) {

            page.offset = data.optInt("Offset");
            page.length = data.optInt("Length");
            // RedpacketCount fills both page.total and head.totalCount.
            page.total = data.optInt("RedpacketCount");

            head.totalMoney = data.optString("TotalAmount");
            head.totalCount = data.optInt("RedpacketCount");
            head.bestCount = data.optInt("MaxRedpacketCount");
            head.itemType = 0;

            JSONArray jsonArray = data.optJSONArray("List");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);

                    RedPacketInfo item = new RedPacketInfo();

                    item.fromAvatarUrl = object.optString("Avatar");
                    item.toNickName = object.optString("Nickname");
                    item.redPacketAmount = object.optString("Money");
                    item.date = object.optString("DateTime");
                    item.moneyMessage = object.optString("ProductName");
                    item.redPacketType = object.optString("Type");
                    // The Type field is kept twice: as text in redPacketType, and parsed as an
                    // integer in status.
                    item.status = object.optInt("Type");
                    item.itemType = 1;

                    list.add(item);
                }
            }
        } else {
            // Zero money is given as the text 0.00, which matches the string form in which
            // TotalAmount is stored.
            head.totalMoney = "0.00";
            head.totalCount = 0;
            head.bestCount = 0;
            head.itemType = 0;

            page.offset = 0;
            page.length = 0;
            page.total = 0;
        }

        map.put("head", head);
        map.put("page", page);
        map.put("list", list);

        notifySuccess(map);
    }

}
