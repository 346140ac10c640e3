/*
 * Shows a dialog for opening one red packet, set up from the RedPacketInfo in its arguments.
 * initViews chooses the title, greeting, open button and lucky link from the chat type, packet
 * type and status. The open button calls the presenter, which answers through showRedPacketDetail,
 * one of the two packet-out methods, onUnfoldPacketError or showAuthDialog. Authorization runs
 * showAuthDialog → confirm tip → onConfirm → getAuthInfo → PayHelper.auth → onAuthSuccess →
 * uploadAuthInfo. Each request disables the open button, and its result callbacks hide loading and
 * make the button clickable again; onResume sizes the window and the avatar's top margin from the
 * screen width and density.
 */
package com.easemob.redpacketui.ui.exclusive;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class UnfoldPacketFragment extends BaseDialogFragment implements View.OnClickListener, UnfoldPacketContract.View, PayHelper.AuthCallback, ExclusiveDialogHost.ResultListener {

    /**
     * Found in initViews and changed later by the presenter callbacks.
     */
    private TextView titleText, greetingText, luckyLink;
    private Button openButton;
    /**
     * Read from the arguments in onCreate. initViews and every detail intent read it, so the
     * arguments must be set, through newInstance or setPacketInfo, before onCreate runs.
     */
    private RedPacketInfo packetInfo;
    /**
     * Its top margin is set in onResume.
     */
    private View avatarLayout;
    /**
     * Set through setCallback. showRedPacketDetail forwards the result and opens the detail page
     * only when this is non-null.
     */
    private RPValueCallback<String> callback;

    /**
     * Uses the same "money_info" key that onCreate reads.
     */
    public static UnfoldPacketFragment newInstance(RedPacketInfo packetInfo) {

        UnfoldPacketFragment fragment = new UnfoldPacketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", packetInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public UnfoldPacketContract.Presenter<UnfoldPacketContract.View> createPresenter() {
        return new UnfoldPacketPresenter();
    }

    public void setCallback(RPValueCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initDialog();
        return inflater
                .inflate(R.layout.rp_open_packet_dialog, container, false);
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Replaces the arguments with a new Bundle. This only takes effect if onCreate has not run
     * yet, because packetInfo is read there.
     */
    public void setPacketInfo(RedPacketInfo packetInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", packetInfo);
        setArguments(bundle);
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("money_info");
        }
    }

    @Override
    public void showAuthDialog() {
        hideLoading();
        openButton.setClickable(true);
        showTipDialog(2, getString(R.string.str_authorized_receive_rp), this);
    }

    @Override
    public void showRandomPacketOut() {
        hideLoading();
        openButton.setClickable(true);
        openButton.setVisibility(View.GONE);
        titleText.setVisibility(View.INVISIBLE);
        greetingText.setText(R.string.money_is_out);
        luckyLink.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAveragePacketOut() {
        hideLoading();
        openButton.setClickable(true);
        openButton.setVisibility(View.GONE);
        titleText.setVisibility(View.INVISIBLE);
        greetingText.setText(R.string.money_is_out);
        luckyLink.setVisibility(View.GONE);
    }

    @Override
    public void onUnfoldPacketError(String errorCode, String errorMsg) {
        hideLoading();
        openButton.setClickable(true);
        if (errorCode.equals("3014")) {
            Intent intent = new Intent(getActivity(), RPDetailActivity.class);
            intent.putExtra("ID", packetInfo.redPacketId);
            intent.putExtra("chat_type", packetInfo.chatType);
            intent.putExtra("message_direct", packetInfo.messageDirect);
            intent.putExtra("group_red_packet_type", packetInfo.redPacketType);
            startActivity(intent);
            dismissAllowingStateLoss();
        } else {
            showToast(errorMsg);
        }
    }

    @Override
    public void showRedPacketDetail(String redId, String jsonStr) {
        hideLoading();
        openButton.setClickable(true);
        if (callback != null) {
            callback.onSuccess(jsonStr);
            Intent intent = new Intent(getActivity(), RPDetailActivity.class);
            intent.putExtra("ID", redId);
            intent.putExtra("chat_type", packetInfo.chatType);
            intent.putExtra("message_direct", packetInfo.messageDirect);
            intent.putExtra("group_red_packet_type", packetInfo.redPacketType);
            startActivity(intent);
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        if (ClickUtils.isFastClick()) {
            return;
        }

        if (view.getId() == R.id.btn_open_money) { // 拆红包
            ((UnfoldPacketContract.Presenter) presenter).unfoldRedPacket(packetInfo);
            showLoading();
            openButton.setClickable(false);

        } else if (view.getId() == R.id.layout_closed) { // 关闭
            // Any globally registered click listener is told about the close before the dialog is
            // dismissed.
            if (RedPacket.getInstance().getRPOnClickListener() != null) {
                // 暴露取消按钮的点击回调
                RedPacket.getInstance().getRPOnClickListener().onClosedButtonClick();
            }
            dismiss();
        } else if (view.getId() == R.id.tv_check_lucky) { // 手气王
            Intent intent = new Intent(getActivity(), RPDetailActivity.class);
            intent.putExtra("ID", packetInfo.redPacketId);
            intent.putExtra("chat_type", packetInfo.chatType);
            intent.putExtra("message_direct", packetInfo.messageDirect);
            intent.putExtra("group_red_packet_type", packetInfo.redPacketType);
            startActivity(intent);
            dismissAllowingStateLoss();
        }
    }

    private void initViews(View view) {

        ImageView ivOpenBg = (ImageView) view.findViewById(R.id.iv_open_bg);
        openButton = (Button) view.findViewById(R.id.btn_open_money);
        View layoutClosed = view.findViewById(R.id.layout_closed);
        TextView userNameText = (TextView) view.findViewById(R.id.tv_username);
        greetingText = (TextView) view.findViewById(R.id.tv_greeting);
        avatarLayout = view.findViewById(R.id.layout_avatar);
        ImageView avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
        titleText = (TextView) view.findViewById(R.id.tv_open_title);
        luckyLink = (TextView) view.findViewById(R.id.tv_check_lucky);
        luckyLink.setOnClickListener(this);
        // The avatar is loaded only when a URL is present; otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(packetInfo.fromAvatarUrl)) {
            Glide.with(context)
                    .load(packetInfo.fromAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(avatarImage);
        }

        // The background image is replaced only when an open URL is stored, and the bundled
        // background is used if loading fails.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getOpenUrl())) {
            Glide.with(context)
                    .load(RPPreferenceManager.getInstance().getOpenUrl())
                    .error(R.drawable.rp_open_packet_bg)
                    .into(ivOpenBg);
        }

        layoutClosed.setOnClickListener(this);
        openButton.setOnClickListener(this);

        // In group chat (chatType 2), the lucky link starts visible. For a status 0 'rand' packet,
        // the random title, open button and greeting are shown, and the link is hidden when
        // messageDirect is "RECEIVE". A chatType other than 1 or 2, or a status not checked below,
        // leaves the layout's defaults.
        int redPacketStatus = packetInfo.status;
        userNameText.setText(packetInfo.fromNickName);
        if (packetInfo.chatType == 2) { // 群聊
            luckyLink.setVisibility(View.VISIBLE);
            if (packetInfo.redPacketType.equals("rand")) { // 拼手气
                titleText.setText(R.string.title_random_money);

            } else if (packetInfo.redPacketType.equals("avg")
                    || packetInfo.redPacketType.equals("randpri")) { // 普通红包
                titleText.setText(R.string.send_you_money);
            }

            if (redPacketStatus == 0) { // 正常
                if (packetInfo.messageDirect.equals("RECEIVE")) {
                    luckyLink.setVisibility(View.INVISIBLE);
                }
                openButton.setVisibility(View.VISIBLE);
                greetingText.setText(packetInfo.redPacketGreeting);
            } else if (redPacketStatus == 1) { // 已被抢完或已拆开
                titleText.setVisibility(View.INVISIBLE);
                // Only avg and randpri packets get money_is_out_avg and a hidden lucky link; rand
                // packets keep the link.
                if (packetInfo.redPacketType.equals("avg")
                        || packetInfo.redPacketType.equals("randpri")) {
                    luckyLink.setVisibility(View.INVISIBLE);
                    greetingText.setText(R.string.money_is_out_avg);
                } else {
                    greetingText.setText(R.string.money_is_out);
                }
                openButton.setVisibility(View.GONE);

            } else if (redPacketStatus == -1) { // 过期
                titleText.setVisibility(View.INVISIBLE);
                greetingText.setText(R.string.money_expired_str);
                luckyLink.setVisibility(View.INVISIBLE);
                openButton.setVisibility(View.GONE);
            }
        } else if (packetInfo.chatType == 1) { // 一对一
            // In one-to-one chat only statuses 0 and -1 change the layout.
            luckyLink.setVisibility(View.INVISIBLE);
            if (redPacketStatus == 0) { // 正常
                openButton.setVisibility(View.VISIBLE);
                greetingText.setText(packetInfo.redPacketGreeting);
            } else if (redPacketStatus == -1) {
                openButton.setVisibility(View.GONE);
                userNameText.setText(packetInfo.fromNickName);
                titleText.setVisibility(View.INVISIBLE);
                greetingText.setText(R.string.money_expired_str);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 弹窗宽高比
        float fixedRatio = getResources().getDimension(R.dimen.dialogHeight) / getResources().getDimension(R.dimen.dialogWidth);
        int dialogWidth = (int) (0.8f * screenWidth);
        int dialogHeight = (int) (fixedRatio * dialogWidth);
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
        // 按屏幕密度适配头像上方留出来的空白高度
        float whiteRatio = 0.05f;
        // Densities are checked in rising order. For example, 2.0 gives 0.072, and 0.072 × 1296
        // truncates to a 93 px margin. Only exactly 3.5 gets 0.087, so 3.2 or 4.0 keep the 0.05
        // default.
        if (density <= 1.5f) {
            whiteRatio = 0.02f;
        } else if (density <= 2.0f) {
            whiteRatio = 0.072f;
        } else if (density <= 2.625f) {
            whiteRatio = 0.09f;
        } else if (density <= 3.0f) {
            whiteRatio = 0.05f;
        } else if (density == 3.5f) {
            whiteRatio = 0.087f;
        }

        int whiteHeight = (int) (whiteRatio * dialogHeight);
        // The cast needs the avatar layout's parent to give it margin layout params.
        ViewGroup.MarginLayoutParams avatarParams = (ViewGroup.MarginLayoutParams) avatarLayout.getLayoutParams();
        avatarParams.setMargins(avatarParams.leftMargin, whiteHeight, avatarParams.rightMargin, avatarParams.bottomMargin);
    }

    @Override
    public void onAuthSuccess(String aliUserAccount, String aliAuthCode) {
        ((UnfoldPacketContract.Presenter) presenter).uploadAuthInfo(aliUserAccount, aliAuthCode);
        showLoading();
        openButton.setClickable(false);
    }

    @Override
    public void onConfirm() {
        ((UnfoldPacketContract.Presenter) presenter).getAuthInfo();
        showLoading();
        openButton.setClickable(false);
    }

    @Override
    public void onUploadAuthInfoSuccess() {
        hideLoading();
        openButton.setClickable(true);
        // A success tip only closes when confirmed; ExclusiveDialogHost tells the listener for
        // confirm dialogs (2, 8) alone.
        showTipDialog(6, getString(R.string.str_ali_auth_success), this);
    }

    @Override
    public void onUploadAuthInfoError(int errorCode, String error) {
        hideLoading();
        openButton.setClickable(true);
        showTipDialog(errorCode, error, this);
    }

    @Override
    public void onAuthInfoSuccess(String authInfo) {
        hideLoading();
        openButton.setClickable(true);
        final PayHelper payHelper = new PayHelper(context);
        payHelper.setAuthCallback(this);
        payHelper.auth(authInfo);
    }

    @Override
    public void onAuthInfoError(int errorCode, String error) {
        hideLoading();
        openButton.setClickable(true);
        showTipDialog(errorCode, error, this);
    }
}
