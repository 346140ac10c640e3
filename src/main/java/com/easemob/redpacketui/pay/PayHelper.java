/*
 * Runs Alipay payment and authorization on background threads and delivers their results through a
 * Handler. pay and auth each start a new thread that calls PayTask.payV2 or AuthTask.authV2 and
 * then posts the result map with message code 1 or 2. handleMessage wraps the map in PayResult or
 * AuthResult, compares status strings, and either calls the PayResultListener or AuthCallback set
 * earlier or shows a toast. Both tasks cast the context to Activity.
 */
package com.easemob.redpacketui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.easemob.redpacketui.R;

import java.util.Map;

public class PayHelper {

    private Context context;
    private PayResultListener listener;
    private AuthCallback authCallback;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // For payment, status "9000" always counts as success; any other status reaches
                // the listener only when one is set, and otherwise the result message is toasted.
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (listener != null) {
                            listener.onPaySuccess();
                        }
                    } else {
                        if (listener == null) {
                            Toast.makeText(context, payResult.getResultMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // With a listener set, "8000" is also reported as success, "6001" as
                            // failure code 5 and any other status as failure code 4, each with its
                            // string resource.
                            if (TextUtils.equals(resultStatus, "8000")) {
                                listener.onPaySuccess();
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                listener.onPayFailure(5, context.getString(R.string.str_ali_cancel_pay_content));
                            } else {
                                // 其他值视为支付失败
                                listener.onPayFailure(4, context.getResources().getString(R.string
                                        .str_ali_pay_fail_content));
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        if (authCallback != null) {
                            authCallback.onAuthSuccess(authResult.getUserId(), authResult.getNickName());
                        }
                    } else {
                        // A failed authorization never reaches authCallback; the user only sees a
                        // toast, whose text differs for "6001".
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(context, "取消授权", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public PayHelper(Context context) {
        this.context = context;
    }

    public void setAuthCallback(AuthCallback callback) {
        authCallback = callback;
    }

    public void setResultListener(PayResultListener resultListener) {
        listener = resultListener;
    }

    /**
     * Returns at once; the outcome arrives later in handleMessage case 1.
     */
    public void pay(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // Sending through handler moves the result off the worker thread before any
                // listener or toast runs.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * authCallback is read only when the result message is handled, so it must be set before that
     * result arrives.
     */
    public void auth(final String authInfo) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask((Activity) context);
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();

    }

    /**
     * Receives payment outcomes from handleMessage case 1; errorCode is 4 or 5 as chosen there.
     */
    public interface PayResultListener {
        /**
         * 成功回调
         */
        void onPaySuccess();

        /**
         * 失败回调
         *
         * @param errorCode 错误码
         */
        void onPayFailure(int errorCode, String tipContent);

    }

    public interface AuthCallback {
        void onAuthSuccess(String user_id, String nickName);
    }

}
