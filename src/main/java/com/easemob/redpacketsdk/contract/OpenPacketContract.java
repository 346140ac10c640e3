/*
 * Declares how opening a packet is requested, by id, packet type and pay type. It also lists the
 * ways the view may be told the result: a random detail, a dialog for an ordinary packet with a
 * name, a packet detail, or an error code with a description.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface OpenPacketContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 打开红包
         */
        void openRedPacket(String packetId, int packetType, int redPacketPayType);
    }

    interface View {


        /**
         * 展示红包详情
         *
         * @param packetInfo 红包所有信息
         */
        void showRandomDetail(RedPacketInfo packetInfo);

        /**
         * 展示普通红包
         */
        void openPacketDialog(RedPacketInfo packetInfo, String name);

        /**
         * 显示红包详情
         *
         * @param packetInfo 红包所有信息
         */
        void showPacketDetail(RedPacketInfo packetInfo);

        /**
         * 请求错误
         *
         * @param error       错误码
         * @param description 错误描述
         */
        void onOpenPacketError(String error, String description);
    }
}
