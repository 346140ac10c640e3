/*
 * Backs the record screen: fetches record pages, the linked account's username, unbinding and auth
 * through an AliAccountPresenter acting as model, created with the constructor's type. Replies
 * arrive through this object's callbacks and go to the view, with most errors reported under a
 * fixed code 1. The list request's event tag is remembered so the reply can either replace or
 * extend the list.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.RPRecordContract;
import com.easemob.redpacketsdk.presenter.AliAccountPresenter;

import java.util.ArrayList;
import java.util.Map;

public class RPRecordPresenter extends BasePresenter<RPRecordContract.View> implements
        AliAccountPresenter.AliAccountCallback, RPRecordContract.Presenter<RPRecordContract.View> {

    private AliAccountPresenter mRecordModel;
    /**
     * Only the latest tag is kept, so a reply is matched to the most recent getRecordList call.
     */
    private int mEventTag;

    public RPRecordPresenter(int type) {
        mRecordModel = new AliAccountPresenter(type);
        mRecordModel.setCallback(this);
    }

    @Override
    public void detach(boolean destroyView) {
        super.detach(destroyView);
        mRecordModel.release();
    }

    @Override
    public void getAliUserInfo() {
        mRecordModel.queryAliUsername();
    }

    @Override
    public void onAliUserInfoSuccess(String username) {
        mView.showAliUserInfo(username);
    }

    @Override
    public void onAliUserInfoError(String code, String message) {
        mView.onAliUserInfoError(1, message);
    }

    @Override
    public void getRecordList(int eventTag, int pageNum, int pageSize) {
        // Stored before fetching because the reply callbacks receive no tag.
        mEventTag = eventTag;
        mRecordModel.fetchRecordList(pageNum, pageSize);
    }

    @Override
    public void onRecordListSuccess(Map<String, Object> result) {
        // tag 20 refreshes the whole list, any other tag appends a page
        if (mEventTag == 20) {
            // Example: getRecordList(20, 1, 10) succeeds, so list, head and page go to
            // refreshListData; with tag 30, only list and page go to addMoreListData. Missing keys
            // give null.
            ArrayList<RedPacketInfo> list = (ArrayList<RedPacketInfo>) result.get("list");
            RedPacketInfo headLine = (RedPacketInfo) result.get("head");
            PageInfo pageInfo = (PageInfo) result.get("page");
            mView.refreshListData(list, headLine, pageInfo);
        } else {
            ArrayList<RedPacketInfo> list = (ArrayList<RedPacketInfo>) result.get("list");
            PageInfo pageInfo = (PageInfo) result.get("page");
            mView.addMoreListData(list, pageInfo);
        }
    }

    @Override
    public void onRecordListError(String code, String message) {
        // The error names its mode as text: "20" for a refresh and "30" for any other tag, even
        // when the tag given was not 30.
        if (mEventTag == 20) {
            mView.onLoadError(String.valueOf(20), message);
        } else {
            mView.onLoadError(String.valueOf(30), message);
        }
    }

    @Override
    public void unBindAliUser() {
        mRecordModel.unbindAli();
    }

    @Override
    public void onUnbindAliSuccess() {
        mView.unBindAliSuccess();
    }

    @Override
    public void onUnbindAliError(String code, String message) {
        mView.unBindAliError(1, message);
    }

    @Override
    public void getAuthInfo() {
        mRecordModel.requestAuthInfo();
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
    public void uploadAuthInfo(String realName, String idCard) {
        mRecordModel.confirmAlipayAuth(realName, idCard);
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
