/*
 * Callback for click and long-click on an item view, passing its RedPacketInfo.
 */
package com.easemob.redpacketui.callback;

import android.view.View;

import com.easemob.redpacketsdk.bean.RedPacketInfo;

public interface PacketItemListener {
    void onItemClick(View view, RedPacketInfo info);
    void onItemLongClick(View view, RedPacketInfo info);
}
