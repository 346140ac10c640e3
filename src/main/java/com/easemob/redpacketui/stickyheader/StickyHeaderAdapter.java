/*
 * Supplies group headers; StickyHeaderDecoration creates and binds each header once per ID, using
 * the first position it meets for that ID, and treats a change of ID between neighbours as a new
 * group.
 */
package com.easemob.redpacketui.stickyheader;

import android.view.ViewGroup;

import com.easemob.redpacketui.recyclerview.widget.RecyclerView;

/**
 * 悬停头部的数据源：同一 headerId 的条目共用一个头部
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);
}
