/*
 * Sends the ad-packet requests and relays each result to the attached callback. Each call creates
 * its own helper, so the model keeps no state between requests; the view field inherited through
 * AliAuthModel is checked on every result, and once it is null the result is dropped. The callback
 * interface extends AuthCallback, so one view also receives the Alipay authorization results.
 */
package com.easemob.redpacketsdk.model.impl;

import android.text.TextUtils;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.AdPacketDetailHelper;
import com.easemob.redpacketsdk.network.ReceivePacketHelper;
import com.easemob.redpacketsdk.network.StatisticsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告红包的请求：详情、领取与统计（支付宝授权见 AliAuthModel）
 */
public class ADPacketModel extends AliAuthModel<ADPacketModel.ADPacketCallback> {
    public interface ADPacketCallback extends AuthCallback {
        void onDetailSuccess(RedPacketInfo redPacketInfo);

        void onDetailError(String code, String message);

        void onReceiveSuccess(Map<String, String> receiveInfo);

        void onReceiveError(String code, String message);
    }

    /**
     * GET with the packet id appended to the detail URL; the parsed RedPacketInfo goes to
     * onDetailSuccess.
     */
    public void requestPacketDetail(String packetId) {
        AdPacketDetailHelper helper = new AdPacketDetailHelper();
        helper.setCallback(new RPValueCallback<RedPacketInfo>() {
            @Override
            public void onSuccess(RedPacketInfo info) {
                if (!isViewDetached()) view.onDetailSuccess(info);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onDetailError(code, message);
            }
        });
        helper.sendGet(API + "/ad/detail?id=" + packetId);
    }

    /**
     * Posts the packet ID with the receiver's nickname and avatar; the resulting map goes to
     * onReceiveSuccess.
     */
    public void receivePacket(RedPacketInfo packet) {
        ReceivePacketHelper helper = new ReceivePacketHelper();
        helper.setCallback(new RPValueCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                if (!isViewDetached()) view.onReceiveSuccess(result);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onReceiveError(code, message);
            }
        });
        // Receiver identity comes from the packet's to* fields; TextUtils.isEmpty covers both null
        // and "", e.g. a null toAvatarUrl is sent as "none" and a null toNickName as "".
        HashMap<String, String> params = new HashMap<>();
        params.put("ID", packet.redPacketId);
        params.put("Nickname", TextUtils.isEmpty(packet.toNickName) ? "" : packet.toNickName);
        params.put("Avatar", TextUtils.isEmpty(packet.toAvatarUrl) ? "none" : packet.toAvatarUrl);
        helper.sendPostParams(API + "/receive", params);
    }

    /**
     * 统计不回调
     */
    public void sendStatistics(String packetId, String myAmount) {
        // No callback is set on this helper, so nothing reaches the view; a null myAmount is put
        // into the map as null.
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", "ad");
        params.put("ID", packetId);
        params.put("Amount", myAmount);
        new StatisticsHelper().sendPostParams(API + "/statistics", params);
    }
}
