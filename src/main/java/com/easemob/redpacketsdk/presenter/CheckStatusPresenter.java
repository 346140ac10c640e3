/*
 * Queries a red packet's status. checkStatus sends a GET to a URL built from the packet id, and
 * CheckStatusAdapter passes the parsed RedPacketInfo, or the error code and message, to the
 * attached view; it skips the call once isViewDetached() returns true.
 */
package com.easemob.redpacketsdk.presenter;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.network.RPCheckStatusHelper;
import com.easemob.redpacketsdk.utils.RequestUtils;

public class CheckStatusPresenter extends BasePresenter<CheckStatusPresenter.CheckStatusCallback> {
    public CheckStatusPresenter() {
    }

    public void checkStatus(String rpId) {
        RPCheckStatusHelper request = new RPCheckStatusHelper();
        request.setCallback(new CheckStatusPresenter.CheckStatusAdapter());
        // buildCheckStatusUrl puts rpId into the URL. Parsing the reply is left to
        // RPCheckStatusHelper, so this class receives only the finished RedPacketInfo.
        request.sendGet(RequestUtils.getInstance().buildCheckStatusUrl(rpId));
    }

    public interface CheckStatusCallback {
        void onCheckStatusError(String errorCode, String errorMessage);
        void onCheckStatusSuccess(RedPacketInfo redPacketInfo);
    }

    /**
     * Keeps no state; when the view is detached, neither callback fires.
     */
    private class CheckStatusAdapter implements RPValueCallback<RedPacketInfo> {
        private CheckStatusAdapter() {
        }

        @Override
        public void onSuccess(RedPacketInfo redPacketInfo) {
            if (!CheckStatusPresenter.this.isViewDetached()) {
                CheckStatusPresenter.this.view.onCheckStatusSuccess(redPacketInfo);
            }

        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            if (!CheckStatusPresenter.this.isViewDetached()) {
                CheckStatusPresenter.this.view.onCheckStatusError(errorCode, errorMessage);
            }

        }
    }
}
