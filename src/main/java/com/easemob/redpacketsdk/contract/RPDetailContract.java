/*
 * Declares a paged lookup of a packet's details, taking a page number and page size, and the view
 * callbacks for its result.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

import java.util.HashMap;

public interface RPDetailContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 获取包详情
         */
        void getPacketDetail(RedPacketInfo packetInfo, int pageNumber, int pageSize);
    }

    /**
     * Single and group results arrive through different callbacks; the group one takes a map plus
     * three strings rather than a RedPacketInfo.
     */
    interface View {
        /**
         * 显示单包详情
         */
        void showSinglePacketDetail(RedPacketInfo packetInfo);

        /**
         * 显示群包详情
         */
        void showGroupPacketDetail(HashMap<String, Object> packetInfoList, String isSeleferPacketReceive, String receiveMoney, String receiveNumber);

        void showDetailError(String code, String description);
    }
}
