/*
 * Issues the requests behind sending a packet paid through Alipay: a new packet ID, the Alipay
 * order string, verification of that order, the send itself, a status lookup and a statistics
 * post. Each method builds its own helper and forwards the helper's result to the matching pair of
 * callback methods, dropping it once the view has been released. The model keeps no state between
 * calls, so values such as the packet and the trade number are passed in by the caller at each
 * step.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.AliVerifyPayHelper;
import com.easemob.redpacketsdk.network.PacketIDHelper;
import com.easemob.redpacketsdk.network.RPAliPayInfoHelper;
import com.easemob.redpacketsdk.network.RPCheckStatusHelper;
import com.easemob.redpacketsdk.network.SendPacketHelper;
import com.easemob.redpacketsdk.network.StatisticsHelper;
import com.easemob.redpacketsdk.utils.RequestUtils;

import java.util.HashMap;

/**
 * 支付宝发红包的请求：红包ID、订单、支付校验、发送、状态查询与统计（支付宝授权见 AliAuthModel）
 */
public class AliSendPacketModel extends AliAuthModel<AliSendPacketModel.AliSendPacketCallback> {
    /**
     * Each request has a success and an error method; authorization results arrive through the
     * inherited AuthCallback methods.
     */
    public interface AliSendPacketCallback extends AuthCallback {
        void onGenerateIdSuccess(String packetId);

        void onGenerateIdError(String code, String message);

        void onSendPacketSuccess(String orderId);

        void onSendPacketError(String code, String message);

        void onStatusSuccess(RedPacketInfo redPacketInfo);

        void onStatusError(String code, String message);

        void onOrderInfoSuccess(String orderId, String orderInfo);

        void onOrderInfoError(String code, String message);

        void onVerifyAliPaySuccess(int amount);

        void onVerifyAliPayError(String code, String message);
    }

    /**
     * GET on API + "/id"; the returned string is passed unchanged to onGenerateIdSuccess.
     */
    public void generatePacketId() {
        PacketIDHelper helper = new PacketIDHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String packetId) {
                if (!isViewDetached()) view.onGenerateIdSuccess(packetId);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onGenerateIdError(code, message);
            }
        });
        helper.sendGet(API + "/id");
    }

    /**
     * 发送已支付的红包；GroupId 或 ReceiverDuid 指明发给谁
     */
    public void sendPacket(RedPacketInfo packet) {
        SendPacketHelper helper = new SendPacketHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String packetId) {
                if (!isViewDetached()) view.onSendPacketSuccess(packetId);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onSendPacketError(code, message);
            }
        });
        // Every string goes through orEmpty so the form never carries null, and both target keys
        // are always present. Example: toGroupId null and toUserId "u1" post GroupId "" and
        // ReceiverDuid "u1"; totalCount 5 becomes Count "5".
        HashMap<String, String> params = new HashMap<>();
        params.put("ID", orEmpty(packet.redPacketId));
        params.put("Type", orEmpty(packet.redPacketType));
        params.put("Amount", orEmpty(packet.redPacketAmount));
        params.put("Count", String.valueOf(packet.totalCount));
        params.put("Message", orEmpty(packet.redPacketGreeting));
        params.put("GroupId", orEmpty(packet.toGroupId));
        params.put("ReceiverDuid", orEmpty(packet.toUserId));
        params.put("Nickname", orEmpty(packet.fromNickName));
        params.put("Avatar", orEmpty(packet.fromAvatarUrl));
        helper.sendPostParams(API + "/send", params);
    }

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public void checkPacketStatus(String packetId) {
        RPCheckStatusHelper helper = new RPCheckStatusHelper();
        helper.setCallback(new RPValueCallback<RedPacketInfo>() {
            @Override
            public void onSuccess(RedPacketInfo info) {
                if (!isViewDetached()) view.onStatusSuccess(info);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onStatusError(code, message);
            }
        });
        // RequestUtils builds the status URL, URL-encoding the id and treating null as "".
        helper.sendGet(RequestUtils.getInstance().buildCheckStatusUrl(packetId));
    }

    public void requestOrderInfo(String amount) {
        RPAliPayInfoHelper helper = new RPAliPayInfoHelper();
        helper.setCallback(new RPValueCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> order) {
                // The order map's "tradeNo" is passed as orderId and "orderInfo" as the order
                // string; a key missing from the map arrives as null.
                if (!isViewDetached()) view.onOrderInfoSuccess(order.get("tradeNo"), order.get("orderInfo"));
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onOrderInfoError(code, message);
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("Amount", orEmpty(amount));
        helper.sendPostParams(API + "/alipay/rp/order", params);
    }

    public void verifyAliPayOrder(String orderId) {
        AliVerifyPayHelper helper = new AliVerifyPayHelper();
        helper.setCallback(new RPValueCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                if (!isViewDetached()) view.onVerifyAliPaySuccess(status);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onVerifyAliPayError(code, message);
            }
        });
        // The order id is appended as the BillRef query value; the helper's Integer is unboxed
        // into the int passed to onVerifyAliPaySuccess.
        helper.sendGet(API + "/alipay/rp/order?BillRef=" + orderId);
    }

    /**
     * 统计不回调
     */
    public void sendStatistics() {
        // Only Type "send" is posted; no callback is set, so nothing reaches the view.
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", "send");
        new StatisticsHelper().sendPostParams(API + "/statistics", params);
    }
}
