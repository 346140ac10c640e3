/*
 * Presenter for the Ali account screens. Each public method builds a network helper, attaches a
 * fresh adapter and sends a GET, POST or DELETE to the red-packet API. The adapter inner classes
 * pass each success or error to the matching AliAccountCallback method on the view, and they do so
 * only while isViewDetached() is false, so late replies are dropped. The type passed to the
 * constructor decides which record list fetchRecordList loads; the other calls share no state and
 * can be made in any order.
 */
package com.easemob.redpacketsdk.presenter;

import com.android.volley.DefaultRetryPolicy;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.network.AliUserHelper;
import com.easemob.redpacketsdk.network.AliAuthHelper;
import com.easemob.redpacketsdk.network.ReceivedRecordHelper;
import com.easemob.redpacketsdk.network.SendRecordHelper;
import com.easemob.redpacketsdk.network.UnbindAliUserHelper;
import com.easemob.redpacketsdk.network.UploadAliAuthHelper;
import com.easemob.redpacketsdk.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

public class AliAccountPresenter extends BasePresenter<AliAccountPresenter.AliAccountCallback> {
    /**
     * Set only in the constructor and never changed, so one instance always fetches the same kind
     * of record list.
     */
    private int type;

    public AliAccountPresenter(int type){
        this.type = type;
    }

    /**
     * currentPage and pageSize go unchecked into the URL builders. Both branches use a
     * RecordListAdapter, so the view receives onRecordListSuccess or onRecordListError whichever
     * list was asked for.
     */
    public void fetchRecordList(int currentPage, int pageSize) {
        // Only type 1 uses the received list; every other value, including 0 or negative, falls
        // through to the sent list.
        if(this.type == 1) {
            ReceivedRecordHelper request = new ReceivedRecordHelper();
            request.setCallback(new RecordListAdapter());
            request.sendGet(RequestUtils.getInstance().buildReceivedRecordListUrl(currentPage, pageSize));
        }else {
            SendRecordHelper request = new SendRecordHelper();
            request.setCallback(new RecordListAdapter());
            request.sendGet(RequestUtils.getInstance().buildSentRecordListUrl(currentPage, pageSize));
        }
    }

    /**
     * Posts authCode together with rpToken, which the server receives under the key user_id; the
     * outcome reaches onUploadAuthSuccess or onUploadAuthError.
     */
    public void confirmAlipayAuth(String authCode, String rpToken) {
        UploadAliAuthHelper request = new UploadAliAuthHelper();
        request.setCallback(new AliAccountPresenter.UploadAuthAdapter());
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", rpToken);
        params.put("auth_code", authCode);
        // Volley retry policy with a 10000 ms initial timeout, up to 3 retries and a backoff
        // multiplier of 1.0. Each retry adds the current timeout to itself, so the attempts time
        // out at 10 s, 20 s, 40 s and 80 s.
        request.sendPost("https://rpv2.redpacket.example/api/hongbao/alipay/rp/auth-confirm", new DefaultRetryPolicy(10000, 3, 1.0F), params);
    }

    /**
     * Reads the bound account name with a GET on the same path that unbindAli sends a DELETE to.
     */
    public void queryAliUsername() {
        AliUserHelper request = new AliUserHelper();
        request.setCallback(new AliAccountPresenter.AliUserInfoAdapter());
        request.sendGet("https://rpv2.redpacket.example/api/hongbao/alipay/rp/username");
    }

    /**
     * Fetches the auth-request data, which is handed unchanged as a string to onAuthInfoSuccess.
     */
    public void requestAuthInfo() {
        AliAuthHelper request = new AliAuthHelper();
        request.setCallback(new AliAccountPresenter.AuthInfoAdapter());
        request.sendGet("https://rpv2.redpacket.example/api/hongbao/alipay/rp/auth-request");
    }

    /**
     * Unbinding is a DELETE on the username resource; UnbindAliAdapter discards the response body.
     */
    public void unbindAli() {
        UnbindAliUserHelper request = new UnbindAliUserHelper();
        request.setCallback(new AliAccountPresenter.UnbindAliAdapter());
        request.sendDelete("https://rpv2.redpacket.example/api/hongbao/alipay/rp/username");
    }

    /**
     * View contract: each request maps to one success method and one error method. The upload-auth
     * and unbind successes carry no payload because their adapters drop the server string.
     */
    public interface AliAccountCallback {
        void onRecordListSuccess(Map<String, Object> recordList);

        void onRecordListError(String errorCode, String errorDescription);

        void onUploadAuthSuccess();

        void onUploadAuthError(String errorCode, String errorDescription);

        void onAliUserInfoSuccess(String userInfo);

        void onAliUserInfoError(String errorCode, String errorDescription);

        void onAuthInfoSuccess(String authInfo);

        void onAuthInfoError(String errorCode, String errorDescription);

        void onUnbindAliError(String errorCode, String errorDescription);

        void onUnbindAliSuccess();
    }

    /**
     * Used by both record-list branches; the map passes through unchanged, so its keys are
     * whatever ReceivedRecordHelper or SendRecordHelper produces.
     */
    private class RecordListAdapter implements RPValueCallback<Map<String, Object>> {
        public void onSuccess(Map<String, Object> recordList) {
            if (!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.
                        onRecordListSuccess(recordList);
            }
        }

        public void onError(String errorCode, String errorDescription) {
            if (!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.
                        onRecordListError(errorCode, errorDescription);
            }
        }
    }

    /**
     * The success string is ignored; the view only learns that the upload succeeded.
     */
    public class UploadAuthAdapter implements RPValueCallback<String> {
        public UploadAuthAdapter() {
        }

        public void onSuccess(String nothing) {
            if(!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.onUploadAuthSuccess();
            }

        }

        public void onError(String error_code, String error_message) {
            if(!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.onUploadAuthError(error_code, error_message);
            }

        }
    }

    public class AuthInfoAdapter implements RPValueCallback<String> {
        public AuthInfoAdapter() {
        }

        public void onSuccess(String authInfo) {
            if(!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.onAuthInfoSuccess(authInfo);
            }

        }

        public void onError(String error_code, String error_message) {
            if(!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.onAuthInfoError(error_code, error_message);
            }

        }
    }

    public class AliUserInfoAdapter implements RPValueCallback<String> {
        public AliUserInfoAdapter() {
        }

        public void onSuccess(String userInfo) {
            if(!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.onAliUserInfoSuccess(userInfo);
            }

        }

        public void onError(String error_code, String error_message) {
            if(!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.onAliUserInfoError(error_code, error_message);
            }

        }
    }

    /**
     * aliResult is discarded, which is why onUnbindAliSuccess takes no argument.
     */
    public class UnbindAliAdapter implements RPValueCallback<String> {
        public UnbindAliAdapter() {
        }

        public void onSuccess(String aliResult) {
            if(!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.onUnbindAliSuccess();
            }

        }

        public void onError(String error_code, String error_message) {
            if(!AliAccountPresenter.this.isViewDetached()) {
                AliAccountPresenter.this.view.onUnbindAliError(error_code, error_message);
            }

        }
    }
}
