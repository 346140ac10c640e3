/*
 * Drives sending a red packet through an Alipay payment, and the Alipay authorization that sending
 * can require. A send is a chain of presenter calls and callbacks: submitPacket asks for a packet
 * id, and the id's success asks for an order. toAliPay then starts payment, payment success
 * verifies the order, verification success sends the packet, and sendPacketToChat returns it to
 * the activity. Authorization runs the same way, from showAuthDialog through confirm, auth info,
 * Alipay auth and upload. Every failure goes through tip(), which ends loading, re-enables the
 * submit button and shows the error in a tip dialog.
 */
package com.easemob.redpacketui.ui.exclusive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.AliSendPacketContract;
import com.easemob.redpacketsdk.presenter.impl.AliSendPacketPresenter;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.pay.PayHelper;
import com.easemob.redpacketui.ui.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.math.BigDecimal;

/**
 * 发红包表单的基类：留言与金额限制取自红包设置，提交时依次生成红包ID、下单、支付宝支付、校验订单、发送，
 * 发送成功后把红包交给宿主页面（RESULT_OK，"money_info"）
 */
public abstract class RedPacketBaseFragment extends BaseFragment implements View.OnClickListener,
        AliSendPacketContract.View, PayHelper.PayResultListener, PayHelper.AuthCallback, ExclusiveDialogHost.ResultListener {
    /**
     * 未取到设置时的单个红包金额限制
     */
    private static final double DEFAULT_MIN = 0.01;
    /**
     * Used by initRules when the stored limit is missing or is not a number.
     */
    private static final double DEFAULT_MAX = 200;

    /**
     * Filled by the subclass form and then by the send chain, which stores the packet id on it.
     * This same object is returned to the activity.
     */
    protected RedPacketInfo packetInfo = new RedPacketInfo();
    protected String[] greetings;
    protected int greetingIndex;
    protected double minAmount;
    protected double maxAmount;
    private View submitButton;
    /**
     * Holds the trade number from toAliPay until payment succeeds and the order is verified.
     */
    private String orderId;

    @Override
    public IBasePresenter getPresenter() {
        return new AliSendPacketPresenter();
    }

    @Override
    protected void initViewData(View view, Bundle savedInstanceState) {
        initView(view, savedInstanceState);
    }

    /**
     * 读取留言列表
     */
    protected void initView(View view, Bundle savedInstanceState) {
        // The resource greetings are the default. A stored, non-empty JSON array replaces them,
        // while an empty or unparsable value keeps the default.
        greetings = getResources().getStringArray(R.array.greetings);
        String stored = RPPreferenceManager.getInstance().getGreetings();
        try {
            // An empty stored string is treated as an empty array.
            JSONArray array = new JSONArray(TextUtils.isEmpty(stored) ? "[]" : stored);
            if (array.length() > 0) {
                greetings = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    greetings[i] = array.getString(i);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * 读取单个红包的金额上下限
     */
    protected void initRules() {
        minAmount = parse(RPPreferenceManager.getInstance().getMinLimit(), DEFAULT_MIN);
        maxAmount = parse(RPPreferenceManager.getInstance().getLimit(), DEFAULT_MAX);
    }

    /**
     * Double.parseDouble throws NullPointerException for null and NumberFormatException for bad
     * text. Both are RuntimeExceptions, so either one gives the fallback; for example, a stored
     * minimum of "abc" gives 0.01.
     */
    private static double parse(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    protected void clearErrorState() {
        // Works only once the view exists, and only if the layout has a pop_layout.
        View popup = getView() == null ? null : getView().findViewById(R.id.pop_layout);
        if (popup != null) {
            popup.setVisibility(View.GONE);
        }
    }

    protected void resetAmountState() {
        // Resetting the amount state here only clears the error popup.
        clearErrorState();
    }

    /**
     * Counts only digit characters; for example, "12.50" gives 4.
     */
    protected int countDigits(String text) {
        int digits = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits++;
            }
        }
        return digits;
    }

    /**
     * 两位小数，如 10 -> "10.00"
     */
    protected String formatAmount(double amount) {
        // valueOf goes through the double's shortest decimal text, so 1.005 rounds half up to
        // "1.01". toPlainString keeps the result out of exponent form.
        return BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 限额去掉末尾的 0，如 200.00 -> "200"
     */
    protected String formatLimit(double limit) {
        // toPlainString matters here: 200 with trailing zeros stripped is 2E+2, which would
        // otherwise print in exponent form.
        return BigDecimal.valueOf(limit).stripTrailingZeros().toPlainString();
    }

    protected void hideKeyboard() {
        View view = getView();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Skipped when the view is gone or the input method service is unavailable.
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 发送 packetInfo：先生成红包ID
     */
    protected void submitPacket(View button) {
        // The button is kept so tip() can enable it again after any failure. Disabling it first
        // stops a second send while one is running.
        submitButton = button;
        button.setEnabled(false);
        showLoading();
        ((AliSendPacketContract.Presenter) presenter).generatePacketId();
    }

    /**
     * Every failure and the auth-success message pass through here. The status code becomes the
     * dialog type, so it also picks the title and whether Cancel shows.
     */
    private void tip(int type, String message) {
        hideLoading();
        if (submitButton != null) {
            submitButton.setEnabled(true);
        }
        // This fragment is the listener, so confirming a type-2 dialog leads to onConfirm.
        ExclusiveDialogHost.show(getActivity(), type, message, this);
    }

    @Override
    public void onGeneratePacketIdSuccess(String redPacketId) {
        // The id is stored on packetInfo before the order is requested, so the packet sent later
        // carries it.
        packetInfo.redPacketId = redPacketId;
        ((AliSendPacketContract.Presenter) presenter).getOrderInfo(packetInfo.redPacketAmount);
    }

    @Override
    public void onGeneratePacketIdError(int resultStatus, String resultInfo) {
        tip(resultStatus, resultInfo);
    }

    @Override
    public void toAliPay(String tradeNo, String orderInfo) {
        // Saved for onPaySuccess, which verifies this order.
        orderId = tradeNo;
        PayHelper payHelper = new PayHelper(getActivity());
        payHelper.setResultListener(this);
        payHelper.pay(orderInfo);
    }

    @Override
    public void onOrderError(int resultStatus, String resultInfo) {
        tip(resultStatus, resultInfo);
    }

    /**
     * A successful pay result does not send directly: the order is verified first.
     */
    @Override
    public void onPaySuccess() {
        ((AliSendPacketContract.Presenter) presenter).verifyAliPayOrder(orderId);
    }

    @Override
    public void onPayFailure(int errorCode, String tipContent) {
        tip(errorCode, tipContent);
    }

    @Override
    public void onVerifyAliPayOrderSuccess() {
        ((AliSendPacketContract.Presenter) presenter).sendRedPacket(packetInfo);
    }

    @Override
    public void onVerifyAliPayOrderError(int resultStatus, String resultInfo) {
        tip(resultStatus, resultInfo);
    }

    @Override
    public void sendPacketToChat(String redPacketId) {
        // Loading ends and statistics are sent before the activity gets RESULT_OK with packetInfo
        // under "money_info" and finishes. With no activity, nothing is returned.
        hideLoading();
        ((AliSendPacketContract.Presenter) presenter).sendStatistics();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("money_info", packetInfo));
            activity.finish();
        }
    }

    @Override
    public void sendPacketError(int resultStatus, String resultInfo) {
        tip(resultStatus, resultInfo);
    }

    @Override
    public void showAuthDialog() {
        // Type 2 is a confirm type, so the dialog shows Cancel and its OK leads to onConfirm.
        tip(2, getString(R.string.str_authorized_receive_rp));
    }

    /**
     * 确认授权：取授权信息
     */
    @Override
    public void onConfirm() {
        // Loading stays on until onAuthInfoSuccess or a failure tip.
        showLoading();
        ((AliSendPacketContract.Presenter) presenter).getAuthInfo();
    }

    @Override
    public void onAuthInfoSuccess(String authInfo) {
        hideLoading();
        // Loading is hidden before authorization starts.
        PayHelper payHelper = new PayHelper(getActivity());
        payHelper.setAuthCallback(this);
        payHelper.auth(authInfo);
    }

    @Override
    public void onAuthInfoError(int resultCode, String resultInfo) {
        tip(resultCode, resultInfo);
    }

    @Override
    public void onAuthSuccess(String userId, String nickName) {
        // The user id and nickname are uploaded, and success ends in a type-6 success tip.
        showLoading();
        ((AliSendPacketContract.Presenter) presenter).uploadAuthInfo(userId, nickName);
    }

    @Override
    public void onUploadAuthInfoSuccess() {
        tip(6, getString(R.string.str_ali_auth_success));
    }

    @Override
    public void onUploadAuthInfoError(int resultCode, String resultInfo) {
        tip(resultCode, resultInfo);
    }
}
