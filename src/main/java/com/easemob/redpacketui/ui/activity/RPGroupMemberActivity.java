/*
 * Fills a sticky-header member list for one group and returns the tapped member to the caller.
 * Members come from the intent's "group_members" list when it is non-empty. Otherwise the host's
 * group member listener is asked for the members of "group_id", and its answer is sorted before it
 * is shown. The tapped member goes back together with the adapter's current list, so a later
 * launch can pass that list in and skip the listener. If neither source exists, the list stays
 * empty.
 */
package com.easemob.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RPUserBean;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.adapter.MemberListAdapter;
import com.easemob.redpacketui.recyclerview.widget.LinearLayoutManager;
import com.easemob.redpacketui.recyclerview.widget.RecyclerView;
import com.easemob.redpacketui.stickyheader.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择群成员：成员由宿主的 RPGroupMemberListener 提供（或上次选择时带回的 "group_members"），按首字母分组，
 * “所有人”在最前；点选后返回 "group_member" 与 "group_members"
 */
public class RPGroupMemberActivity extends FragmentActivity implements MemberListAdapter.OnMemberClickListener {
    private MemberListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rp_activity_group_member);
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.contact_member);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberListAdapter(this);
        adapter.setOnMemberClickListener(this);
        list.setAdapter(adapter);
        list.addItemDecoration(new StickyHeaderDecoration(adapter));

        // A list handed back from an earlier pick is shown as given: it is not sorted here and
        // gets no extra "everyone" entry.
        ArrayList<RPUserBean> members = getIntent().getParcelableArrayListExtra("group_members");
        if (members != null && !members.isEmpty()) {
            adapter.setMembers(members);
        } else if (RedPacket.getInstance().getRPGroupMemberListener() != null) {
            RedPacket.getInstance().getRPGroupMemberListener().getGroupMember(getIntent().getStringExtra("group_id"),
                    new RPValueCallback<List<RPUserBean>>() {
                        @Override
                        public void onSuccess(List<RPUserBean> value) {
                            // The listener's result is sorted and given the "everyone" entry
                            // before it reaches the adapter.
                            adapter.setMembers(sorted(value));
                        }

                        @Override
                        public void onError(String code, String message) {
                            Toast.makeText(RPGroupMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 按首字母排序（非字母归入 "#"），“所有人”（"$"）在最前
     */
    private List<RPUserBean> sorted(List<RPUserBean> members) {
        List<RPUserBean> result = new ArrayList<>();
        for (RPUserBean member : members) {
            // Only members without a sort letter get one, and it is written into the member
            // objects passed in, not into copies.
            if (member.sortLetters == null || member.sortLetters.isEmpty()) {
                String name = member.userNickname == null ? "" : member.userNickname.toUpperCase(Locale.ROOT);
                // The uppercased first character becomes the letter when it is A to Z, and
                // anything else becomes "#". For example, "bob" gives "B", while "1ab", an empty
                // name or a null name give "#".
                member.sortLetters = !name.isEmpty() && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z' ? name.substring(0, 1) : "#";
            }
            result.add(member);
        }
        Collections.sort(result, new Comparator<RPUserBean>() {
            @Override
            public int compare(RPUserBean a, RPUserBean b) {
                // Letters compare as strings, and "#" always sorts after every letter.
                // Collections.sort is stable, so members with the same letter keep the listener's
                // order.
                return a.sortLetters.equals("#") == b.sortLetters.equals("#") ? a.sortLetters.compareTo(b.sortLetters)
                        : a.sortLetters.equals("#") ? 1 : -1;
            }
        });
        RPUserBean everyone = new RPUserBean();
        everyone.userNickname = getString(R.string.tv_all_person);
        everyone.sortLetters = "$";
        // The entry is inserted after sorting, so it sits at index 0 whatever its "$" letter would
        // compare to.
        result.add(0, everyone);
        return result;
    }

    @Override
    public void onMemberClick(RPUserBean user, int position) {
        Intent data = new Intent();
        // The adapter's current list goes back with the pick so the caller can pass it in again as
        // "group_members".
        data.putExtra("group_member", user);
        data.putParcelableArrayListExtra("group_members", adapter.getMembers());
        setResult(RESULT_OK, data);
        finish();
    }
}
