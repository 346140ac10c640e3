/*
 * Robolectric tests that drive the group red-packet form through its views for a five-member
 * group. openForm logs in and fetches the settings through a SettingsPresenter, because the limits
 * the checks enforce come from them. It registers a member listener and shows the fragment in a
 * host activity. The type, popup and canSend helpers share the fragment's root view: each test
 * types into fields, then reads the popup message, the send button's enabled state and the texts.
 * The tests cover the count and amount checks, the mode switch, the greeting cycle, picking a
 * member, and paying through Alipay.
 */
package com.easemob.redpacketui.ui.exclusive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RPUserBean;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.SettingsPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.RedPacketUiTesting;
import com.easemob.redpacketui.ui.activity.RPGroupMemberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupRedPacketFragmentTest extends RedPacketUiTesting {
    /**
     * These three fields are set again by openForm before each test, so no state carries over
     * between tests.
     */
    private FragmentActivity activity;
    private View view;
    private GroupRedPacketFragment fragment;

    @Before
    public void openForm() throws Exception {
        login("alice");
        // Calls records the callbacks the presenter makes; next(0, "onSettingSuccess") checks for
        // the success callback before the form opens, so the limits are loaded first.
        Calls settings = new Calls();
        SettingsPresenter presenter = new SettingsPresenter();
        presenter.setCallback(settings.as(SettingsPresenter.SettingsCallback.class));
        presenter.fetchSettings();
        settings.next(0, "onSettingSuccess");
        // The group member lookup answers at once with an empty list, so the form needs no member
        // data from the server.
        RedPacket.getInstance().setRPGroupMemberListener((groupId, callback) -> callback.onSuccess(new ArrayList<RPUserBean>()));
        RedPacketInfo info = new RedPacketInfo();
        info.toGroupId = "group1";
        // The form's header reads this count, shown by the first test as "本群共5人".
        info.groupMemberCount = 5;
        activity = host();
        fragment = show(activity, GroupRedPacketFragment.newInstance(info));
        view = fragment.getView();
    }

    /**
     * setText fires the fragment's text watchers, and idling the main looper runs any work they
     * post, so the popup and button state are current when asserted.
     */
    private void type(int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives "" while pop_layout is hidden, so an empty result means no message is shown.
     */
    private String popup() {
        return view.findViewById(R.id.pop_layout).getVisibility() == View.VISIBLE ? text(view, R.id.tv_popup_msg) : "";
    }

    private boolean canSend() {
        return view.findViewById(R.id.btn_group_put_money).isEnabled();
    }

    /**
     * Per-packet amount is total over count, checked against the settings' bounds: 0.05 over 10
     * gives 0.005, under the 0.01 minimum; 500 over 2 gives 250, over the 200 maximum.
     */
    @Test
    public void amountAndCountAreCheckedAgainstTheSettings() {
        assertEquals("本群共5人", text(view, R.id.tv_group_count));
        assertEquals("￥0.00", text(view, R.id.tv_money));
        assertFalse(canSend());
        // A count of zero is treated like no count and asks for one; 101 is one above the 100
        // limit.
        type(R.id.et_money_count, "0");
        assertEquals("请输入红包个数", popup());
        type(R.id.et_money_count, "101");
        assertEquals("一次最多可发100个红包", popup());
        type(R.id.et_money_count, "10");
        type(R.id.et_money_amount, "0.05");
        assertEquals("单个红包金额不可低于0.01元", popup());
        assertFalse(canSend());
        type(R.id.et_money_amount, "0.00");
        assertEquals("金额输入有误", popup());
        type(R.id.et_money_count, "2");
        type(R.id.et_money_amount, "500");
        assertEquals("单个红包金额不可超过200元", popup());
        // 10 over 2 packets is 5.00 each, inside both bounds, so the popup clears and sending is
        // allowed.
        type(R.id.et_money_amount, "10");
        assertEquals("", popup());
        assertTrue(canSend());
        assertEquals("￥10.00", text(view, R.id.tv_money));
        // Only two decimals are kept, so the third digit typed is dropped from the field.
        type(R.id.et_money_amount, "1.234");
        assertEquals("1.23", text(view, R.id.et_money_amount));
    }

    @Test
    public void theModeSwitchConvertsTheAmountAndGreetingsCycle() {
        // In fixed mode the field holds the per-packet amount: 10 over 5 packets becomes 2.00,
        // while the shown total stays ¥10.00 (5 × 2.00).
        type(R.id.et_money_count, "5");
        type(R.id.et_money_amount, "10");
        click(view.findViewById(R.id.tv_change_type));
        // Running the looper for a second lets the mode change's delayed work finish before the
        // texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2.00", text(view, R.id.et_money_amount));
        assertEquals("￥10.00", text(view, R.id.tv_money));
        assertEquals("单个金额", text(view, R.id.tv_total_money));
        assertEquals("改为拼手气红包", text(view, R.id.tv_change_type));
        click(view.findViewById(R.id.tv_change_type));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Switching back multiplies again: 2.00 × 5 gives the total 10.00.
        assertEquals("10.00", text(view, R.id.et_money_amount));
        // "." is not a number, so the switch leaves the field as it is instead of converting it.
        type(R.id.et_money_amount, ".");
        click(view.findViewById(R.id.tv_change_type));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(".", text(view, R.id.et_money_amount));

        assertEquals("恭喜发财，大吉大利！", ((EditText) view.findViewById(R.id.et_greetings)).getHint().toString());
        // Four clicks over the three greetings wrap around, so the fourth equals the first, which
        // is also the field's hint.
        String[] seen = new String[4];
        for (int i = 0; i < 4; i++) {
            click(view.findViewById(R.id.btn_layout));
            seen[i] = text(view, R.id.et_greetings);
        }
        assertEquals("恭喜发财，大吉大利！", seen[0]);
        assertEquals("新年快乐，万事如意！", seen[1]);
        assertEquals("一点心意，请笑纳", seen[2]);
        assertEquals(seen[0], seen[3]);
    }

    @Test
    public void pickingOneMemberMakesAnExclusivePacketAndEveryoneUndoesIt() {
        type(R.id.et_money_count, "5");
        type(R.id.et_money_amount, "10");
        // Touching the member row starts the picker for a result, passing the group id under
        // "group_id".
        click(view.findViewById(R.id.layout_members));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RPGroupMemberActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("group1", picker.getStringExtra("group_id"));

        RPUserBean bob = new RPUserBean();
        bob.userId = "bob";
        bob.userNickname = "Bob";
        ArrayList<RPUserBean> members = new ArrayList<>();
        members.add(bob);
        // The picker's reply is delivered straight to the fragment; a single named member turns
        // the packet exclusive, forcing the count to 1, locking it and hiding the mode switch.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("group_member", bob)
                .putParcelableArrayListExtra("group_members", members));
        assertEquals("1", text(view, R.id.et_money_count));
        assertFalse(view.findViewById(R.id.et_money_count).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.tv_change_type).getVisibility());
        assertEquals("Bob", text(view, R.id.tv_receive_name));
        assertEquals("专属红包，仅指定成员可领取", text(view, R.id.tv_type_info));

        // An entry named "所有人" with no user id returns to the ordinary packet and restores the
        // count 5 and amount 10 typed before the pick.
        RPUserBean everyone = new RPUserBean();
        everyone.userNickname = "所有人";
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("group_member", everyone));
        assertEquals("5", text(view, R.id.et_money_count));
        assertEquals("10", text(view, R.id.et_money_amount));
        assertTrue(view.findViewById(R.id.et_money_count).isEnabled());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_change_type).getVisibility());
    }

    @Test
    public void submittingPaysThroughAlipayAndHandsThePacketToTheHost() throws Exception {
        // Sending needs a bound Alipay account; 6 over 3 is 2.00 each, inside the bounds.
        bindAlipay("alice@alipay");
        type(R.id.et_money_count, "3");
        type(R.id.et_money_amount, "6");
        // No PayTask result is prepared yet, and the payment ends in the cancel tip; confirming it
        // leaves the send button enabled for another try.
        click(view.findViewById(R.id.btn_group_put_money));
        ExclusiveDialogHost cancelled = tip(activity);
        assertEquals("取消支付", text(cancelled.getView(), R.id.tv_title));
        assertEquals("你已取消支付", text(cancelled.getView(), R.id.tv_msg));
        confirm(activity, cancelled);
        assertTrue(canSend());

        Map<String, String> paid = new HashMap<>();
        // resultStatus 9000 marks the payment as succeeded, and ordersPaid lets the server report
        // the order as paid.
        paid.put("resultStatus", "9000");
        PayTask.setNextResult(paid);
        server.ordersPaid = true;
        click(view.findViewById(R.id.btn_group_put_money));
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The host gets the packet as "money_info": the default random mode, the amount formatted
        // to two decimals, and the first greeting because the greeting field was left empty.
        RedPacketInfo sent = result.getParcelableExtra("money_info");
        assertEquals("rand", sent.redPacketType);
        assertEquals("6.00", sent.redPacketAmount);
        assertEquals(3, sent.totalCount);
        assertEquals("恭喜发财，大吉大利！", sent.redPacketGreeting);
        // Sending also reports once to the server's statistics, which may arrive after the
        // activity has finished.
        waitFor(() -> server.statistics.size() == 1);
    }
}
