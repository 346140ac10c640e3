/*
 * Checks the group-member picker. It asks the host's listener for the members of the group named
 * in its intent and lists them below an "everyone" row. Members supplied as carol, 张三, Bob are
 * shown as Bob, carol, 张三. Tapping a member finishes with RESULT_OK, and the result carries that
 * member and the full list.
 */
package com.easemob.redpacketui.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RPUserBean;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.RedPacketUiTesting;
import com.easemob.redpacketui.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RPGroupMemberActivityTest extends RedPacketUiTesting {

    /**
     * Only the id and nickname are set; the list shows the nickname and the result is checked by
     * id.
     */
    private static RPUserBean member(String id, String name) {
        RPUserBean bean = new RPUserBean();
        bean.userId = id;
        bean.userNickname = name;
        return bean;
    }

    @Test
    public void theMembersAreListedEveryoneFirstAndThePickedOneReturns() throws Exception {
        List<String> asked = new ArrayList<>();
        // The listener answers synchronously and records which group it was asked for, so the
        // request can be checked as soon as setup returns.
        RedPacket.getInstance().setRPGroupMemberListener((groupId, callback) -> {
            asked.add(groupId);
            List<RPUserBean> members = new ArrayList<>();
            members.add(member("c", "carol"));
            members.add(member("z", "张三"));
            members.add(member("b", "Bob"));
            callback.onSuccess(members);
        });
        RPGroupMemberActivity activity = Robolectric.buildActivity(RPGroupMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RPGroupMemberActivity.class).putExtra("group_id", "group1")).setup().get();
        assertEquals("[group1]", asked.toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.contact_member);
        // Four rows: the everyone row the activity adds, plus the three supplied members.
        waitFor(() -> list.getChildCount() == 4);
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = text(list.getLayoutManager().findViewByPosition(i), R.id.item_name);
        }
        assertEquals("所有人", names[0]);
        assertEquals("Bob", names[1]);
        assertEquals("carol", names[2]);
        assertEquals("张三", names[3]);

        // After reordering, position 2 is carol, so the returned member's id is c.
        click(list.getLayoutManager().findViewByPosition(2));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        RPUserBean picked = shadowOf(activity).getResultIntent().getParcelableExtra("group_member");
        assertEquals("c", picked.userId);
        ArrayList<RPUserBean> all = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("group_members");
        // One entry more than the three supplied members.
        assertEquals(4, all.size());
        // Cleared because RedPacket.getInstance is shared, and a leftover listener would answer
        // other tests.
        RedPacket.getInstance().setRPGroupMemberListener(null);
    }
}
