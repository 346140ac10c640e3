/*
 * Declares paged record lists by record type, reading and unbinding the bound Alipay account, and
 * auth info requests, with view callbacks for each. The view has separate refresh and append
 * callbacks for the list, each given a PageInfo. Its error callbacks use int codes for the account
 * and auth results and a string code in onLoadError.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

public interface RPRecordContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 获取记录列表
         *
         * @param recordType     记录类型
         */
        void getRecordList(int pageNumber, int numbersPerPage, int recordType);

        /**
         * 获取绑定支付宝信息
         */

        void getAliUserInfo();


        /**
         * 解绑支付宝
         */
        void unBindAliUser();

        void uploadAuthInfo(String name, String idCard);

        void getAuthInfo();

    }

    interface View {

        // 刷新记录列表
        void refreshListData(ArrayList<RedPacketInfo> packetList, RedPacketInfo packetInfo, PageInfo pageInfo);

        // 添加更多记录列表
        void addMoreListData(ArrayList<RedPacketInfo> packetList, PageInfo pageInfo);

        // 获取支付宝信息成功
        void showAliUserInfo(String result);

        // 获取支付宝信息失败
        void onAliUserInfoError(int code, String alert);

        // 解绑支付宝成功
        void unBindAliSuccess();

        // 解绑支付宝失败
        void unBindAliError(int code, String alert);

        void onAuthInfoSuccess(String authInfo);

        void onAuthInfoError(int code, String message);

        void onUploadAuthInfoSuccess();

        void onUploadAuthInfoError(int code, String message);

        /**
         * Only error callback in this view whose code is a String; every other error callback here
         * takes an int.
         */
        void onLoadError(String code, String description);
    }
}
