/*
 * Builds a page of sent red packet records from the response data. It produces a head with total
 * money and count, a PageInfo, and one RedPacketInfo row per sent packet holding its type, money,
 * time, taken count and total count. The three are returned in a single map keyed head, page and
 * list.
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

public class SendRecordHelper extends RequestHelper<Map<String, Object>> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("SendRecordHelper", response.toString());

        PageInfo page = new PageInfo();
        RedPacketInfo head = new RedPacketInfo();
        List<RedPacketInfo> list = new ArrayList<RedPacketInfo>();
        Map<String, Object> map = new HashMap<String, Object>();

        JSONObject data = response.optJSONObject("data");

        // An object with no keys counts as having no records, which gives zeros and an empty list.
        if (data.length() > 0) {

            page.offset = data.optInt("Offset");
            page.length = data.optInt("Length");
            // page.total and head.totalCount both come from RedpacketCount.
            page.total = data.optInt("RedpacketCount");

            head.totalMoney = data.optString("TotalAmount");
            head.totalCount = data.optInt("RedpacketCount");
            head.itemType = 0;

            JSONArray jsonArray = data.optJSONArray("List");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);

                    RedPacketInfo item = new RedPacketInfo();

                    item.redPacketType = object.optString("Type");
                    item.redPacketAmount = object.optString("Money");
                    item.date = object.optString("DateTime");
                    // Each row keeps how many of its packets were taken out of the total, for
                    // example TakenCount 3 of TotalCount 5.
                    item.totalCount = object.optInt("TotalCount");
                    item.takenCount = object.optInt("TakenCount");
                    item.moneyMessage = object.optString("ProductName");
                    item.itemType = 1;

                    list.add(item);
                }
            }
        } else {
            // Unlike the received record summary, no bestCount is set here.
            head.totalMoney = "0.00";
            head.totalCount = 0;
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
