/*
 * Loads the red packet settings from the response data and writes each one into the
 * RPPreferenceManager singleton. These include the greeting lists as JSON text, image URLs, money
 * limits for sending, withdrawal and transfer, a maximum group packet count and a password hashing
 * flag. It also stamps the current time as the settings time. The callback gets an empty array, so
 * readers must take the values from preferences.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RequestHelper;
import com.easemob.redpacketsdk.utils.RPLogger;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class RPSettingHelper extends RequestHelper<String[]> {

    @Override
    protected void handleResponse(JSONObject response) {
        RPLogger.log("RPSettingHelper", response.toString());


        JSONObject data = response.optJSONObject("data");

        JSONArray greetings = data.optJSONArray("Greetings");
        RPPreferenceManager.getInstance().setGreetings(greetings.toString());

        JSONArray constGreetings = data.optJSONArray("ConstGreetings");
        // When ConstGreetings is absent, the stored random greetings are left as they were, not
        // cleared.
        if (constGreetings != null) {
            RPPreferenceManager.getInstance().setRandomGreeting(constGreetings.toString());
        }

        // Only the 1x variant of each image URL is kept.
        String openUrl = data.optJSONObject("HbImageOpen").optString("1x");
        String bgUrl = data.optJSONObject("HbImageView").optString("1x");
        String limit = data.optString("SingleHbQuota");
        String minLimit = data.optString("MinMoney");
        String ownerName = data.optString("OwnerName");
        // The flag is true only when IsSetPasswordSha256 equals 1, so 0, 2 or a missing field all
        // give false.
        boolean isSHA256 = data.optInt("IsSetPasswordSha256") == 1;

        String minWithdrawMoney = data.optString("WithdrawMinMoney");
        String maxWithdrawMoney = data.optString("WithdrawMaxMoney");

        String minTransferMoney = data.optString("TransMinMoney");
        String maxTransferMoney = data.optString("TransMaxMoney");

        String JDMaxChargeMoney = data.optString("JdSingleRechargeMax");
        
        String insuranceDes = data.optString("InsuranceDes");
        
        // A missing MaxCountForGroup stores 0.
        int maxPacketCount = data.optInt("MaxCountForGroup");

        RPPreferenceManager.getInstance().setOpenUrl(openUrl);
        RPPreferenceManager.getInstance().setBgUrl(bgUrl);
        RPPreferenceManager.getInstance().setLimit(limit);
        RPPreferenceManager.getInstance().setSHA256(isSHA256);
        RPPreferenceManager.getInstance().setOwnerName(ownerName);
        RPPreferenceManager.getInstance().setMinLimit(minLimit);
        // The saved value is the wall-clock time of this response, in milliseconds.
        RPPreferenceManager.getInstance().setSettingExpiresTime(System.currentTimeMillis());

        RPPreferenceManager.getInstance().setMinWithdrawMoney(minWithdrawMoney);
        RPPreferenceManager.getInstance().setMaxWithdrawMoney(maxWithdrawMoney);
        RPPreferenceManager.getInstance().setJDMaxChargeMoney(JDMaxChargeMoney);
        RPPreferenceManager.getInstance().setMaxPacketCount(maxPacketCount);
        RPPreferenceManager.getInstance().setMinTransferMoney(minTransferMoney);
        RPPreferenceManager.getInstance().setMaxTransferMoney(maxTransferMoney);
        RPPreferenceManager.getInstance().setInsuranceDes(insuranceDes);
        
        notifySuccess(new String[0]);
    }

}
