/*
 * Shows a red packet addressed to one recipient and lets the user open it, peek at it or close it.
 * Packet info and the current user id travel in the arguments bundle and are read in onCreate.
 * initViews then fills the views and picks a button mode, kept in state, by comparing the user
 * with the recipient. Clicks either send the packet to UnfoldPacketPresenter or act locally. The
 * presenter's callbacks clear the loading indicator, re-enable the button, and then open
 * RPDetailActivity, show a toast or pass control into the PayHelper authorisation round trip.
 */
package com.easemob.redpacketui.ui.exclusive;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.UnfoldPacketContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.UnfoldPacketPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.pay.PayHelper;
import com.easemob.redpacketui.ui.activity.RPDetailActivity;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.utils.ClickUtils;

/**
 * Acts as its own click listener, presenter view, PayHelper auth callback and result listener, so
 * every asynchronous reply lands back on this instance.
 */
public class ExclusivePacketDialog extends BaseDialogFragment implements View.OnClickListener,
        UnfoldPacketContract.View, PayHelper.AuthCallback, ExclusiveDialogHost.ResultListener {
    private RedPacketInfo packetInfo;
    private String currentUserId;
    private RPValueCallback<String> callback;
    private ImageView avatarView;
    private FrameLayout exclusiveAvatarLayout;
    private TextView greetingView;
    private TextView amountView;
    private TextView usernameView;
    private TextView titleView;
    private Button openButton;
    /**
     * Button mode: 0 unfolds through the presenter, 1 closes the dialog, 2 reveals greeting and
     * amount locally and then switches to 1.
     */
    private int state = 0;

    public ExclusivePacketDialog() {
    }
    
    /**
     * The keys "money_info" and "current_user_id" must match the ones onCreate reads back.
     */
    public static ExclusivePacketDialog newInstance(RedPacketInfo packetInfo, String currentUserId) {
        ExclusivePacketDialog dialog = new ExclusivePacketDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", packetInfo);
        bundle.putString("current_user_id", currentUserId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Needs packetInfo to be non-null, so it relies on onCreate having read the arguments first.
     * An empty avatar URL skips the Glide load and leaves the layout's own image. Failed loads
     * fall back to the default avatar drawable.
     */
    private void initViews(View root) {
        avatarView = root.findViewById(R.id.iv_avatar);
        exclusiveAvatarLayout = root.findViewById(R.id.layout_exclusive_avatar);
        openButton = root.findViewById(R.id.btn_exclusive_open_money);
        greetingView = root.findViewById(R.id.tv_exclusive_greeting);
        amountView = root.findViewById(R.id.tv_exclusive_amount);
        usernameView = root.findViewById(R.id.tv_exclusive_username);
        titleView = root.findViewById(R.id.tv_exclusive_title);
        View closedLayout = root.findViewById(R.id.layout_exclusive_closed);
        ImageView openBgView = root.findViewById(R.id.iv_open_bg);
        ImageView sendAvatarView = root.findViewById(R.id.iv_send_avatar);
        ImageView receiveAvatarView = root.findViewById(R.id.iv_receive_avatar);
        closedLayout.setOnClickListener(this);
        openButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(packetInfo.fromAvatarUrl)) {
            Glide.with(context).load(packetInfo.fromAvatarUrl).error(R.drawable.rp_avatar).placeholder(R.drawable.rp_avatar).transform(new AvatarTransformation(context)).into(sendAvatarView);
        }

        if (!TextUtils.isEmpty(packetInfo.toAvatarUrl)) {
            Glide.with(context).load(packetInfo.toAvatarUrl).error(R.drawable.rp_avatar).placeholder(R.drawable.rp_avatar).transform(new AvatarTransformation(context)).into(receiveAvatarView);
        }

        // The opened-packet background comes from a URL kept in preferences, with a bundled
        // drawable shown if loading fails.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getOpenUrl())) {
            Glide.with(context).load(RPPreferenceManager.getInstance().getOpenUrl()).error(R.drawable.rp_open_packet_bg).into(openBgView);
        }

        int status = packetInfo.status;
        usernameView.setText(packetInfo.fromNickName);
        // A status of -1 hides both the button and the title, so only the sender's name is left
        // and state keeps no meaning.
        if (status == -1) {
            openButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else if (!TextUtils.equals(currentUserId, packetInfo.toUserId)) {
            // the current user is not the receiver of this exclusive packet
            if (status == 0) {
                SpannableString spannableString = new SpannableString(String.format(context.getString(R.string.send_who_money), packetInfo.toNickName));
                // Colours characters from index 1 up to the nickname's length. For "Amy" that is
                // indices 1 to 3. This lines up with the nickname only when the formatted text has
                // exactly one character before it.
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rp_title_color)), 1, packetInfo.toNickName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableString);
                openButton.setText(R.string.btn_silence_turn_off);
                // A non-recipient looking at a packet with status 0 gets a close-only button. Any
                // status other than 0 or 1 leaves state at 0, so the button still unfolds.
                state = 1;
            } else if (status == 1) {
                SpannableString spannableString = new SpannableString(String.format(context.getString(R.string.send_who_money), packetInfo.toNickName));
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rp_title_color)), 1, packetInfo.toNickName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableString);
                openButton.setText(R.string.btn_secretly_look);
                state = 2;
            }
        } else {
            // The recipient always gets state 0 here, whatever the status (other than -1).
            titleView.setText(R.string.send_you_money);
            state = 0;
        }
    }

    /**
     * Builds a new presenter on every call, and getPresenter delegates here, so each getPresenter
     * call yields a fresh instance.
     */
    public UnfoldPacketContract.Presenter<UnfoldPacketContract.View> createPresenter() {
        return new UnfoldPacketPresenter();
    }

    public void setCallback(RPValueCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    protected View getTargetView() {
        // Only valid once the view exists, because getView() is null before onCreateView returns.
        return this.getView().findViewById(R.id.target_layout);
    }

    /**
     * Replaces only the bundle. The fields are filled from it in onCreate, so the new values show
     * up only after onCreate runs again.
     */
    public void updateArguments(RedPacketInfo packetInfo, String currentUserId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", packetInfo);
        bundle.putString("current_user_id", currentUserId);
        this.setArguments(bundle);
    }

    @Override
    public IBasePresenter getPresenter() {
        return this.createPresenter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAuthInfoError(int code, String info) {
        this.hideLoading();
        this.openButton.setClickable(true);
        this.showAuthError(code, info, this);
    }

    /**
     * The server sign is handed to PayHelper with this dialog as callback. The result arrives in
     * onAuthSuccess, which uploads it through the presenter.
     */
    @Override
    public void onAuthInfoSuccess(String sign) {
        this.hideLoading();
        this.openButton.setClickable(true);
        PayHelper helper = new PayHelper(context);
        helper.setAuthCallback(this);
        helper.auth(sign);
    }

    @Override
    public void onAuthSuccess(String uid, String alipayId) {
        ((UnfoldPacketContract.Presenter)this.presenter).uploadAuthInfo(uid, alipayId);
        // Loading stays up and the button stays disabled until onUploadAuthInfoSuccess or
        // onUploadAuthInfoError turns them back.
        this.showLoading();
        this.openButton.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped entirely, so one burst cannot start several unfold
        // requests.
        if (!ClickUtils.isFastClick()) {
            if (v.getId() == R.id.btn_exclusive_open_money) {
                if (this.state == 0) {
                    ((UnfoldPacketContract.Presenter)this.presenter).unfoldRedPacket(this.packetInfo);
                    this.showLoading();
                    // The button stays disabled until the presenter replies through
                    // showRedPacketDetail, onUnfoldPacketError or one of the auth callbacks.
                    this.openButton.setClickable(false);
                } else if (this.state == 1) {
                    if (RedPacket.getInstance().getRPOnClickListener() != null) {
                        RedPacket.getInstance().getRPOnClickListener().onClosedButtonClick();
                    }
                    this.dismiss();
                } else if (this.state == 2) {
                    // Peeking uses only the already-loaded packetInfo, with no network call.
                    // Afterwards state becomes 1, so the next tap closes the dialog.
                    this.openButton.setClickable(false);
                    this.exclusiveAvatarLayout.findViewById(R.id.layout_exclusive_avatar).setVisibility(View.GONE);
                    this.usernameView.setVisibility(View.GONE);
                    this.titleView.setVisibility(View.GONE);
                    this.greetingView.setVisibility(View.VISIBLE);
                    this.amountView.setVisibility(View.VISIBLE);
                    this.greetingView.setText(this.packetInfo.redPacketGreeting);
                    this.amountView.setText(String.format(context.getString(R.string.detail_money_sign), this.packetInfo.redPacketAmount));
                    this.openButton.setText(R.string.btn_silence_turn_off);
                    this.state = 1;
                    this.openButton.setClickable(true);
                }
            } else if (v.getId() == R.id.layout_exclusive_closed) {
                if (RedPacket.getInstance().getRPOnClickListener() != null) {
                    RedPacket.getInstance().getRPOnClickListener().onClosedButtonClick();
                }
                this.dismiss();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.packetInfo = this.getArguments().getParcelable("money_info");
            this.currentUserId = this.getArguments().getString("current_user_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData runs before inflation, so whatever it prepares (screen size, density) is ready
        // by onResume.
        this.initData();
        return inflater.inflate(R.layout.rp_open_exclusive_packet_dialog, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is 80% of the screen and the height keeps the ratio of the two dimens. For
        // example, with dimens 300 by 400 and a 1080 px screen: ratio 1.333, width 864, height
        // 1152.
        float dialogWidth = this.getResources().getDimension(R.dimen.dialogWidth);
        float dialogHeight = this.getResources().getDimension(R.dimen.dialogHeight);
        float ratio = dialogHeight / dialogWidth;
        int width = (int)((float)this.screenWidth * 0.8F);
        int height = (int)(ratio * (float)width);
        if (this.getDialog() != null) {
            // A transparent window background lets the layout's own rounded artwork show instead
            // of the default dialog frame.
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getDialog().getWindow().setLayout(width, height);
        }

        float topMarginRatio;
        // The avatar's top margin is a fraction of the dialog height picked by density bucket.
        // Density 2.625 gives 0.083, so a 1152 px height gets a 95 px margin. Only exactly 3.5
        // gets 0.08; every other density above 3 gets 0.05.
        if (this.density <= 1.5F) {
            topMarginRatio = 0.02F;
        } else if (this.density <= 2.0F) {
            topMarginRatio = 0.072F;
        } else if (this.density <= 2.625F) {
            topMarginRatio = 0.083F;
        } else if (this.density <= 3.0F) {
            topMarginRatio = 0.05F;
        } else if (this.density == 3.5F) {
            topMarginRatio = 0.08F;
        } else {
            topMarginRatio = 0.05F;
        }

        int topMargin = (int)(topMarginRatio * (float)height);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.avatarView.getLayoutParams();
        // Only the top margin changes; the other three margins keep their values.
        layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    @Override
    public void onUnfoldPacketError(String code, String errorMessage) {
        this.hideLoading();
        this.openButton.setClickable(true);
        // This one error code is not toasted. It opens the detail screen with the same extras as a
        // successful unfold, keyed by the packet's own id.
        if (code.equals("3014")) {
            Intent intent = new Intent(this.getActivity(), RPDetailActivity.class);
            intent.putExtra("ID", this.packetInfo.redPacketId);
            intent.putExtra("chat_type", this.packetInfo.chatType);
            intent.putExtra("message_direct", this.packetInfo.messageDirect);
            intent.putExtra("group_red_packet_type", this.packetInfo.redPacketType);
            this.startActivity(intent);
            // The state-loss variant lets the dismiss go through even when the reply arrives after
            // the activity has saved its state.
            this.dismissAllowingStateLoss();
        } else {
            this.showToast(errorMessage);
        }
    }

    @Override
    public void onUploadAuthInfoError(int code, String info) {
        this.hideLoading();
        this.openButton.setClickable(true);
        // Upload failures reuse the same auth message dialog as failures to fetch auth info.
        this.showAuthError(code, info, this);
    }

    @Override
    public void onUploadAuthInfoSuccess() {
        this.hideLoading();
        this.openButton.setClickable(true);
        // Success is shown through the same auth message dialog, with code 6 and the success text.
        this.showAuthError(6, this.getString(R.string.str_ali_auth_success), this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews(view);
    }

    @Override
    public void requestAuthInfo() {
        ((UnfoldPacketContract.Presenter)this.presenter).getAuthInfo();
        this.showLoading();
        this.openButton.setClickable(false);
    }

    @Override
    public void showAuthDialog() {
        this.hideLoading();
        this.openButton.setClickable(true);
        // The presenter asks for authorisation first; code 2 and the prompt text go to the shared
        // auth message dialog.
        this.showAuthError(2, this.getString(R.string.str_authorized_receive_rp), this);
    }

    /**
     * Sold-out notices for average and random packets are ignored by this dialog.
     */
    @Override
    public void showAveragePacketOut() {
    }

    @Override
    public void showRandomPacketOut() {
    }

    @Override
    public void showRedPacketDetail(String id, String responseMessage) {
        this.hideLoading();
        this.openButton.setClickable(true);
        // Reporting the response and navigating happen only when a callback was set. Without one
        // the dialog stays open with the button re-enabled.
        if (this.callback != null) {
            this.callback.onSuccess(responseMessage);
            Intent intent = new Intent(this.getActivity(), RPDetailActivity.class);
            // The id passed to the detail screen is the one the presenter returned, not
            // packetInfo.redPacketId.
            intent.putExtra("ID", id);
            intent.putExtra("chat_type", this.packetInfo.chatType);
            intent.putExtra("message_direct", this.packetInfo.messageDirect);
            intent.putExtra("group_red_packet_type", this.packetInfo.redPacketType);
            this.startActivity(intent);
            this.dismiss();
        }
    }
}
