/*
 * Handles opening a red packet and the Ali auth calls. unfoldPacket posts the packet id, the
 * receiver's nickname and the avatar to the receive endpoint. confirmAlipayAuth and
 * requestAuthInfo repeat the requests of AliAccountPresenter, with the same URLs and retry policy,
 * but report to this class's view. Each request gets its own adapter, which forwards results to
 * the UnfoldCallback view only while isViewDetached() is false; no state is kept between calls.
 */
package com.easemob.redpacketsdk.presenter;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.network.AliAuthHelper;
import com.easemob.redpacketsdk.network.ReceivePacketHelper;
import com.easemob.redpacketsdk.network.UploadAliAuthHelper;
import com.easemob.redpacketsdk.utils.RPLogger;

import java.util.HashMap;
import java.util.Map;

public class UnfoldPacketModel extends BasePresenter<UnfoldPacketModel.UnfoldCallback> {
    public UnfoldPacketModel() {
    }

    /**
     * packet must be non-null: a null packet throws at the log call, before any request is built.
     */
    public void unfoldPacket(RedPacketInfo packet) {

        // The whole packet is logged through its toString() before the request is sent, so
        // everything that method includes ends up in the log.
        RPLogger.log("unfoldPacketParams", packet.toString());
        ReceivePacketHelper request = new ReceivePacketHelper();
        request.setCallback(new UnfoldPacketModel.UnfoldAdapter());
        HashMap<String, String> params = new HashMap<>();
        params.put("ID", packet.redPacketId);
        params.put("Nickname", packet.toNickName);
        // TextUtils.isEmpty returns true for both null and an empty string, so a receiver without
        // an avatar is sent the literal "none" instead of an empty value.
        params.put("Avatar", TextUtils.isEmpty(packet.toAvatarUrl) ? "none" : packet.toAvatarUrl);
        request.sendPostParams("https://rpv2.redpacket.example/api/hongbao/receive", params);
    }

    /**
     * Same request as AliAccountPresenter.confirmAlipayAuth, with a 10000 ms initial timeout and
     * up to 3 retries, but the result goes to this view's onUploadAuthSuccess or
     * onUploadAuthError.
     */
    public void confirmAlipayAuth(String authCode, String rpToken) {
        UploadAliAuthHelper request = new UploadAliAuthHelper();
        request.setCallback(new UnfoldPacketModel.UploadAuthAdapter());
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", rpToken);
        params.put("auth_code", authCode);
        request.sendPost("https://rpv2.redpacket.example/api/hongbao/alipay/rp/auth-confirm", new DefaultRetryPolicy(10000, 3, 1.0F), params);
    }

    /**
     * The auth info string reaches onAuthInfoSuccess unchanged.
     */
    public void requestAuthInfo() {
        AliAuthHelper request = new AliAuthHelper();
        request.setCallback(new UnfoldPacketModel.AuthInfoAdapter());
        request.sendGet("https://rpv2.redpacket.example/api/hongbao/alipay/rp/auth-request");
    }

    /**
     * Passes the receive result map to the view unchanged; its keys come from ReceivePacketHelper.
     */
    private class UnfoldAdapter implements RPValueCallback<Map<String, String>> {
        private UnfoldAdapter() {
        }

        @Override
        public void onSuccess(Map<String, String> unfoldPacketResult) {
            if (!UnfoldPacketModel.this.isViewDetached()) {
                UnfoldPacketModel.this.view.onUnfoldSuccess(unfoldPacketResult);
            }

        }

        @Override
        public void onError(String error_code, String error_message) {
            if (!UnfoldPacketModel.this.isViewDetached()) {
                UnfoldPacketModel.this.view.
                        onUnfoldError(error_code, error_message);
            }

        }
    }

    /**
     * Ignores the success string; the view only gets the no-argument onUploadAuthSuccess.
     */
    private class UploadAuthAdapter implements RPValueCallback<String> {
        private UploadAuthAdapter() {
        }

        @Override
        public void onSuccess(String nothing) {
            if (!UnfoldPacketModel.this.isViewDetached()) {
                UnfoldPacketModel.this.view.onUploadAuthSuccess();
            }

        }

        @Override
        public void onError(String error_code, String error_message) {
            if (!UnfoldPacketModel.this.isViewDetached()) {
                UnfoldPacketModel.this.view.onUploadAuthError(error_code, error_message);
            }

        }
    }

    private class AuthInfoAdapter implements RPValueCallback<String> {
        private AuthInfoAdapter() {
        }

        @Override
        public void onSuccess(String authInfo) {
            if (!UnfoldPacketModel.this.isViewDetached()) {
                UnfoldPacketModel.this.view.onAuthInfoSuccess(authInfo);
            }

        }

        @Override
        public void onError(String error_code, String error_message) {
            if (!UnfoldPacketModel.this.isViewDetached()) {
                UnfoldPacketModel.this.view.onAuthInfoError(error_code, error_message);
            }

        }
    }

    /**
     * View contract that groups the receive result with the two auth outcomes, so one view
     * implementation handles all three requests.
     */
    public interface UnfoldCallback {
        void onUnfoldSuccess(Map<String, String> unfoldPakcetResult);

        void onUnfoldError(String errorCode, String errorDescription);

        void onUploadAuthSuccess();

        void onUploadAuthError(String errorCode, String errorDescription);

        void onAuthInfoSuccess(String authInfo);

        void onAuthInfoError(String errorCode, String errorDescription);
    }
}
