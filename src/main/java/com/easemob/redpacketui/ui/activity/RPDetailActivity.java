/*
 * Loads a red packet's detail through PacketDetailPresenter and shows it in one of two ways,
 * chosen by chat type. Each success carries a head RedPacketInfo, a PageInfo and a list of
 * receiver rows: single chat merges the first receiver into the head and hands it to
 * PacketDetailFragment, while group chat appends the rows to a RecyclerView adapter and requests
 * further pages as the user scrolls. The offset, total and loading fields are shared by the scroll
 * listener, load() and the callbacks: loading blocks a second request while one is in flight, and
 * offset reaching total stops paging.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.PacketDetailPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.adapter.RedPacketDetailsAdapter;
import com.easemob.redpacketui.recyclerview.widget.LinearLayoutManager;
import com.easemob.redpacketui.recyclerview.widget.RecyclerView;
import com.easemob.redpacketui.ui.exclusive.PacketDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红包详情页。extras："ID"，"chat_type"（1 单聊、2 群聊），"message_direct"（"SEND"/"RECEIVE"），
 * "group_red_packet_type"。单聊显示 PacketDetailFragment；群聊显示领取列表，滑到底部时加载下一页
 */
public class RPDetailActivity extends FragmentActivity implements PacketDetailPresenter.PacketDetailCallback {
    private static final int PAGE_SIZE = 12;
    private PacketDetailPresenter presenter;
    private RedPacketDetailsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String redPacketId;
    private String messageDirect;
    private int chatType;
    private int offset;
    private int total;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rp_activity_red_packet_detail);
        redPacketId = getIntent().getStringExtra("ID");
        messageDirect = getIntent().getStringExtra("message_direct");
        // A missing extra defaults to 1, the single-chat display.
        chatType = getIntent().getIntExtra("chat_type", 1);
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        presenter = new PacketDetailPresenter();
        presenter.setCallback(this);
        load();
    }

    private void load() {
        loading = true;
        // Username is always ""; offset is 0 on the first call and afterwards the value showGroup
        // computed.
        presenter.queryPacketDetail(redPacketId, "", offset, PAGE_SIZE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPacketDetailSuccess(HashMap<String, Object> packetDetail) {
        loading = false;
        findViewById(R.id.detail_loading_target).setVisibility(View.GONE);
        RedPacketInfo head = (RedPacketInfo) packetDetail.get("head");
        PageInfo page = (PageInfo) packetDetail.get("page");
        // The rows are copied into a new ArrayList, the type showGroup takes.
        ArrayList<RedPacketInfo> list = new ArrayList<>((List<RedPacketInfo>) packetDetail.get("list"));
        // The head's direction comes from the intent extra, not from the response.
        head.messageDirect = messageDirect;
        if (chatType == 1) {
            showSingle(head, list);
        } else {
            showGroup(head, page, list);
        }
    }

    private void showSingle(RedPacketInfo head, List<RedPacketInfo> receivers) {
        // Only the first receiver's name, avatar and date are copied onto the head; with no
        // receivers the head keeps its own values.
        if (!receivers.isEmpty()) {
            RedPacketInfo receiver = receivers.get(0);
            head.toNickName = receiver.toNickName;
            head.toAvatarUrl = receiver.toAvatarUrl;
            head.date = receiver.date;
        }
        // Falls back to the packet amount when the response has no amount for this user.
        if (TextUtils.isEmpty(head.myAmount)) {
            head.myAmount = head.redPacketAmount;
        }
        // commitAllowingStateLoss lets the response replace the fragment even after
        // onSaveInstanceState, accepting that the change may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_fragment_container, PacketDetailFragment.newInstance(head)).commitAllowingStateLoss();
    }

    private void showGroup(RedPacketInfo head, PageInfo page, ArrayList<RedPacketInfo> receivers) {
        // The first successful page builds the list and puts the head at position 0 with itemType
        // 0; later pages only swap the loading footer for new rows.
        if (adapter == null) {
            RecyclerView list = (RecyclerView) findViewById(R.id.money_detail_list);
            list.setVisibility(View.VISIBLE);
            layoutManager = new LinearLayoutManager(this);
            list.setLayoutManager(layoutManager);
            adapter = new RedPacketDetailsAdapter(this, messageDirect);
            head.itemType = 0;
            adapter.addItem(head);
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Loads the next page only when no request is running, rows remain and the
                    // last adapter item is visible; the footer with itemType 2 is added first so
                    // removeLoadingFooter can take it off when the result or an error returns.
                    if (!loading && offset < total && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        RedPacketInfo footer = new RedPacketInfo();
                        footer.itemType = 2;
                        adapter.addItem(footer);
                        load();
                    }
                }
            });
        } else {
            removeLoadingFooter();
        }
        adapter.addItems(receivers);
        // total is refreshed from each page's head.
        total = head.takenCount;
        // Example with total 30: the first two pages give offsets 0+12 = 12 and 12+12 = 24; the
        // third gives 36, which is at least 30, so offset is clamped to 30 and the end footer is
        // added, after which the scroll test offset < total never passes. An empty page ends
        // paging the same way.
        offset = page.offset + page.length;
        if (offset >= total || page.length == 0) {
            offset = total;
            RedPacketInfo footer = new RedPacketInfo();
            footer.itemType = 3;
            adapter.addItem(footer);
        }
    }

    private void removeLoadingFooter() {
        int last = adapter.getItemCount() - 1;
        // last > 0 keeps the head at position 0 from ever being removed; only a final item whose
        // view type is 2 is taken off.
        if (last > 0 && adapter.getItemViewType(last) == 2) {
            adapter.removeItem(last);
        }
    }

    @Override
    public void onPacketDetailError(String errorCode, String errorMessage) {
        // Clearing loading lets the next scroll to the bottom retry the same offset, since offset
        // moves only on success.
        loading = false;
        findViewById(R.id.detail_loading_target).setVisibility(View.GONE);
        // adapter is still null when the first request fails, so there is no list and no footer to
        // remove.
        if (adapter != null) {
            removeLoadingFooter();
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }
}
