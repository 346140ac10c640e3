/*
 * Forwards a packet-status check to a CheckStatusPresenter used as the model, and passes its
 * success or error straight to the view.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.CheckPacketStatusContract;
import com.easemob.redpacketsdk.presenter.CheckStatusPresenter;

public class CheckRedPacketPresenter extends BasePresenter<CheckPacketStatusContract.View> implements
        CheckStatusPresenter.CheckStatusCallback, CheckPacketStatusContract.Presenter<CheckPacketStatusContract.View> {

    private CheckStatusPresenter mStatusModel;

    public CheckRedPacketPresenter() {
        mStatusModel = new CheckStatusPresenter();
        // Registered as the callback so results reach the two on... methods.
        mStatusModel.setCallback(this);
    }

    @Override
    public void onCheckStatusSuccess(RedPacketInfo redPacketInfo) {
        mView.onCheckStatusSuccess(redPacketInfo);
    }

    @Override
    public void onCheckStatusError(String code, String message) {
        mView.onCheckStatusError(code, message);
    }

    @Override
    public void checkRedPacketStatus(String packetId) {
        mStatusModel.checkStatus(packetId);
    }

    @Override
    public void detach(boolean destroyView) {
        super.detach(destroyView);
        // The model is released on every detach, even when the view is kept.
        mStatusModel.release();
    }
}
