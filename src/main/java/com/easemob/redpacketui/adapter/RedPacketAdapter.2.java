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

/**
 * Adapter for a sent red-packet record list; each RedPacketInfo's itemType picks the row kind: 0
 * header, 1 record, 2 footer.
 */
public class RedPacketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<RedPacketInfo> items = new ArrayList<>();
    private String userName;
    private String avatarUrl;

    public RedPacketAdapter(Context context, String userName, String avatarUrl) {
        this.context = context;
        this.avatarUrl = avatarUrl;
        // An empty or null name is shown as "[unknown]" in the header, so bindHeader never sets an
        // empty name.
        if (TextUtils.isEmpty(userName)) {
            this.userName = "[unknown]";
        } else {
            this.userName = userName;
        }
    }

    private void bindHeader(HeaderViewHolder holder, int position) {
        RedPacketInfo item = items.get(position);
        holder.username.setText(userName);
        // The total is shown as given with a leading yuan sign, e.g. totalMoney "12.50" becomes
        // "￥12.50"; no rounding is done here.
        holder.sendAmount.setText(String.format("￥%s", item.totalMoney));
        holder.sendCount.setText(String.valueOf(item.totalCount));

        // Without a URL no load is started, so the avatar keeps whatever image the layout or a
        // reused holder already has.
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
        holder.moneyType.setText(item.redPacketType);
        holder.dealerName.setText(item.moneyMessage);
        // When every packet is taken the "all" template is used; both are formatted with
        // takenCount then totalCount, e.g. 3 and 5.
        String template =
                item.takenCount == item.totalCount ? context.getString(R.string.money_record_status_all) : context.getString(R.string.money_record_status);

        // Only the last row shows the full-width divider; every other row shows the no-head
        // divider, so adding a row changes the previous last row's divider too.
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
        // The type comes straight from the data, so any value other than 0, 1 or 2 makes
        // onCreateViewHolder return null.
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
            // Footer rows get no data binding; the holder is only cast.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        }

    }

    /**
     * 重写该函数，创建并返回需要的ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown view type.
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
     * pos must be a valid index into the list or remove throws.
     */
    public void removeItem(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    public void addItem(RedPacketInfo item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Appends rather than replaces, then redraws every row.
     */
    public void addItems(ArrayList<RedPacketInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The item is appended at the end while the notification names position 0, so the list and the
     * shown rows can disagree until the next full refresh.
     */
    public void addItemToFront(RedPacketInfo item) {
        items.add(item);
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
