/*
 * Backs a received-records list whose rows are RedPacketInfo objects, each itemType picking the
 * row kind: 0 is a summary header, 1 a record and 2 a footer. getItemViewType reads itemType,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the holder to
 * bindHeader or bindItem. The header shows the userName and avatarUrl fixed at construction, plus
 * counts from its own RedPacketInfo, and routes its account clicks to the PacketItemListener. The
 * nested SentRecordAdapter repeats this pattern for sent records, with its own holders and
 * layouts.
 */
package com.easemob.redpacketui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.callback.PacketItemListener;
import com.easemob.redpacketui.recyclerview.widget.RecyclerView;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.utils.DateUtils;

import java.util.ArrayList;

/** 领取红包记录的 adapter */
public class RedPacketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * List order is row order. A header is expected at index 0, which setHeader and the header's
     * empty-list check both rely on.
     */
    private ArrayList<RedPacketInfo> items = new ArrayList<>();
    /**
     * Loaded only when non-empty; otherwise the header avatar keeps whatever the layout or an
     * earlier bind left in it.
     */
    private String avatarUrl;
    private String userName;
    /** recyclerview条目点击事件 */
    private PacketItemListener listener;

    public RedPacketAdapter(Context context, String userName, String avatarUrl, PacketItemListener listener) {
        this.context = context;
        this.avatarUrl = avatarUrl;

        // A null or empty name is shown as [unknown].
        if (TextUtils.isEmpty(userName)) {
            this.userName = "[unknown]";
        } else {
            this.userName = userName;
        }
        this.listener = listener;
    }

    /** 头部视图的绑定 */
    private void bindHeader(HeaderViewHolder holder, int position) {
        final RedPacketInfo info = items.get(position);
        holder.username.setText(userName);
        // Counts above zero get the darker grey, and zero or less get the light grey. Both
        // branches set a color because a recycled holder keeps the last one set.
        if (info.totalCount > 0) {
            holder.receivedCount.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
        } else {
            holder.receivedCount.setTextColor(ContextCompat.getColor(context, R.color.rp_text_light_grey));
        }

        if (info.bestCount > 0) {
            holder.bestCount.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
        } else {
            holder.bestCount.setTextColor(ContextCompat.getColor(context, R.color.rp_text_light_grey));
        }
        // 总额
        holder.receivedMoneyAmount.setText(String.format("￥%s", info.totalMoney));
        // 领取总数
        holder.receivedCount.setText(String.valueOf(info.totalCount));
        // 手气最佳总数
        holder.bestCount.setText(String.valueOf(info.bestCount));

        // Reset before the status branches so that a recycled header does not keep the hint,
        // account name or layouts from an earlier bind. A recordHeadStatus other than 1 or 2
        // leaves both layouts hidden.
        holder.aliAccountName.setText("");
        holder.aliAccountHint.setVisibility(View.GONE);

        // 隐藏绑定按钮与解绑按钮，根据不同的状态进行处理
        holder.showAliLayout.setVisibility(View.GONE);
        holder.bindAliLayout.setVisibility(View.GONE);
        // Status 1 shows the bind layout, and its button reports through onItemLongClick with this
        // header's info.
        if (info.recordHeadStatus == 1) {
            holder.bindAliLayout.setVisibility(View.VISIBLE);
            holder.bindAliButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener must be non-null here; only the constructor sets it.
                    listener.onItemLongClick(v, info);
                }
            });
        } else if (info.recordHeadStatus == 2) {
            // Status 2 shows the account name read from RPPreferenceManager at bind time, and a
            // tap on that layout reports through onItemClick.
            holder.aliAccountHint.setVisibility(View.VISIBLE);
            holder.showAliLayout.setVisibility(View.VISIBLE);

            String aliAccount = RPPreferenceManager.getInstance().getAliAccount();
            holder.aliAccountName.setText(aliAccount);
            holder.showAliLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, info);
                }
            });
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(context)
                    .load(avatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(holder.avatar);
        }

        // If the header is the only item, there are no records, so the "no red packet" hint is
        // shown; once records are added, a rebind hides it.
        if (items.size() == 1) {
            holder.recordNoRp.setVisibility(View.VISIBLE);
        } else {
            holder.recordNoRp.setVisibility(View.GONE);
        }
    }

    /** 列表条目的绑定 */
    private void bindItem(ItemViewHolder holder, int position) {
        // Binds one record row. redPacketType must be non-null, since equals is called on it;
        // types other than rand and member hide the icon.
        RedPacketInfo info = items.get(position);

        //日期
        holder.time.setText(DateUtils.formatFriendlyDate(info.date));
        //红包金额
        holder.amount.setText(String.format("%s元", info.redPacketAmount));
        //目标用户
        holder.toName.setText(info.toNickName);

        //红包类型
        if (info.redPacketType.equals("rand")) {
            holder.randomIcon.setVisibility(View.VISIBLE);
            holder.randomIcon.setBackgroundResource(R.drawable.rp_random_icon);
        } else if (info.redPacketType.equals("member")) {
            holder.randomIcon.setVisibility(View.VISIBLE);
            holder.randomIcon.setBackgroundResource(R.drawable.rp_exclusive_icon);
        } else {
            holder.randomIcon.setVisibility(View.GONE);
        }
        //红包留言
        holder.message.setText(info.moneyMessage);

        //分割线
        if (position == items.size() - 1) {
            // Only the final row in items shows line, and every other row shows lineNoHead. A row
            // that stops being last is restyled only when it is rebound.
            holder.line.setVisibility(View.VISIBLE);
            holder.lineNoHead.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.GONE);
            holder.lineNoHead.setVisibility(View.VISIBLE);
        }

        //用户头像
        if(TextUtils.isEmpty(info.fromAvatarUrl)){
            // Writes 'none' back into the item itself, so later binds and other readers see it
            // too; Glide then gets a non-empty model, with rp_avatar as placeholder and error
            // image.
            info.fromAvatarUrl = "none";
        }
        Glide.with(context)
                .load(info.fromAvatarUrl)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new AvatarTransformation(context))
                .into(holder.avatar);
    }

    /** 从RedPacketInfos中删除条目，并刷新页面 */
    public void removeItem(int position) {
        // position indexes items directly, so index 0 is the header when one is set; an
        // out-of-range value throws from ArrayList.remove.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** 向RedPacketInfos中添加条目，并刷新页面 */
    public void addItem(RedPacketInfo object) {
        // Appends after whatever is last, including a footer row if there is one; only the new
        // position is notified.
        items.add(object);
        notifyItemInserted(items.size() - 1);
    }

    /** 加载条目，并刷新页面 */
    public void addItems(ArrayList<RedPacketInfo> results) {
        // Appends the whole batch and redraws every row, which also rebinds the header and its
        // empty-list hint.
        items.addAll(results);
        notifyDataSetChanged();
    }

    /** 将条目添加到集合的顶部，并刷新页面 */
    public void addItemToFront(RedPacketInfo object) {
        // Shifts every existing row down by one, so a header already at index 0 moves to index 1.
        items.add(0, object);
        notifyItemInserted(0);
    }

    /** 设置头部（itemType 0），已有头部时替换 */
    public void setHeader(RedPacketInfo header) {
        // Forcing itemType to 0 makes the object render as a header whatever type it carried. With
        // items [header, r1] it replaces index 0 and redraws that row. With [r1] it inserts to
        // give [header, r1], and an empty list gets the header as its only row.
        header.itemType = 0;
        if (!items.isEmpty() && items.get(0).itemType == 0) {
            items.set(0, header);
            notifyItemChanged(0);
        } else {
            addItemToFront(header);
        }
    }

    /** 返回列表的条目数量 */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /** 根据索引值返回列表条目的itemType */
    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the data, so every item's itemType must be 0, 1 or 2 for
        // onCreateViewHolder to build a holder.
        return items.get(position).itemType;
    }

    /** 根据viewholder对象与索引值绑定条目 */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Each cast matches the holder onCreateViewHolder built for the same type, since both
        // methods branch on itemType.
        if (viewType == 0) {
            bindHeader((HeaderViewHolder) holder, position);
        } else if (viewType == 1) {
            bindItem((ItemViewHolder) holder, position);
        } else if (viewType == 2) {
            // Footer rows have no data to bind.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // 什么都不做
        }
    }

    /** 根据列表条目的类型创建响应的ViewHolder */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than 0, 1 or 2.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rp_received_record_list_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rp_received_record_list_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_record_list_footer, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    /** 领取红包记录的头部ViewHolder */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView username;
        TextView receivedCount;
        TextView receivedMoneyAmount;
        TextView aliAccountHint;
        TextView aliAccountName;
        ImageView unbindAliAccount;
        TextView recordNoRp;
        TextView bestCount;
        Button bindAliButton;
        LinearLayout bindAliLayout;
        LinearLayout showAliLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            username = (TextView) itemView.findViewById(R.id.tv_username);
            receivedCount = (TextView) itemView.findViewById(R.id.tv_received_count);
            receivedMoneyAmount = (TextView) itemView.findViewById(R.id.tv_received_money_amount);
            aliAccountHint = (TextView) itemView.findViewById(R.id.tv_ali_account_hint);
            aliAccountName = (TextView) itemView.findViewById(R.id.tv_ali_account_name);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            unbindAliAccount = (ImageView) itemView.findViewById(R.id.iv_unbind_ali_account);
            bestCount = (TextView) itemView.findViewById(R.id.tv_best_count);
            recordNoRp = (TextView) itemView.findViewById(R.id.tv_record_no_rp);
            bindAliLayout = (LinearLayout) itemView.findViewById(R.id.ll_bind_ali);
            bindAliButton = (Button) itemView.findViewById(R.id.btn_bind_ali_account);
            showAliLayout = (LinearLayout) itemView.findViewById(R.id.ll_show_ali);
        }
    }

    /** 领取红包记录的子项ViewHolder */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView toName;
        TextView amount;
        TextView time;
        TextView message;
        ImageView avatar;
        ImageView randomIcon;
        View line;
        View lineNoHead;

        ItemViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            toName = (TextView) itemView.findViewById(R.id.tv_money_to_user);
            amount = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            message = (TextView) itemView.findViewById(R.id.tv_item_money_msg);
            avatar = (ImageView) itemView.findViewById(R.id.iv_record_avatar_icon);
            randomIcon = (ImageView) itemView.findViewById(R.id.iv_random_icon);
            line = itemView.findViewById(R.id.view_line);
            lineNoHead = itemView.findViewById(R.id.view_line_no_head);
        }
    }

    /** 领取红包记录的尾部ViewHolder */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadingMsg;

        FooterViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View view) {
            loadingMsg = (TextView) view.findViewById(R.id.tv_loading_msg);
        }

    }

    /**
     * Sent-records counterpart of the outer adapter, with the same itemType scheme (0 header, 1
     * record, 2 footer) and no click listener. Its nested holder classes share names with the
     * outer ones, so inside this class those names refer to the nested versions and their
     * sent-record layouts.
     */
    public static class SentRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ArrayList<RedPacketInfo> items = new ArrayList<>();
        private String userName;
        private String avatarUrl;

        /**
         * A null or empty userName is shown as [unknown]. avatarUrl is loaded in bindHeader only
         * when it is non-empty.
         */
        public SentRecordAdapter(Context context, String userName, String avatarUrl) {
            this.context = context;
            this.avatarUrl = avatarUrl;
            if (TextUtils.isEmpty(userName)) {
                this.userName = "[unknown]";
            } else {
                this.userName = userName;
            }
        }

        private void bindHeader(HeaderViewHolder holder, int position) {
            RedPacketInfo item = items.get(position);
            holder.username.setText(userName);
            holder.sendAmount.setText(String.format("￥%s", item.totalMoney));
            holder.sendCount.setText(String.valueOf(item.totalCount));

            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide.with(context).load(avatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context)).into(holder.avatar);
            }
        }

        private void bindItem(ItemViewHolder holder, int position) {
            RedPacketInfo item = items.get(position);
            holder.time.setText(DateUtils.formatFriendlyDate(item.date));
            holder.moneyAmount.setText(String.format("%s元", item.redPacketAmount));
            // Shows the type text as it comes, without the icon mapping the outer bindItem uses.
            holder.moneyType.setText(item.redPacketType);
            holder.dealerName.setText(item.moneyMessage);
            // Picks the all-taken string when takenCount equals totalCount, and the partial one
            // otherwise. Both are formatted with takenCount, then totalCount, so 5 of 5 uses
            // money_record_status_all and 3 of 5 fills money_record_status with 3 and 5.
            String template =
                    item.takenCount == item.totalCount ? context.getString(R.string.money_record_status_all) : context.getString(R.string.money_record_status);

            // Same last-row divider rule as the outer bindItem; addItem below rebinds the former
            // last row so its divider changes.
            if (position == items.size() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.dividerNoHead.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.dividerNoHead.setVisibility(View.VISIBLE);
            }
            holder.status.setText(String.format(template, item.takenCount, item.totalCount));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // itemType must be 0, 1 or 2, matching the branches of onCreateViewHolder.
            return items.get(position).itemType;
        }

        /**
         * 给每个Item绑定数据
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int viewType = getItemViewType(position);
            if (viewType == 0) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                bindHeader(headerViewHolder, position);

            } else if (viewType == 1) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                bindItem(itemViewHolder, position);
            } else if (viewType == 2) {
                // Footer rows have nothing to bind.
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            }

        }

        /**
         * 重写该函数，创建并返回需要的ViewHolder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_send_record_list_header, parent, false);
                holder = new HeaderViewHolder(view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_send_record_list_item, parent, false);
                holder = new ItemViewHolder(view);
            } else if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_record_list_footer, parent, false);
                holder = new FooterViewHolder(view);
            }

            return holder;
        }


        /**
         * pos indexes items directly; neighbouring rows are not rebound, so their dividers change
         * only on their next bind.
         */
        public void removeItem(int pos) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }

        public void addItem(RedPacketInfo item) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
            // the row that was last loses the last row's divider
            if (items.size() > 1) {
                notifyItemChanged(items.size() - 2);
            }
        }

        /**
         * The parameter shadows the field, hence this.items for the target list.
         */
        public void addItems(ArrayList<RedPacketInfo> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void addItemToFront(RedPacketInfo item) {
            // Shifts the existing rows down one, moving any header from index 0 to index 1.
            items.add(0, item);
            notifyItemInserted(0);
        }

        /**
         * 自定义ViewHolder，其中包含了布局中的组件集合
         */
        private static class FooterViewHolder extends RecyclerView.ViewHolder {
            TextView loadingMessage;

            FooterViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
            }


            private void bindViews(View itemView) {
                loadingMessage = (TextView) itemView.findViewById(R.id.tv_loading_msg);
            }
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView moneyType;
            TextView moneyAmount;
            TextView time;
            TextView status;
            TextView dealerName;
            View divider;
            View dividerNoHead;

            ItemViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
            }


            private void bindViews(View itemView) {

                moneyType = (TextView) itemView.findViewById(R.id.tv_money_type);
                moneyAmount = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
                time = (TextView) itemView.findViewById(R.id.tv_time);
                status = (TextView) itemView.findViewById(R.id.tv_item_status);
                dealerName = (TextView) itemView.findViewById(R.id.tv_dealer_name);
                divider = itemView.findViewById(R.id.view_line);
                dividerNoHead = itemView.findViewById(R.id.view_line_no_head);

            }
        }

        private static class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView username;
            TextView sendCount;
            TextView sendAmount;
            ImageView avatar;

            HeaderViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
            }


            private void bindViews(View itemView) {
                username = (TextView) itemView.findViewById(R.id.tv_username);
                sendCount = (TextView) itemView.findViewById(R.id.tv_send_money_count);
                sendAmount = (TextView) itemView.findViewById(R.id.tv_send_money_amount);
                avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            }
        }
    }
}
