/*
 * Drives the ad red packet screen: view actions call the model, and the model reports back through
 * this object as its callback, which turns each result into a view call. Detail, receive,
 * auth-info and auth-upload each have a success path and an error path, while statistics get no
 * reply here. The model is created once per presenter and released on detach, so attach must come
 * before any request whose reply touches mView.
 */
package com.easemob.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.ADPacketContract;
import com.easemob.redpacketsdk.model.impl.ADPacketModel;

import java.util.Map;

public class ADPacketPresenter extends BasePresenter<ADPacketContract.View> implements ADPacketModel.ADPacketCallback,
        ADPacketContract.Presenter<ADPacketContract.View> {

    private ADPacketModel mADPacketModel;

    public ADPacketPresenter() {
        mADPacketModel = new ADPacketModel();
        // Registers this presenter so the model's replies arrive in the on... methods below.
        mADPacketModel.setCallback(this);
    }

    @Override
    public void detach(boolean destroyView) {
        super.detach(destroyView);
        // The model is released on every detach, whether or not the view reference is cleared.
        mADPacketModel.release();
    }

    @Override
    public void getADPacketDetail(String packetId) {
        mADPacketModel.requestPacketDetail(packetId);
    }

    @Override
    public void onDetailSuccess(RedPacketInfo redPacketInfo) {
        // A null or empty logo URL is replaced by the literal "none" before display.
        if (TextUtils.isEmpty(redPacketInfo.logoURL))
            redPacketInfo.logoURL = "none";
        mView.showADPacketDetail(redPacketInfo);
    }

    @Override
    public void onDetailError(String code, String message) {
        mView.onDetailError(code, message);
    }

    @Override
    public void receiveADPacket(RedPacketInfo redPacketInfo) {
        mADPacketModel.receivePacket(redPacketInfo);
    }

    @Override
    public void onReceiveSuccess(Map<String, String> receiveInfo) {
        // Reads the reply map by the keys ID, MyAmount and LandingPage; an absent key gives null.
        String id = receiveInfo.get("ID");
        String myAmount = receiveInfo.get("MyAmount");
        String landingPage = receiveInfo.get("LandingPage");
        mView.onReceivePacketSuccess(id, myAmount, landingPage);
    }

    @Override
    public void onReceiveError(String code, String message) {
        // Code 60201 opens the auth dialog instead of the generic receive error.
        if (code.equals("60201"))
            mView.showAuthDialog();
        else
            mView.onReceiveError(code, message);
    }

    @Override
    public void getAuthInfo() {
        mADPacketModel.requestAuthInfo();
    }

    @Override
    public void onAuthInfoSuccess(String authInfo) {
        mView.onAuthInfoSuccess(authInfo);
    }

    @Override
    public void onAuthInfoError(String code, String message) {
        mView.onAuthInfoError(code, message);
    }

    @Override
    public void uploadAuthInfo(String accountName, String accountNumber) {
        mADPacketModel.confirmAlipayAuth(accountName, accountNumber);
    }

    @Override
    public void sendADStatistics(String packetId, String myAmount) {
        mADPacketModel.sendStatistics(packetId, myAmount);
    }

    @Override
    public void onUploadAuthSuccess() {
        mView.onUploadAuthInfoSuccess();
    }

    @Override
    public void onUploadAuthError(String code, String message) {
        mView.onUploadAuthInfoError(code, message);
    }
}
