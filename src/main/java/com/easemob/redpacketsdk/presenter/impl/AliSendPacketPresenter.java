/*
 * Runs the send-packet flow: generate an id, fetch order info for payment, verify the payment,
 * then send the packet and hand its id to the chat. Each request goes through the model, which
 * replies through this object's callback methods. Most errors reach the view with a fixed 1 in
 * place of the server code, and payment verification uses 3. The packet passed to sendRedPacket is
 * kept in mRedPacketInfo, so the send replies and the status-check fallback use its redPacketId.
 */
package com.easemob.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.AliSendPacketContract;
import com.easemob.redpacketsdk.model.impl.AliSendPacketModel;

public class AliSendPacketPresenter extends BasePresenter<AliSendPacketContract.View> implements
        AliSendPacketModel.AliSendPacketCallback, AliSendPacketContract.Presenter<AliSendPacketContract.View> {

    private AliSendPacketModel mAliSendPacketModel;
    /**
     * Set by sendRedPacket and read by the send and status replies, so those replies need a prior
     * send.
     */
    private RedPacketInfo mRedPacketInfo;

    public AliSendPacketPresenter() {
        mAliSendPacketModel = new AliSendPacketModel();
        mAliSendPacketModel.setCallback(this);
    }

    @Override
    public void detach(boolean destroyView) {
        super.detach(destroyView);
        mAliSendPacketModel.release();
    }

    @Override
    public void generatePacketId() {
        mAliSendPacketModel.generatePacketId();
    }

    @Override
    public void onGenerateIdSuccess(String packetId) {
        // An app-level send callback on the RedPacket singleton, if one is registered, learns the
        // new id before the view does.
        if (RedPacket.getInstance().getRPSendPacketCallback() != null)
            RedPacket.getInstance().getRPSendPacketCallback().onGenerateRedPacketId(packetId);
        mView.onGeneratePacketIdSuccess(packetId);

    }

    @Override
    public void onGenerateIdError(String code, String message) {
        mView.onGeneratePacketIdError(1, message);
    }

    @Override
    public void getAuthInfo() {
        mAliSendPacketModel.requestAuthInfo();
    }

    @Override
    public void onAuthInfoSuccess(String authInfo) {
        mView.onAuthInfoSuccess(authInfo);
    }

    @Override
    public void onAuthInfoError(String code, String message) {
        mView.onAuthInfoError(1, message);
    }

    @Override
    public void uploadAuthInfo(String name, String cardNumber) {
        mAliSendPacketModel.confirmAlipayAuth(name, cardNumber);
    }

    @Override
    public void onUploadAuthSuccess() {
        mView.onUploadAuthInfoSuccess();
    }

    @Override
    public void onUploadAuthError(String code, String message) {
        mView.onUploadAuthInfoError(1, message);
    }

    @Override
    public void sendRedPacket(RedPacketInfo redPacketInfo) {
        // Stored before sending so the later replies can read its id.
        mRedPacketInfo = redPacketInfo;
        mAliSendPacketModel.sendPacket(redPacketInfo);
    }

    @Override
    public void onSendPacketSuccess(String orderId) {
        mView.sendPacketToChat(mRedPacketInfo.redPacketId);
    }

    @Override
    public void onSendPacketError(String code, String message) {
        if (!TextUtils.isEmpty(code)) {
            // Code -100 does not fail at once: the packet's status is checked instead, and the
            // outcome arrives in onStatusSuccess or onStatusError.
            if (code.equals("-100")) {
                mAliSendPacketModel.checkPacketStatus(mRedPacketInfo.redPacketId);
            } else {
                mView.sendPacketError(1, message);
            }
        } else {
            mView.sendPacketError(1, message);
        }
    }

    @Override
    public void onStatusSuccess(RedPacketInfo redPacketInfo) {
        // Uses the stored packet's id rather than the returned info, so any status success counts
        // as sent.
        mView.sendPacketToChat(mRedPacketInfo.redPacketId);
    }

    @Override
    public void onStatusError(String code, String message) {
        String errorMsg = message;
        if (!TextUtils.isEmpty(code)) {
            // For code 3011 the server message is replaced by a fixed text; any other code keeps
            // the server message.
            if (code.equals("3011"))
                errorMsg = "红包发送失败，若已扣款，24小时后会为您退款。";
        }
        mView.sendPacketError(1, errorMsg);
    }


    @Override
    public void getOrderInfo(String amount) {
        mAliSendPacketModel.requestOrderInfo(amount);
    }

    @Override
    public void onOrderInfoSuccess(String orderId, String orderInfo) {
        mView.toAliPay(orderId, orderInfo);
    }

    @Override
    public void onOrderInfoError(String code, String message) {
        // Code 60201 opens the auth dialog; other order errors reach the view with code 1.
        if (code.equals("60201"))
            mView.showAuthDialog();
        else
            mView.onOrderError(1, message);
    }

    @Override
    public void verifyAliPayOrder(String orderId) {
        mAliSendPacketModel.verifyAliPayOrder(orderId);
    }

    @Override
    public void onVerifyAliPaySuccess(int amount) {
        mView.onVerifyAliPayOrderSuccess();
    }

    @Override
    public void onVerifyAliPayError(String code, String message) {
        mView.onVerifyAliPayOrderError(3, message);
    }

    @Override
    public void sendStatistics() {
        mAliSendPacketModel.sendStatistics();
    }
}
