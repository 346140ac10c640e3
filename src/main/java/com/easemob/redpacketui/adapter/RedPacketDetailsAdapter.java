/*
 * Backs a red packet details list of RedPacketInfo rows whose itemType picks the row kind. 0 is a
 * header describing the packet, 1 a row per receiver, and 2 and 3 are footers with different
 * layouts and no bound data. The header's status line comes from string templates chosen by
 * info.status, by the packet type and by role, which is fixed at construction. Rows go through the
 * same list helpers as the record adapters and are drawn via getItemViewType, onCreateViewHolder
 * and onBindViewHolder.
 */
package com.easemob.redpacketui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.recyclerview.widget.RecyclerView;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.utils.DateUtils;

import java.util.ArrayList;

/** 红包详情列表的adpater */
public class RedPacketDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /** 角色 发送方或领取方，用于红包详情页面的文字信息 */
    private String role;
    private ArrayList<RedPacketInfo> items = new ArrayList<>();

    public RedPacketDetailsAdapter(Context context, String role) {
        this.context = context;
        this.role = role;
    }

    /** 设置红包详情列表 */
    private void bindHeader(HeaderViewHolder holder, int position) {
        RedPacketInfo info = items.get(position);
        // 设置头像与昵称
        holder.senderName.setText(info.fromNickName);
        // Loaded only when non-empty, so a recycled header with no URL keeps the image from its
        // previous bind.
        if (!TextUtils.isEmpty(info.fromAvatarUrl)) {
            Glide.with(context)
                    .load(info.fromAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(holder.avatar);
        }

        // 留言
        holder.greeting.setText(info.redPacketGreeting);

        // 是否被抢 /红包详情页红包的金额只有在被抢的时候显示
        if (TextUtils.isEmpty(info.myAmount)) {
            // A null or empty myAmount hides both the amount and its label; otherwise the amount
            // shows as ￥ followed by the value.
            holder.amount.setVisibility(View.GONE);
            holder.useLabel.setVisibility(View.GONE);
        } else {
            holder.amount.setVisibility(View.VISIBLE);
            holder.amount.setText(String.format("￥%s", info.myAmount));
            holder.useLabel.setVisibility(View.VISIBLE);
        }

        // 红包类型
        if (info.redPacketType.equals("rand")) {
            // redPacketType must be non-null here; types other than rand and member hide the icon.
            holder.randomIcon.setVisibility(View.VISIBLE);
            holder.randomIcon.setBackgroundResource(R.drawable.rp_random_icon);
        } else if (info.redPacketType.equals("member")) {
            holder.randomIcon.setVisibility(View.VISIBLE);
            holder.randomIcon.setBackgroundResource(R.drawable.rp_exclusive_icon);
        } else {
            holder.randomIcon.setVisibility(View.GONE);
        }

        // 红包状态
        String status = "";
        // Counts are passed as strings through the "" + prefix, so takenCount 2 and totalCount 5
        // fill the receiver text with "2" and "5". A status other than 0, 1 or -1 leaves the text
        // empty.
        if (info.status == 0) { // 可抢
            status = role.equals("SEND") ? String.format(context.getString(R.string.group_money_available_sender),
                            "" + info.takenCount, "" + info.totalCount, info.takenMoney, info.redPacketAmount) :
                    String.format(context.getString(R.string.group_money_available_receiver), "" + info.takenCount,
                            "" + info.totalCount);
        } else if (info.status == 1) { // 已抢完
            // Only rand packets that are all taken add timeLength to the text; other types use the
            // avg strings.
            if (info.redPacketType.equals("rand")) { //拼手气红包
                status = role.equals("SEND") ? String.format(context.getString(R.string.group_money_unavailable_rand_sender),
                                "" + info.totalCount, info.redPacketAmount, info.timeLength) :
                        String.format(context.getString(R.string.group_money_unavailable_rand_receiver),
                                "" + info.totalCount, info.timeLength);
            } else {
                status = role.equals("SEND") ? String.format(context.getString(R.string.group_money_unavailable_avg_sender),
                                "" + info.totalCount, info.redPacketAmount) :
                        String.format(context.getString(R.string.group_money_unavailable_avg_receiver),
                                "" + info.totalCount);
            }
        } else if (info.status == -1) { // 已过期
            // The expired text is the same for both roles and includes the taken and total counts
            // and amounts.
            status = String.format(context.getString(R.string.group_money_expired),
                    "" + info.takenCount, "" + info.totalCount, info.takenMoney, info.redPacketAmount);
        }
        holder.status.setText(status);

    }

    /** 设置领取红包列表 */
    private void bindItem(ItemViewHolder holder, int position) {
        // Binds one receiver row: the name, the amount through the money_detail_money_unit
        // template, and a date from DateUtils.
        RedPacketInfo info = items.get(position);

        // 用户名
        holder.name.setText(info.toNickName);

        // 领取金额
        holder.amount.setText(String.format(context.getString(R.string.money_detail_money_unit), info.redPacketAmount));
        // 时间
        holder.time.setText(DateUtils.formatFriendlyDate(info.date));

        // 用户头像
        if(TextUtils.isEmpty(info.toAvatarUrl)){
            // Writes 'none' back into the item so Glide gets a non-empty model; rp_avatar serves
            // as both placeholder and error image.
            info.toAvatarUrl = "none";
        }
        Glide.with(context)
                .load(info.toAvatarUrl)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new AvatarTransformation(context))
                .into(holder.avatar);

        //最佳显示
        if (info.redPacketType.equals("rand")) { //当为拼手气红包时需要进行显示
            // bestIcon is set only for rand packets; for other types its visibility stays as the
            // layout or an earlier bind left it.
            if (info.isBest) {
                holder.bestIcon.setVisibility(View.VISIBLE);
            } else {
                holder.bestIcon.setVisibility(View.GONE);
            }
        }

    }

    /** 删除条目，并刷新页面 */
    public void removeItem(int position) {
        // position indexes items directly; an out-of-range value throws from ArrayList.remove.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** 添加条目，并刷新页面 */
    public void addItem(RedPacketInfo object) {
        // Appends after the last row, footer included if present; only the new position is
        // notified.
        items.add(object);
        notifyItemInserted(items.size() - 1);
    }

    /** 加载条目，并刷新页面 */
    public void addItems(ArrayList<RedPacketInfo> results) {
        // Appends the batch and redraws every row, including the header.
        items.addAll(results);
        notifyDataSetChanged();
    }

    /** 将条目添加到列表item的顶部，并刷新页面 */
    public void addItemToFront(RedPacketInfo object) {
        // Shifts the existing rows down one, so a header at index 0 moves to index 1.
        items.add(0, object);
        notifyItemInserted(0);
    }

    /** 返回列表item的数量 */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /** 根据索引值返回列表条目的itemType */
    @Override
    public int getItemViewType(int position) {
        // itemType must be 0 to 3 for onCreateViewHolder to build a holder.
        return items.get(position).itemType;
    }

    /** 根据viewholder对象与索引值绑定条目 */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            bindHeader((HeaderViewHolder) holder, position);
        } else if (viewType == 1) {
            bindItem((ItemViewHolder) holder, position);
        } else if (viewType == 2) {
            RecordFooterViewHolder footerViewHolder = (RecordFooterViewHolder) holder;
            // 什么都不做
        } else if (viewType == 3) {
            DetailsFooterViewHolder footerViewHolder = (DetailsFooterViewHolder) holder;
            // 什么都不做
        }
    }

    /** 根据列表item的类型生成列表条目ViewHolder对象 */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type outside 0 to 3. Type 2 uses the shared record footer layout and
        // type 3 the details footer layout.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_details_list_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_details_list_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_record_list_footer, parent, false);
            holder = new RecordFooterViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_details_list_footer, parent, false);
            holder = new DetailsFooterViewHolder(view);
        }
        return holder;
    }

    /** 红包详情列表 列表头部的viewholder */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView senderName;
        TextView greeting;
        TextView status;
        TextView amount;
        TextView useLabel;
        ImageView avatar;
        ImageView randomIcon;

        HeaderViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            senderName = (TextView) itemView.findViewById(R.id.tv_money_sender);
            greeting = (TextView) itemView.findViewById(R.id.tv_greeting);
            status = (TextView) itemView.findViewById(R.id.tv_money_status);
            amount = (TextView) itemView.findViewById(R.id.tv_money_amount);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            useLabel = (TextView) itemView.findViewById(R.id.tv_money_use);
            randomIcon = (ImageView) itemView.findViewById(R.id.iv_group_random);
        }
    }


    /** 红包详情列表 列表条目的viewholder */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView amount;
        TextView time;
        TextView bestIcon;
        ImageView avatar;

        ItemViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            avatar = (ImageView) itemView.findViewById(R.id.iv_item_avatar_icon);
            name = (TextView) itemView.findViewById(R.id.tv_money_to_user);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            amount = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            bestIcon = (TextView) itemView.findViewById(R.id.tv_best_icon);
        }
    }


    /** 红包详情列表 列表尾部的viewholder */
    private static class DetailsFooterViewHolder extends RecyclerView.ViewHolder {

        DetailsFooterViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View view) {

        }

    }

    /** 领取红包列表 列表尾部的viewholder */
    private static class RecordFooterViewHolder extends RecyclerView.ViewHolder {

        RecordFooterViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View view) {

        }

    }
}
