/*
 * Declares unfolding a random or ordinary packet, plus auth info requests, and the view results.
 * The view has separate callbacks for random and average outcomes, a detail with the receiver's
 * name and time, and auth success and error with int codes. It also has an auth dialog and an
 * unfold error with string codes.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface UnfoldPacketContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 拆开随机或者普通红包
         */
        void unfoldRedPacket(RedPacketInfo packetInfo);

        void uploadAuthInfo(String name, String idCard);

        void getAuthInfo();
    }

    interface View {
        /**
         * 展示手气红包抽出的结果
         */
        void showRandomPacketOut();

        /**
         * 展示普通红包抽出的结果
         */
        void showAveragePacketOut();

        /**
         * 展示红包详情
         *
         * @param name       抢到包的用户昵称
         * @param rpReceimAt 抢包时间
         */
        void showRedPacketDetail(String name, String rpReceimAt);

        void onAuthInfoSuccess(String authInfo);

        void onAuthInfoError(int code, String message);

        void onUploadAuthInfoSuccess();

        void onUploadAuthInfoError(int code, String message);

        /**
         * Carries no data, like showRandomPacketOut and showAveragePacketOut.
         */
        void showAuthDialog();

        /**
         * 拆开红包失败
         *
         * @param error       错误
         * @param description 错误描述
         */
        void onUnfoldPacketError(String error, String description);
    }
}
