/*
 * Loads one page of a red packet's detail. queryPacketDetail sends a GET to a URL built from the
 * packet id, username and paging values, and PacketDetailAdapter forwards the resulting map or the
 * error to the PacketDetailCallback view while it is still attached.
 */
package com.easemob.redpacketsdk.presenter;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.network.PacketDetailHelper;
import com.easemob.redpacketsdk.utils.RequestUtils;

import java.util.HashMap;

public class PacketDetailPresenter extends BasePresenter<PacketDetailPresenter.PacketDetailCallback> {
    public PacketDetailPresenter() {
    }

    /**
     * pageNum and pageSize pass unchanged into buildPacketDetailUrl. To page through the
     * receivers, call this again with the next pageNum; no page state is kept here.
     */
    public void queryPacketDetail(String rpId, String username, int pageNum, int pageSize) {
        PacketDetailHelper request = new PacketDetailHelper();
        request.setCallback(new PacketDetailPresenter.PacketDetailAdapter());
        request.sendGet(RequestUtils.getInstance().buildPacketDetailUrl(rpId, username, pageNum, pageSize));
    }

    /**
     * Passes the parsed detail map to the view unchanged; the keys depend on how
     * PacketDetailHelper parses the response.
     */
    private class PacketDetailAdapter implements RPValueCallback<HashMap<String, Object>> {
        private PacketDetailAdapter() {
        }

        @Override
        public void onSuccess(HashMap<String, Object> packetDetail) {
            if (!PacketDetailPresenter.this.isViewDetached()) {
                PacketDetailPresenter.this.view.onPacketDetailSuccess(packetDetail);
            }

        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            if (!PacketDetailPresenter.this.isViewDetached()) {
                PacketDetailPresenter.this.view.onPacketDetailError(errorCode, errorMessage);
            }

        }
    }

    /**
     * The success type is HashMap rather than Map, to match the adapter's RPValueCallback type
     * argument.
     */
    public interface PacketDetailCallback {
        void onPacketDetailSuccess(HashMap<String, Object> packetDetail);

        void onPacketDetailError(String errorCode, String errorMessage);
    }
}
