/*
 * Opens a received packet through UnfoldPacketModel and handles auth info and auth upload the same
 * way, relaying replies from the model's callbacks to the view. The packet type is remembered when
 * unfolding so the error path can pick a type-specific screen.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.UnfoldPacketContract;
import com.easemob.redpacketsdk.presenter.UnfoldPacketModel;

import java.util.Map;

public class UnfoldPacketPresenter extends BasePresenter<UnfoldPacketContract.View> implements
        UnfoldPacketModel.UnfoldCallback, UnfoldPacketContract.Presenter<UnfoldPacketContract.View> {

    private UnfoldPacketModel mUnfoldPacketModel;
    /**
     * Set by unfoldRedPacket and read only in onUnfoldError.
     */
    private String mRedPacketType;

    public UnfoldPacketPresenter() {
        mUnfoldPacketModel = new UnfoldPacketModel();
        mUnfoldPacketModel.setCallback(this);
    }

    @Override
    public void detach(boolean destroyView) {
        super.detach(destroyView);
        mUnfoldPacketModel.release();
    }

    @Override
    public void unfoldRedPacket(RedPacketInfo redPacketInfo) {
        mUnfoldPacketModel.unfoldPacket(redPacketInfo);
        mRedPacketType = redPacketInfo.redPacketType;
    }

    @Override
    public void onUnfoldSuccess(Map<String, String> receiveResult) {
        // Only ID and MyAmount are read from the reply map.
        String redPacketId = receiveResult.get("ID");
        String amount = receiveResult.get("MyAmount");
        mView.showRedPacketDetail(redPacketId, amount);
    }

    @Override
    public void onUnfoldError(String code, String message) {
        // Code 3013 picks a view by the stored type: "avg" and "rand" each have their own call,
        // and any other type shows nothing. Code 60201 opens the auth dialog, and other codes pass
        // through unchanged.
        if (code.equals("3013")) {
            if (mRedPacketType.equals("avg"))
                mView.showAveragePacketOut();
            else if (mRedPacketType.equals("rand"))
                mView.showRandomPacketOut();
        } else if (code.equals("60201"))
            mView.showAuthDialog();
        else
            mView.onUnfoldPacketError(code, message);
    }

    @Override
    public void getAuthInfo() {
        mUnfoldPacketModel.requestAuthInfo();
    }

    @Override
    public void onAuthInfoSuccess(String authInfo) {
        mView.onAuthInfoSuccess(authInfo);
    }

    @Override
    public void onAuthInfoError(String code, String message) {
        // Auth errors drop the server code and report 1.
        mView.onAuthInfoError(1, message);
    }

    @Override
    public void uploadAuthInfo(String realName, String idCard) {
        mUnfoldPacketModel.confirmAlipayAuth(realName, idCard);
    }

    @Override
    public void onUploadAuthSuccess() {
        mView.onUploadAuthInfoSuccess();
    }

    @Override
    public void onUploadAuthError(String code, String message) {
        mView.onUploadAuthInfoError(1, message);
    }

}
