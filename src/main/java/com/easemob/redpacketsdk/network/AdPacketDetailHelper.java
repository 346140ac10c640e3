/*
 * Parses the detail response of an advertisement red packet. It logs the raw JSON, copies the
 * fields of data.Info into one new RedPacketInfo, and hands that object to the listener through
 * notifySuccess.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 *广告红包详情接口
 */
public class AdPacketDetailHelper extends RequestHelper<RedPacketInfo> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("ADPacketDetailHelper", response.toString());

        RedPacketInfo info = new RedPacketInfo();

        // Every field below comes from the Info object nested inside data, not from data itself.
        JSONObject data = response.optJSONObject("data").optJSONObject("Info");

		info.totalMoney = data.optString("Amount");
		info.bannerURL1st = data.optString("BannerURL1X");
		info.bannerURL2nd = data.optString("BannerURL2X");
		info.bannerURL3rd = data.optString("BannerURL3X");
		info.redPacketId = data.optString("ID");
		info.landingPage = data.optString("LandingPage");
		info.logoURL = data.optString("LogoURL");
		info.myAmount = data.optString("MyAmount");
		info.ownerName = data.optString("OwnerName");
		info.redPacketGreeting = data.optString("Message");
		info.adBgColor = data.optString("BackgroundColor");
		// Status is the only field read as a number, so a missing Status gives 0, while missing
		// text fields give empty strings.
		info.status = data.optInt("Status");
		info.timeLength = data.optString("TimeLength");
		info.shareMsg = data.optString("ShareMessage");
		info.shareUrl = data.optString("ShareUrl");
		info.campaignCode = data.optString("CampaignCode");
		
		notifySuccess(info);
    }

}
