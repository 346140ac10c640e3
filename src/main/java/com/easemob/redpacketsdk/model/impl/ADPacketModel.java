package com.easemob.redpacketsdk.model.impl;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.AdPacketDetailHelper;
import com.easemob.redpacketsdk.network.AliAuthHelper;
import com.easemob.redpacketsdk.network.ReceivePacketHelper;
import com.easemob.redpacketsdk.network.StatisticsHelper;
import com.easemob.redpacketsdk.network.UploadAliAuthHelper;
import com.easemob.redpacketsdk.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告红包的请求：详情、领取、支付宝授权与统计
 */
public class ADPacketModel extends BasePresenter<ADPacketModel.ADPacketCallback> {
    static final String API = RedPacket.SERVER_URL + "/api/hongbao";

    public interface ADPacketCallback {
        void onDetailSuccess(RedPacketInfo redPacketInfo);

        void onDetailError(String code, String message);

        void onReceiveSuccess(Map<String, String> receiveInfo);

        void onReceiveError(String code, String message);

        void onAuthInfoSuccess(String authInfo);

        void onAuthInfoError(String code, String message);

        void onUploadAuthSuccess();

        void onUploadAuthError(String code, String message);
    }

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
        HashMap<String, String> params = new HashMap<>();
        params.put("ID", packet.redPacketId);
        params.put("Nickname", TextUtils.isEmpty(packet.toNickName) ? "" : packet.toNickName);
        params.put("Avatar", TextUtils.isEmpty(packet.toAvatarUrl) ? "none" : packet.toAvatarUrl);
        helper.sendPostParams(API + "/receive", params);
    }

    public void requestAuthInfo() {
        AliAuthHelper helper = new AliAuthHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String authInfo) {
                if (!isViewDetached()) view.onAuthInfoSuccess(authInfo);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onAuthInfoError(code, message);
            }
        });
        helper.sendGet(API + "/alipay/rp/auth-request");
    }

    /**
     * As the presenters do it: the second value goes under "user_id", the first under "auth_code".
     */
    public void confirmAlipayAuth(String authCode, String userId) {
        UploadAliAuthHelper helper = new UploadAliAuthHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String nothing) {
                if (!isViewDetached()) view.onUploadAuthSuccess();
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onUploadAuthError(code, message);
            }
        });
        helper.sendPost(API + "/alipay/rp/auth-confirm", new DefaultRetryPolicy(10000, 3, 1.0F), authParams(authCode, userId));
    }

    static HashMap<String, String> authParams(String authCode, String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("auth_code", authCode);
        return params;
    }

    /**
     * 统计不回调
     */
    public void sendStatistics(String packetId, String myAmount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", "ad");
        params.put("ID", packetId);
        params.put("Amount", myAmount);
        new StatisticsHelper().sendPostParams(API + "/statistics", params);
    }
}
