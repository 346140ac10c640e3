/*
 * Declares what a screen showing a packet by id may ask of its presenter, and the callbacks that
 * report back: a detail lookup, receiving the packet, a statistics upload, and reading or
 * uploading auth info. Failures reach the view as a string error code plus a description.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface ADPacketContract {

    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 获取红包详情
         *
         * @param id 红包id
         */
        void getADPacketDetail(String id);

        /**
         * 领取红包
         *
         * @param packetInfo 红包信息
         */
        void receiveADPacket(RedPacketInfo packetInfo);

        /**
         * 发送统计数据
         *
         * @param type     统计类型
         * @param redPacketId 红包id
         */
        void sendADStatistics(String type, String redPacketId);

        void uploadAuthInfo(String realName, String idCard);

        void getAuthInfo();
    }


    interface View {

        void onAuthInfoSuccess(String authInfo);

        void onAuthInfoError(String error, String description);

        void onUploadAuthInfoSuccess();

        void onUploadAuthInfoError(String error, String description);

        void onReceivePacketSuccess(String name, String path, String message);

        void onReceiveError(String error, String description);

        void showADPacketDetail(RedPacketInfo packetInfo);

        /**
         * Takes no arguments and has no error counterpart, unlike every other callback in this
         * view.
         */
        void showAuthDialog();

        void onDetailError(String error, String description);


    }
}
