/*
 * Drives the opening of a red packet. unfoldPacket creates and attaches a presenter and asks it to
 * unfold the packet, and the presenter reports back through the View methods here. On success the
 * shared packet is updated and its detail dialog is shown. An auth request fetches auth info,
 * passes it to PayHelper, and on success uploads the user id and name through the same presenter.
 * Loading state and final results go to the RPOpenPacketCallback, tips appear in an
 * ExclusiveDialogHost whose results come back here, and release detaches the presenter.
 */
package com.easemob.redpacketui.callback;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.UnfoldPacketContract;
import com.easemob.redpacketsdk.presenter.impl.UnfoldPacketPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.pay.PayHelper;
import com.easemob.redpacketui.ui.exclusive.ExclusiveDialogHost;
import com.easemob.redpacketui.ui.exclusive.PacketDetailDialog;
import com.easemob.redpacketui.utils.RPRedPacketUtil;

public class UnfoldPacketHandler implements UnfoldPacketContract.View, PayHelper.AuthCallback,
        ExclusiveDialogHost.ResultListener {


    private FragmentActivity activity;
    private UnfoldPacketPresenter presenter;
    private RedPacketInfo packet;
    private RPRedPacketUtil.RPOpenPacketCallback callback;

    public UnfoldPacketHandler(RedPacketInfo info, RPRedPacketUtil.RPOpenPacketCallback callback, FragmentActivity
            activity) {
        packet = info;
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * commitAllowingStateLoss lets the tip appear even after the activity has saved its state;
     * with no activity the dialog is created but never added.
     */
    private void showTipDialog(int errorCode, String errorMessage) {
        ExclusiveDialogHost host = ExclusiveDialogHost.newInstance(errorCode, errorMessage);
        host.setResultListener(this);
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(host, "rp_tip_dialog_tag");
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Must run before any auth step, because onAuthSuccess and requestAuthInfo use the presenter
     * set here.
     */
    public void unfoldPacket() {
        presenter = new UnfoldPacketPresenter();
        presenter.attach(this);
        presenter.unfoldRedPacket(packet);
    }

    @Override
    public void onAuthSuccess(String userId, String userName) {
        // Loading is shown after the upload starts; onUploadAuthInfoSuccess or
        // onUploadAuthInfoError hides it again.
        presenter.uploadAuthInfo(userId, userName);
        callback.showLoading();
    }

    @Override
    public void showAveragePacketOut() {

    }

    @Override
    public void showRandomPacketOut() {

    }

    @Override
    public void showRedPacketDetail(String redPacketId, String myAmount) {
        callback.hideLoading();
        // Marks the local packet as opened, with the amount received, before the detail dialog is built from it.
        packet.status = 1;
        packet.myAmount = myAmount;
        PacketDetailDialog dialog = PacketDetailDialog.newInstance(packet);
        // The sound and onSuccess fire only when the dialog is actually shown, so with no activity
        // the caller gets no success callback.
        if (activity != null && !dialog.isAdded()) {
            dialog.showDialog(dialog, activity);
            RPRedPacketUtil.getInstance().playSound(activity);
            callback.onSuccess(packet.fromUserId, packet.fromNickName, myAmount);
        }
    }

    @Override
    public void showAuthDialog() {
        callback.hideLoading();
        showTipDialog(2, activity.getString(R.string.str_authorized_receive_rp));
    }

    @Override
    public void onAuthInfoError(int errorCode, String errorMessage) {
        callback.hideLoading();
        showTipDialog(errorCode, errorMessage);
    }

    @Override
    public void onAuthInfoSuccess(String info) {
        callback.hideLoading();
        PayHelper payHelper = new PayHelper(activity);
        payHelper.setAuthCallback(this);
        // PayHelper reports a successful authorization through onAuthSuccess, which uploads the
        // user id and name through the same presenter.
        payHelper.auth(info);
    }

    @Override
    public void onUnfoldPacketError(String errorCode, String errorMessage) {
        callback.hideLoading();
        callback.onError(errorCode, errorMessage);
    }

    @Override
    public void onUploadAuthInfoError(int errorCode, String errorMessage) {
        callback.hideLoading();
        showTipDialog(errorCode, errorMessage);
    }

    @Override
    public void onUploadAuthInfoSuccess() {
        callback.hideLoading();
        showTipDialog(6, activity.getString(R.string.str_ali_auth_success));
    }

    @Override
    public void requestAuthInfo() {
        presenter.getAuthInfo();
        callback.showLoading();
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void release() {
        if (presenter != null) {
            presenter.detach(true);
            presenter = null;
        }
    }

}
