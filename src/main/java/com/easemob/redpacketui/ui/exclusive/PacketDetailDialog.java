/*
 * Shows a just-opened red packet in a dialog: sender name, avatar, greeting and amount, plus a
 * close area that dismisses it. The packet travels in the arguments under "money_info", is read
 * back in onCreate and is drawn in onCreateView. There is no presenter, so the base class skips
 * attach and detach.
 */
package com.easemob.redpacketui.ui.exclusive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;
import com.easemob.redpacketui.utils.AvatarTransformation;

/**
 * 刚拆开的红包：发送者、留言与金额
 */
public class PacketDetailDialog extends BaseDialogFragment {
    private RedPacketInfo packetInfo;

    public static PacketDetailDialog newInstance(RedPacketInfo packetInfo) {
        // Building through newInstance keeps the packet in the arguments, so a recreated dialog
        // still has it.
        PacketDetailDialog dialog = new PacketDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", packetInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so it is already set when onCreateView uses it.
        packetInfo = getArguments().getParcelable("money_info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the title feature is dropped before content is set and the
        // screen size fields are filled.
        initDialog();
        // The amount shown is myAmount unless that is empty, in which case redPacketAmount is
        // used. For example, myAmount "" and redPacketAmount "8.88" format detail_money_sign with
        // "8.88".
        View view = inflater.inflate(R.layout.rp_random_detail_dialog, container, false);
        ((TextView) view.findViewById(R.id.tv_random_detail_username)).setText(packetInfo.fromNickName);
        ((TextView) view.findViewById(R.id.tv_random_detail_greeting)).setText(packetInfo.redPacketGreeting);
        ((TextView) view.findViewById(R.id.tv_random_detail_amount)).setText(
                String.format(getString(R.string.detail_money_sign), TextUtils.isEmpty(packetInfo.myAmount) ? packetInfo.redPacketAmount : packetInfo.myAmount));
        if (!TextUtils.isEmpty(packetInfo.fromAvatarUrl)) {
            // A load starts only for a non-empty URL, and rp_avatar serves as both the placeholder
            // and the failure image.
            Glide.with(context).load(packetInfo.fromAvatarUrl).error(R.drawable.rp_avatar).placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context)).into((ImageView) view.findViewById(R.id.iv_random_detail_avatar));
        }
        view.findViewById(R.id.rl_random_detail_closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the close tap work even after the activity has saved
                // its state.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    protected View getTargetView() {
        // The spinner covers the dialog's root view.
        return getView();
    }

    @Override
    public IBasePresenter getPresenter() {
        return null;
    }
}
