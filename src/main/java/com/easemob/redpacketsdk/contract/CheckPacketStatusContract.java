/*
 * Declares a one-request contract: the presenter checks a packet's status by its id, and the view
 * gets either the full RedPacketInfo or a string error code with a description.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface CheckPacketStatusContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 请求查看红包详情
         */
        void checkRedPacketStatus(String packetId);
    }

    interface View {
        /**
         * 查看红包详情成功
         *
         * @param packetInfo 红包所有信息
         */
        void onCheckStatusSuccess(RedPacketInfo packetInfo);

        /**
         * 查看红包详情失败
         *
         * @param error       错误码
         * @param description 错误描述
         */
        void onCheckStatusError(String error, String description);

    }
}
