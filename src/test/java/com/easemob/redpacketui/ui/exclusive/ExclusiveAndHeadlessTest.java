/*
 * Covers two ways of opening a packet from a chat screen. The exclusive-packet dialog chooses its
 * title, button and result from whether the viewer is the named receiver and from the packet's
 * status. UnfoldPacketHandler claims a packet for a host activity, shows the share in a
 * PacketDetailDialog, plays a tone and reports through RPOpenPacketCallback. Both use packets
 * created on the local server by the signed-in sender. Closing a dialog is reported through the
 * listener set on RedPacket.
 */
package com.easemob.redpacketui.ui.exclusive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.RedPacketUiTesting;
import com.easemob.redpacketui.callback.UnfoldPacketHandler;
import com.easemob.redpacketui.ui.activity.RPDetailActivity;
import com.easemob.redpacketui.utils.RPRedPacketUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExclusiveAndHeadlessTest extends RedPacketUiTesting {

    /**
     * Builds the info a chat message would carry for a packet alice sent in a group to bob; the
     * dialogs below take status 0 and 1 for different button labels.
     */
    private static RedPacketInfo exclusive(String id, int status) {
        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = id;
        info.redPacketType = "member";
        info.chatType = 2;
        info.status = status;
        info.messageDirect = "RECEIVE";
        info.fromNickName = "alice";
        info.fromUserId = "alice";
        info.toUserId = "bob";
        info.toNickName = "bob";
        info.redPacketGreeting = "给你的";
        info.redPacketAmount = "2.00";
        return info;
    }

    @Test
    public void theReceiverOpensAnExclusivePacketAndOthersMayOnlyPeekOrClose() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        String id = sendPacket("member", "2.00", 1, "group1", "bob");
        login("bob");
        bindAlipay("bob@alipay");
        FragmentActivity activity = host();
        List<String> received = new CopyOnWriteArrayList<>();
        // Shown to bob, the named receiver, so the button claims the packet.
        ExclusivePacketDialog mine = show(activity, ExclusivePacketDialog.newInstance(exclusive(id, 0), "bob"));
        mine.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String value) {
                received.add(value);
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        assertEquals("给你发了一个红包", text(mine.getView(), R.id.tv_exclusive_title));
        click(mine.getView().findViewById(R.id.btn_exclusive_open_money));
        // The claim completes asynchronously, so the test waits for the amount to reach the
        // callback.
        waitFor(() -> received.size() == 1);
        assertEquals("2.00", received.get(0));
        // A successful claim also opens the detail screen.
        assertEquals(RPDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        final int[] closed = new int[1];
        // Counts closes through the shared listener. The close by a non-receiver and the close
        // after peeking each add one, giving 2.
        RedPacket.getInstance().setRPOnClickListener(() -> closed[0]++);
        // Shown to carol, who is not the receiver: with status 0 the button only closes the
        // dialog.
        ExclusivePacketDialog other = show(activity, ExclusivePacketDialog.newInstance(exclusive(id, 0), "carol"));
        assertEquals("给bob发了一个红包", text(other.getView(), R.id.tv_exclusive_title));
        assertEquals("默默关掉", text(other.getView(), R.id.btn_exclusive_open_money));
        click(other.getView().findViewById(R.id.btn_exclusive_open_money));
        assertFalse(other.isAdded());

        // With status 1 a non-receiver may reveal the amount and greeting, and the avatar area is
        // hidden while they show.
        ExclusivePacketDialog peek = show(activity, ExclusivePacketDialog.newInstance(exclusive(id, 1), "carol"));
        View view = peek.getView();
        assertEquals("偷偷看一下", text(view, R.id.btn_exclusive_open_money));
        click(view.findViewById(R.id.btn_exclusive_open_money));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_exclusive_amount).getVisibility());
        assertEquals("￥2.00", text(view, R.id.tv_exclusive_amount));
        assertEquals("给你的", text(view, R.id.tv_exclusive_greeting));
        assertEquals(View.GONE, view.findViewById(R.id.layout_exclusive_avatar).getVisibility());
        click(view.findViewById(R.id.layout_exclusive_closed));
        assertFalse(peek.isAdded());
        assertEquals(2, closed[0]);
        RedPacket.getInstance().setRPOnClickListener(null);
    }

    @Test
    public void theHeadlessOpenShowsTheShareReceivedPlaysTheSoundAndTellsTheHost() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        String id = sendPacket("avg", "6.00", 3, "group1", null);
        login("bob");
        bindAlipay("bob@alipay");
        FragmentActivity activity = host();
        List<String> calls = new CopyOnWriteArrayList<>();
        RedPacketInfo info = exclusive(id, 0);
        info.redPacketType = "avg";
        info.redPacketAmount = "6.00";
        // Reset so that the tone count below reflects this open only.
        ShadowToneGenerator.reset();
        new UnfoldPacketHandler(info, new RPRedPacketUtil.RPOpenPacketCallback() {
            public void showLoading() {
                calls.add("loading");
            }

            public void hideLoading() {
                calls.add("loaded");
            }

            public void onSuccess(String senderId, String senderNickname, String myAmount) {
                calls.add(senderId + " " + senderNickname + " " + myAmount);
            }

            public void onError(String code, String message) {
                calls.add(code);
            }
        }, activity).unfoldPacket();
        // Three equal shares of 6.00 give bob 2.00, reported with alice's id and nickname.
        waitFor(() -> calls.contains("alice alice 2.00"));
        // The handler adds its detail dialog under the tag PacketDetailDialog.
        PacketDetailDialog dialog = (PacketDetailDialog) activity.getSupportFragmentManager().findFragmentByTag("PacketDetailDialog");
        assertEquals("alice", text(dialog.getView(), R.id.tv_random_detail_username));
        assertEquals("￥2.00", text(dialog.getView(), R.id.tv_random_detail_amount));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // Bob has already claimed this packet, so this second open fails with 3014.
        new UnfoldPacketHandler(exclusive(id, 0), new RPRedPacketUtil.RPOpenPacketCallback() {
            public void showLoading() {
            }

            public void hideLoading() {
            }

            public void onSuccess(String senderId, String senderNickname, String myAmount) {
            }

            public void onError(String code, String message) {
                calls.add(code + " " + message);
            }
        }, activity).unfoldPacket();
        waitFor(() -> calls.contains("3014 已领取过该红包"));
        // "loaded" comes from the first handler, whose callback recorded hideLoading; the second
        // callback ignores it.
        assertTrue(calls.contains("loaded"));
    }
}
