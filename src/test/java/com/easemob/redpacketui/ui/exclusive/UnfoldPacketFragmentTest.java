/*
 * Robolectric tests for the fragment that opens a received red packet. The packet helper builds a
 * received packet from alice, and open shows the fragment with a callback that adds each
 * successful value to a list. The tests switch users with login and bindAlipay to play several
 * receivers against the same server packet. They check the opening screen, receiving the money,
 * the move to the detail screen, the states of taken and expired packets, and the Alipay
 * authorisation that opening requires first.
 */
package com.easemob.redpacketui.ui.exclusive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alipay.sdk.app.AuthTask;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.RedPacketUiTesting;
import com.easemob.redpacketui.ui.activity.RPDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnfoldPacketFragmentTest extends RedPacketUiTesting {

    /**
     * status selects the screen shown: 0 can be opened, 1 is shown as taken and -1 as expired, as
     * the second test asserts; chatType is passed on to the detail screen.
     */
    private static RedPacketInfo packet(String id, String type, int chatType, int status) {
        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = id;
        info.redPacketType = type;
        info.chatType = chatType;
        info.status = status;
        info.messageDirect = "RECEIVE";
        info.fromNickName = "alice";
        info.redPacketGreeting = "恭喜发财";
        info.toNickName = "me";
        return info;
    }

    /**
     * onError does nothing, so a failed open shows only as a value missing from received; the
     * tests pass a CopyOnWriteArrayList because waitFor polls it while the callback adds to it.
     */
    private UnfoldPacketFragment open(FragmentActivity activity, RedPacketInfo info, List<String> received) {
        UnfoldPacketFragment fragment = UnfoldPacketFragment.newInstance(info);
        fragment.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String value) {
                received.add(value);
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        return show(activity, fragment);
    }

    @Test
    public void openingReceivesTheMoneyTellsTheCallbackAndShowsTheDetail() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        // The packet has two shares: bob and carol each take one below, and dave finds it empty.
        String id = sendPacket("rand", "1.00", 2, "group1", null);
        login("bob");
        bindAlipay("bob@alipay");
        FragmentActivity activity = host();
        List<String> received = new CopyOnWriteArrayList<>();
        UnfoldPacketFragment fragment = open(activity, packet(id, "rand", 2, 0), received);
        View view = fragment.getView();
        assertEquals("alice", text(view, R.id.tv_username));
        assertEquals("恭喜发财", text(view, R.id.tv_greeting));
        assertEquals("发了一个红包，金额随机", text(view, R.id.tv_open_title));
        // The check-lucky link stays hidden until the packet is known to be used up.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tv_check_lucky).getVisibility());

        // Opening calls the callback once, starts the detail screen with the packet id and chat
        // type, and removes the fragment.
        click(view.findViewById(R.id.btn_open_money));
        waitFor(() -> received.size() == 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RPDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("ID"));
        assertEquals(2, detail.getIntExtra("chat_type", 0));
        assertFalse(fragment.isAdded());

        // Bob opening the same packet again goes straight to the detail screen without a second
        // callback, so received stays at one.
        UnfoldPacketFragment again = open(activity, packet(id, "rand", 2, 0), received);
        click(again.getView().findViewById(R.id.btn_open_money));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getStringExtra("ID"));
        assertEquals(1, received.size());

        login("carol");
        bindAlipay("carol@alipay");
        UnfoldPacketFragment last = open(activity, packet(id, "rand", 2, 0), received);
        click(last.getView().findViewById(R.id.btn_open_money));
        waitFor(() -> received.size() == 2);
        login("dave");
        bindAlipay("dave@alipay");
        UnfoldPacketFragment late = open(activity, packet(id, "rand", 2, 0), received);
        click(late.getView().findViewById(R.id.btn_open_money));
        // Dave's open finds no share left: the greeting changes to the sold-out text, the open
        // button goes and the check-lucky link appears.
        waitFor(() -> text(late.getView(), R.id.tv_greeting).equals("手慢了，红包派完了"));
        assertEquals(View.GONE, late.getView().findViewById(R.id.btn_open_money).getVisibility());
        assertEquals(View.VISIBLE, late.getView().findViewById(R.id.tv_check_lucky).getVisibility());

        final boolean[] closed = new boolean[1];
        // layout_closed hands the click to the RedPacket singleton's click listener; it is cleared
        // afterwards because the singleton outlives this test.
        RedPacket.getInstance().setRPOnClickListener(() -> closed[0] = true);
        click(late.getView().findViewById(R.id.layout_closed));
        assertTrue(closed[0]);
        RedPacket.getInstance().setRPOnClickListener(null);
    }

    @Test
    public void takenAndExpiredPacketsShowTheirStateWithoutTheOpenButton() {
        FragmentActivity activity = host();
        List<String> received = new CopyOnWriteArrayList<>();
        View taken = open(activity, packet("p1", "avg", 2, 1), received).getView();
        assertEquals("红包已被领完", text(taken, R.id.tv_greeting));
        assertEquals(View.GONE, taken.findViewById(R.id.btn_open_money).getVisibility());
        View expired = open(activity, packet("p2", "avg", 1, -1), received).getView();
        assertEquals("该红包已超过24小时，已过期", text(expired, R.id.tv_greeting));
        assertEquals(View.GONE, expired.findViewById(R.id.btn_open_money).getVisibility());
        // A single-chat packet with status 0 keeps the open button and hides the check-lucky link.
        View single = open(activity, packet("p3", "avg", 1, 0), received).getView();
        assertEquals(View.VISIBLE, single.findViewById(R.id.btn_open_money).getVisibility());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.tv_check_lucky).getVisibility());
    }

    @Test
    public void withoutAlipayTheTipLeadsToAuthorisationWhichTheUserMayCancel() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        // A single-chat packet of 1.00 for bob, who has no Alipay account bound yet.
        String id = sendPacket("avg", "1.00", 1, null, "bob");
        login("bob");
        FragmentActivity activity = host();
        List<String> received = new CopyOnWriteArrayList<>();
        UnfoldPacketFragment fragment = open(activity, packet(id, "avg", 1, 0), received);

        // Without a bound account, opening shows the bind tip instead of receiving; confirming it
        // starts authorisation, which ends in the cancel toast because no AuthTask result is
        // prepared.
        click(fragment.getView().findViewById(R.id.btn_open_money));
        ExclusiveDialogHost tip = tip(activity);
        assertEquals("绑定支付宝", text(tip.getView(), R.id.tv_title));
        confirm(activity, tip);
        waitFor(() -> "取消授权".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        Map<String, String> success = new HashMap<>();
        success.put("resultStatus", "9000");
        // A successful authorisation needs resultStatus 9000 and a result string carrying the auth
        // code, the user id and the account's nick name.
        success.put("result", "success=true&result_code=200&auth_code=A1&user_id=2088&nick_name=\"bob@alipay\"");
        AuthTask.setNextResult(success);
        click(fragment.getView().findViewById(R.id.btn_open_money));
        confirm(activity, tip(activity));
        // The success tip arrives only after the authorisation has been handled, so the test waits
        // for the tip dialog's tag to reappear.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("rp_tip_dialog_tag") != null);
        ExclusiveDialogHost done = tip(activity);
        assertEquals("支付宝授权成功", text(done.getView(), R.id.tv_msg));
        // The success tip offers only its confirm button.
        assertEquals(View.GONE, done.getView().findViewById(R.id.btn_cancel).getVisibility());
        confirm(activity, done);

        // With the account now bound, opening receives the money and the callback gets the amount,
        // "1.00".
        click(fragment.getView().findViewById(R.id.btn_open_money));
        waitFor(() -> received.size() == 1);
        assertEquals("1.00", received.get(0));
    }
}
