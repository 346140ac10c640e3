/*
 * Declares the steps of sending a packet paid through Alipay. The presenter fetches order info for
 * an amount, verifies an Alipay order by its trade number, generates a packet id and sends the
 * packet. The view gets toAliPay with an app id and an order string, and sendPacketToChat with the
 * packet as JSON. Failures in this contract carry an int result code, not a string.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface AliSendPacketContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 验证支付宝订单结果
         */
        void verifyAliPayOrder(String outTradeNo);

        /**
         * 获取订单信息
         */
        void getOrderInfo(String amount);

        /**
         * 生成包ID
         */
        void generatePacketId();

        /**
         * 发送红包
         */
        void sendRedPacket(RedPacketInfo packetInfo);

        /**
         * 上传红包统计数据
         */
        void sendStatistics();

        void uploadAuthInfo(String name, String idNumber);

        void getAuthInfo();
    }

    interface View {

        void onVerifyAliPayOrderSuccess();

        void onVerifyAliPayOrderError(int resultStatus, String resultInfo);

        void onOrderError(int resultStatus, String resultInfo);

        void onGeneratePacketIdSuccess(String redPacketId);

        void onGeneratePacketIdError(int resultStatus, String resultInfo);

        void sendPacketError(int resultStatus, String resultInfo);

        /**
         * Receives the sent packet already serialized as a JSON string.
         */
        void sendPacketToChat(String packetInfoJSON);

        void toAliPay(String appId, String orderInfo);

        void onAuthInfoSuccess(String authInfo);

        void onAuthInfoError(int resultCode, String resultInfo);

        void showAuthDialog();

        void onUploadAuthInfoSuccess();

        void onUploadAuthInfoError(int resultCode, String resultInfo);
    }
}
