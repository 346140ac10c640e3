/*
 * Shows a list of RPUserBean rows grouped under sticky letter headers. setMembers fills the
 * members list. Each row's header id comes from the first char of its sortLetters, and adjacent
 * rows with the same id share one header bound by onBindHeaderViewHolder. Row clicks go to the
 * OnMemberClickListener when one is set. Every member needs a non-empty sortLetters, since several
 * methods read its first character.
 */
package com.easemob.redpacketui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.bean.RPUserBean;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.recyclerview.widget.RecyclerView;
import com.easemob.redpacketui.stickyheader.StickyHeaderAdapter;
import com.easemob.redpacketui.utils.AvatarTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表的 adapter
 */

public class MemberListAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
    private Context context;
    /** 通讯录列表中展示的用户列表 */
    private List<RPUserBean> members;
    /** 通讯录列表中展示的用户列表 点击的监听器 */
    private OnMemberClickListener listener;

    public MemberListAdapter(Context context) {
        this.context = context;
        members = new ArrayList<>();
    }

    /** 从sortletter中获取 */
    public int getPositionForLetter(char letter) {
        // Scans from the top, so the first member whose uppercased first character equals letter
        // wins. letter is compared as given, so it should be uppercase. Returns -1 when nothing
        // matches or the list is empty.
        for (int i = 0; i < getItemCount(); i++) {
            if (members.get(i).sortLetters.toUpperCase().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    /** 获取 headerView 的id,用于分割 */
    @Override
    public long getHeaderId(int position) {
        // Uses the raw, not uppercased, first char as the id, so 'A' gives 65 and 'a' gives 97,
        // and they fall under different headers.
        return (long) members.get(position).sortLetters.charAt(0);
    }

    /** 返回条目viewholder的createViewHolder */
    public MemberViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_group_member_item, parent, false);
        return new MemberViewHolder(view);
    }

    /** header的createViewHolder */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_group_member_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public ArrayList<RPUserBean> getMembers() {
        // Returns the adapter's own list, not a copy; the cast holds because the constructor makes
        // an ArrayList. Changes made through it show only after a notify call.
        return (ArrayList<RPUserBean>) members;
    }

    /** 根据viewholder对象与索引值绑定条目 */
    public void bindItem(final MemberViewHolder holder, final int position) {
        holder.nameView.setText(members.get(position).userNickname);
        int placeHolder = R.drawable.rp_avatar;
        // Row 0 gets a distinct drawable, used both while loading and on error; every other row
        // uses rp_avatar.
        if (position == 0) {
            placeHolder = R.drawable.rp_group_everyone;
        }
        Glide.with(context)
                .load(members.get(position).userAvatar)
                .error(placeHolder)
                .placeholder(placeHolder)
                .transform(new AvatarTransformation(context))
                .into(holder.avatarView);
        // The divider is shown when the next row has the same sortLetters, and hidden otherwise.
        if (members.size() > position + 1 &&
                members.get(position).sortLetters.equals(members.get(position + 1).sortLetters)) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. The position passed is the one captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberClick(members.get(position), position);
                }
            }
        });
    }

    /** 设置用户列表点击监听器对象 */
    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    /** 绑定headerview的视图 */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        String text = String.valueOf(members.get(position).sortLetters.charAt(0));
        // A group whose sortLetters starts with '$' is labelled 任何人 instead of the symbol.
        if ("$".equals(text)) {
            textView.setText("任何人");
        } else {
            textView.setText(text);
        }
    }

    /** 设置用户列表并更新刷新整个view */
    public void setMembers(List<RPUserBean> members) {
        // Refills the existing list in place rather than replacing it, so a list handed out by
        // getMembers stays the live one. notifyDataSetChanged then rebinds every row and header.
        if (this.members.size() > 0) {
            this.members.clear();
        }
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    public interface OnMemberClickListener {
        void onMemberClick(RPUserBean user, int position);
    }

    /** 返回列表的条目数量 */
    @Override
    public int getItemCount() {
        return members.size();
    }

    /** 根据viewholder对象与索引值绑定条目 */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MemberViewHolder) holder, position);
    }

    /** 根据列表item的类型生成列表条目ViewHolder对象 */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /** 通讯录列表条目的viewholder */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView avatarView;
        View lineView;

        MemberViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            avatarView = (ImageView) itemView.findViewById(R.id.item_image);
            lineView = itemView.findViewById(R.id.item_line);
        }
    }
}
