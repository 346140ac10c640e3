/*
 * Shows the details of one red packet handed in as a RedPacketInfo argument. showDetail reads that
 * argument, loads an optional background image saved in RPPreferenceManager, then fills the views
 * one of two ways by messageDirect: "SEND" shows a status line and the recipient row, and
 * "RECEIVE" shows the amount received. Avatars are loaded with Glide and cropped round by
 * AvatarTransformation. The check-records link opens RPRecordActivity.
 */
package com.easemob.redpacketui.ui.exclusive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.activity.RPRecordActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.utils.DateUtils;

public class PacketDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts as an empty object so showDetail has something to read when the fragment has no
     * arguments; it is replaced by the parcelable argument when one is set.
     */
    private RedPacketInfo packetInfo = new RedPacketInfo();

    public PacketDetailFragment() {
        // Required empty public constructor
    }

    public static PacketDetailFragment newInstance(RedPacketInfo single) {
        PacketDetailFragment fragment = new PacketDetailFragment();
        Bundle args = new Bundle();
        // The key "money_detail" must match the one showDetail reads back.
        args.putParcelable("money_detail", single);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_single_packet_detail;
    }

    @Override
    protected void showDetail(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("money_detail");
        }
        ImageView iv_detail_bg = (ImageView) view.findViewById(R.id.iv_detail_bg);
        ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        ImageView iv_group_random = (ImageView) view.findViewById(R.id.iv_group_random);
        TextView tv_money_sender = (TextView) view.findViewById(R.id.tv_money_sender);
        TextView tv_greeting = (TextView) view.findViewById(R.id.tv_greeting);
        TextView tv_money_amount = (TextView) view.findViewById(R.id.tv_money_amount);
        TextView tv_money_use = (TextView) view.findViewById(R.id.tv_money_use);
        TextView tv_check_records = (TextView) view.findViewById(R.id.tv_check_records);
        TextView tv_money_status = (TextView) view.findViewById(R.id.tv_money_status);
        View mStatusLayout = view.findViewById(R.id.status_layout);
        View mItemLayout = view.findViewById(R.id.layout_item);
        ImageView iv_item_avatar = (ImageView) view.findViewById(R.id.iv_item_avatar_icon);
        TextView tv_to_user = (TextView) view.findViewById(R.id.tv_money_to_user);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_item_money_amount = (TextView) view.findViewById(R.id.tv_item_money_amount);

        // The listener is set in every case, but the SEND branch hides this view, so the click can
        // only happen on the RECEIVE path or when messageDirect has another value.
        tv_check_records.setOnClickListener(this);

        // The remote background is loaded only when a URL is saved. Otherwise the layout's own
        // background stays. If the load fails, rp_open_packet_bg is shown.
        if(!TextUtils.isEmpty(RPPreferenceManager.getInstance().getBgUrl())){
            Glide.with(context).load(RPPreferenceManager.getInstance().getBgUrl())
                    .error(R.drawable.rp_open_packet_bg).into(iv_detail_bg);
        }

        // Only "SEND" and "RECEIVE" are handled. Any other value leaves every view as the layout
        // defines it, apart from the background and the click listener.
        if(packetInfo.messageDirect.equals("SEND")){

            tv_money_sender.setText(packetInfo.fromNickName);
            tv_greeting.setText(packetInfo.redPacketGreeting);
            // Status 0 means not taken, 1 means taken, and any other value means expired. For
            // example, status 2 falls to the expired text. Only status 1 shows the recipient row,
            // and each branch puts redPacketAmount into its format string.
            if(packetInfo.status == 0){
                tv_money_status.setText(String.format(getResources().getString(R.string.money_status_no_taken),packetInfo.redPacketAmount));
                mItemLayout.setVisibility(View.GONE);
            }else if(packetInfo.status == 1){
                tv_money_status.setText(String.format(getResources().getString(R.string.money_status_taken),packetInfo.redPacketAmount));
                mItemLayout.setVisibility(View.VISIBLE);
            }else{
                tv_money_status.setText(String.format(getResources().getString(R.string.money_status_expired),packetInfo.redPacketAmount));
                mItemLayout.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(packetInfo.fromAvatarUrl)) {
                Glide.with(context).load(packetInfo.fromAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(iv_avatar);
            }

            // The recipient's avatar and fields are filled even when the row is hidden, so the row
            // is ready whenever status is 1.
            if(!TextUtils.isEmpty(packetInfo.toAvatarUrl)){
                Glide.with(context).load(packetInfo.toAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(iv_item_avatar);
            }

            tv_to_user.setText(packetInfo.toNickName);
            tv_time.setText(DateUtils.formatFriendlyDate(packetInfo.date));
            tv_item_money_amount.setText(String.format(getString(R.string.detail_money_sign), packetInfo.redPacketAmount));


            // The sender sees the status block instead of the large amount and the usage line.
            tv_money_amount.setVisibility(View.GONE);
            mStatusLayout.setVisibility(View.VISIBLE);
            tv_money_use.setVisibility(View.GONE);

            tv_check_records.setVisibility(View.GONE);
        }else if(packetInfo.messageDirect.equals("RECEIVE")){

            mStatusLayout.setVisibility(View.GONE);
            mItemLayout.setVisibility(View.GONE);
            tv_money_use.setVisibility(View.VISIBLE);

            tv_money_sender.setText(packetInfo.fromNickName);
            tv_greeting.setText(packetInfo.redPacketGreeting);
            // An "avg" packet shows this user's share (myAmount). Any other or empty type shows
            // the packet total. For example, a 10.00 total split "avg" with myAmount 2.50 shows
            // 2.50.
            if(!TextUtils.isEmpty(packetInfo.redPacketType) && packetInfo.redPacketType.equals("avg")){
                tv_money_amount.setText(String.format(getString(R.string.detail_money_sign), packetInfo.myAmount));
            }else{
                tv_money_amount.setText(String.format(getString(R.string.detail_money_sign), packetInfo.redPacketAmount));
            }

            // Only "member" packets show iv_group_random with rp_exclusive_icon. Otherwise its
            // visibility is left as the layout sets it.
            if(!TextUtils.isEmpty(packetInfo.redPacketType) && packetInfo.redPacketType.equals("member")){
                iv_group_random.setVisibility(View.VISIBLE);
                iv_group_random.setBackgroundResource(R.drawable.rp_exclusive_icon);
            }

            if(!TextUtils.isEmpty(packetInfo.fromAvatarUrl)) {
                Glide.with(context).load(packetInfo.fromAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(iv_avatar);
            }

        }
    }

    @Override
    protected View getHeaderView() {
        // No header view is supplied to the base fragment.
        return null;
    }

    @Override
    public IBasePresenter getPresenter() {
        // This fragment has no presenter.
        return null;
    }

    @Override
    public void onClick(View v) {
        // tv_check_records is the only view registered with this listener.
        if (v.getId() == R.id.tv_check_records) {
            Intent intent = new Intent(getActivity(),RPRecordActivity.class);
            // RPRecordActivity is started with the boolean extra "switch_record" set to true.
            intent.putExtra("switch_record",true);
            startActivity(intent);
        }
    }

}
