/*
 * Base for the packet models that adds the two Alipay authorization requests: fetch the auth info
 * string, then send back the code the user approved. Subclasses supply a callback type extending
 * AuthCallback and reuse API as the prefix for their own paths. Every result first checks
 * isViewDetached, so responses arriving after release() never reach a callback.
 */
package com.easemob.redpacketsdk.model.impl;

import com.android.volley.DefaultRetryPolicy;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.network.AliAuthHelper;
import com.easemob.redpacketsdk.network.UploadAliAuthHelper;
import com.easemob.redpacketsdk.presenter.BasePresenter;

import java.util.HashMap;

/**
 * 两个模型共用的支付宝授权请求：取授权信息、上传授权结果
 */
public abstract class AliAuthModel<V extends AliAuthModel.AuthCallback> extends BasePresenter<V> {
    /**
     * Package-private so ADPacketModel and AliSendPacketModel build their URLs from the same
     * prefix.
     */
    static final String API = RedPacket.SERVER_URL + "/api/hongbao";

    public interface AuthCallback {
        void onAuthInfoSuccess(String authInfo);

        void onAuthInfoError(String code, String message);

        void onUploadAuthSuccess();

        void onUploadAuthError(String code, String message);
    }

    public void requestAuthInfo() {
        AliAuthHelper helper = new AliAuthHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String authInfo) {
                if (!isViewDetached()) view.onAuthInfoSuccess(authInfo);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onAuthInfoError(code, message);
            }
        });
        helper.sendGet(API + "/alipay/rp/auth-request");
    }

    /**
     * As the presenters do it: the second value goes under "user_id", the first under "auth_code".
     */
    public void confirmAlipayAuth(String authCode, String userId) {
        UploadAliAuthHelper helper = new UploadAliAuthHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String nothing) {
                // The response body is ignored; only success is reported.
                if (!isViewDetached()) view.onUploadAuthSuccess();
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onUploadAuthError(code, message);
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("auth_code", authCode);
        // Volley's DefaultRetryPolicy with a 10000 ms initial timeout, up to 3 retries and backoff
        // multiplier 1.0, so the upload makes at most four attempts.
        helper.sendPost(API + "/alipay/rp/auth-confirm", new DefaultRetryPolicy(10000, 3, 1.0F), params);
    }
}
