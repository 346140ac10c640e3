/*
 * Uploads a log. sendLog posts the content string as the raw request body, and SendLogAdapter
 * reports the server response or the error to the SendLogCallback view if it is still attached.
 */
package com.easemob.redpacketsdk.presenter;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.network.UploadLogHelper;

public class SendLogPresenter extends BasePresenter<SendLogPresenter.SendLogCallback> {
    public SendLogPresenter() {
    }

    public void sendLog(String content) {
        UploadLogHelper request = new UploadLogHelper();
        request.setCallback(new SendLogPresenter.SendLogAdapter());
        // content is sent as the body itself rather than as params, so the caller must format it
        // fully; the server's reply text reaches onLogSuccess unchanged.
        request.sendPostBody("https://rpv2.redpacket.example/log", content);
    }

    public interface SendLogCallback {
        void onLogSuccess(String response);
        void onLogError(String errorCode, String errorMessage);
    }

    private class SendLogAdapter implements RPValueCallback<String> {
        private SendLogAdapter() {
        }

        @Override
        public void onSuccess(String response) {
            if (!SendLogPresenter.this.isViewDetached()) {
                SendLogPresenter.this.view.onLogSuccess(response);
            }

        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            if (!SendLogPresenter.this.isViewDetached()) {
                SendLogPresenter.this.view.onLogError(errorCode, errorMessage);
            }

        }
    }
}
