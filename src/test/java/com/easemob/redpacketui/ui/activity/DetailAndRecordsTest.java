/*
 * Drives the detail and records screens using packets that the shared helpers create on the local
 * server. A test signs in as the sender and sends, then signs in as each receiver to claim, then
 * builds the activity and waits for its list. The signed-in user, token and bound account live in
 * RPPreferenceManager, so the order of login calls decides whose view each screen shows. The
 * records lists page: scrolling past the end adds a row of view type 2 while the next page loads.
 * That row is replaced by the remaining records on success and removed on failure, and a later
 * scroll retries.
 */
package com.easemob.redpacketui.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.sdk.app.AuthTask;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.RPRecordContract;
import com.easemob.redpacketsdk.presenter.impl.RPRecordPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.RedPacketUiTesting;
import com.easemob.redpacketui.adapter.RedPacketAdapter;
import com.easemob.redpacketui.recyclerview.widget.RecyclerView;
import com.easemob.redpacketui.ui.exclusive.ExclusiveDialogHost;
import com.easemob.redpacketui.ui.exclusive.PacketDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailAndRecordsTest extends RedPacketUiTesting {

    /**
     * chat_type 1 is used for the single-chat packet and 2 for the group packet. message_direct
     * picks the receiver ("RECEIVE") or sender ("SEND") view.
     */
    private static Intent detail(String id, int chatType, String direction) {
        return new Intent(RuntimeEnvironment.getApplication(), RPDetailActivity.class).putExtra("ID", id)
                .putExtra("chat_type", chatType).putExtra("message_direct", direction).putExtra("group_red_packet_type", "avg");
    }

    /**
     * Leaves the given user signed in with a bound account, so a later screen for another user
     * needs an explicit login first.
     */
    private void receiveAs(String user, String id) throws Exception {
        login(user);
        bindAlipay(user + "@alipay");
        receive(id, user);
    }

    @Test
    public void aSinglePacketsDetailShowsTheSenderOrTheReceiverViewAndLeadsToTheRecords() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        String id = sendPacket("avg", "5.00", 1, null, "bob");
        receiveAs("bob", id);

        RPDetailActivity received = Robolectric.buildActivity(RPDetailActivity.class, detail(id, 1, "RECEIVE")).setup().get();
        // The detail fragment appears only after the packet loads, so it is awaited instead of
        // being read straight after setup.
        waitFor(() -> received.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) != null);
        View view = received.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container).getView();
        assertEquals("alice", text(view, R.id.tv_money_sender));
        assertEquals("恭喜发财", text(view, R.id.tv_greeting));
        assertEquals("￥5.00", text(view, R.id.tv_money_amount));
        // The receiver's view of a single packet hides the status row.
        assertEquals(View.GONE, view.findViewById(R.id.status_layout).getVisibility());
        click(view.findViewById(R.id.tv_check_records));
        Intent records = shadowOf(received).getNextStartedActivity();
        assertEquals(RPRecordActivity.class.getName(), records.getComponent().getClassName());
        // The records screen is opened with switch_record set to true.
        assertTrue(records.getBooleanExtra("switch_record", false));

        // The sender's view of the same id shows the amount, the claimed status and the receiver's
        // name, and hides the records link.
        login("alice");
        RPDetailActivity sent = Robolectric.buildActivity(RPDetailActivity.class, detail(id, 1, "SEND")).setup().get();
        waitFor(() -> sent.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) != null);
        Fragment fragment = sent.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container);
        assertTrue(fragment instanceof PacketDetailFragment);
        view = fragment.getView();
        assertEquals("红包金额5.00元，对方已领取", text(view, R.id.tv_money_status));
        assertEquals("bob", text(view, R.id.tv_money_to_user));
        assertEquals(View.GONE, view.findViewById(R.id.tv_check_records).getVisibility());
    }

    @Test
    public void aGroupPacketsDetailListsItsReceiversPageByPage() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        // Fourteen equal shares of 1.00, thirteen of which are claimed below, so the header reads
        // 13 of 14 and this receiver's share is ￥1.00.
        String id = sendPacket("avg", "14.00", 14, "group1", null);
        for (int i = 0; i < 13; i++) {
            receiveAs("user" + i, id);
        }
        RPDetailActivity activity = Robolectric.buildActivity(RPDetailActivity.class, detail(id, 2, "RECEIVE")).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.money_detail_list);
        // Thirteen rows are the header plus a first page of twelve receivers; the thirteenth
        // receiver only arrives after scrolling.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 13);
        View header = list.getLayoutManager().findViewByPosition(0);
        assertEquals("已领取13/14个", text(header, R.id.tv_money_status));
        assertEquals("￥1.00", text(header, R.id.tv_money_amount));
        list.scrollToPosition(12);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The extra scroll at the end starts the next page. It adds the last receiver and a row of
        // view type 3, giving 15 rows.
        list.scrollBy(0, 100);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(3, list.getAdapter().getItemViewType(14));
    }

    /** Alice sends bob n packets of 1.00, which bob receives; bob stays signed in, Alipay bound. */
    private void bobReceives(int n) throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        String[] ids = new String[n];
        for (int i = 0; i < n; i++) {
            ids[i] = sendPacket("avg", "1.00", 1, null, "bob");
        }
        // Bob signs in only after every send, so all the packets exist before he claims them.
        login("bob");
        bindAlipay("bob@alipay");
        for (String id : ids) {
            receive(id, "bob");
        }
    }

    /**
     * Waits for the expected row count, which includes the header at position 0.
     */
    private static RecyclerView records(RPRecordActivity activity, int count) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.record_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * The user_name extra is the name printed in the header, whoever is signed in.
     */
    private static RPRecordActivity recordActivity() {
        return Robolectric.buildActivity(RPRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RPRecordActivity.class).putExtra("user_name", "Bob")).setup().get();
    }

    @Test
    public void theRecordsShowTheHeaderAndTheListAndLoadMorePagesWithAFooter() throws Exception {
        bobReceives(13);
        RPRecordActivity activity = recordActivity();
        // Thirteen rows: the header and a first page of twelve of bob's thirteen records.
        RecyclerView list = records(activity, 13);
        assertEquals("我的红包", text(activity.getWindow().getDecorView(), R.id.title));
        View header = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Bob", text(header, R.id.tv_username));
        assertEquals("13", text(header, R.id.tv_received_count));
        // The totals are not taken from the loaded page: thirteen packets of 1.00 give 13 and
        // ￥13.00, although only twelve records are shown.
        assertEquals("￥13.00", text(header, R.id.tv_received_money_amount));
        assertEquals("bob@alipay", text(header, R.id.tv_ali_account_name));
        assertEquals("1.00元", text(list.getLayoutManager().findViewByPosition(1), R.id.tv_item_money_amount));

        // Scrolling far past the end puts a row of view type 2 at position 13 at once. When the
        // second page arrives, that row becomes the thirteenth record (type 1), giving 14 rows.
        list.scrollBy(0, 5000);
        assertEquals(2, list.getAdapter().getItemViewType(13));
        waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getAdapter().getItemViewType(13) == 1);

        // Kept so the valid token can be put back after the failing load.
        String token = RPPreferenceManager.getInstance().getRPToken();
        RecyclerView failing = records(recordActivity(), 13);
        // With a bad token the next page fails, the type 2 row is removed and the list drops back
        // to 13 rows. After the token is restored, a small scroll retries the load.
        useToken("expired");
        failing.scrollBy(0, 5000);
        assertEquals(2, failing.getAdapter().getItemViewType(13));
        waitFor(() -> failing.getAdapter().getItemCount() == 13);
        useToken(token);
        failing.scrollBy(0, -10);
        waitFor(() -> failing.getAdapter().getItemCount() == 14 && failing.getAdapter().getItemViewType(13) == 1);
        failing.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The header's count is unchanged by the failed and retried loads.
        assertEquals("13", text(failing.getLayoutManager().findViewByPosition(0), R.id.tv_received_count));

        // Saved so that connectivity can be restored for the retry at the end.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, scrolling to the end shows a toast and the list stays at 13
        // rows. Once the network is back, a small scroll loads the page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RPRecordActivity offline = recordActivity();
        RecyclerView offlineList = records(offline, 13);
        offlineList.scrollBy(0, 5000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(13, offlineList.getAdapter().getItemCount());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        offlineList.scrollBy(0, -10);
        waitFor(() -> offlineList.getAdapter().getItemCount() == 14 && offlineList.getAdapter().getItemViewType(13) == 1);
    }

    @Test
    public void theAlipayAccountIsUnboundAfterConfirmingAndBoundAgainThroughAuthorisation() throws Exception {
        bobReceives(1);
        RPRecordActivity activity = recordActivity();
        // One record gives two rows: the header and that record.
        RecyclerView list = records(activity, 2);
        // Tapping the account area asks for confirmation before unbinding.
        click(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_show_ali));
        ExclusiveDialogHost confirm = tip(activity);
        assertEquals("解除绑定", text(confirm.getView(), R.id.tv_title));
        confirm(activity, confirm);
        // Confirming clears the stored account name, and the header then shows the bind area
        // instead.
        waitFor(() -> RPPreferenceManager.getInstance().getAliAccount().isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View header = list.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_bind_ali).getVisibility());

        Map<String, String> success = new HashMap<>();
        success.put("resultStatus", "9000");
        success.put("result", "success=true&result_code=200&auth_code=A1&user_id=2088&nick_name=bob2@alipay");
        // Sets the result of the next authorisation. resultStatus 9000 with an auth_code leads to
        // the success tip, and nick_name becomes the newly bound account.
        AuthTask.setNextResult(success);
        click(header.findViewById(R.id.btn_bind_ali_account));
        assertEquals("支付宝授权成功", text(tip(activity).getView(), R.id.tv_msg));
        waitFor(() -> RPPreferenceManager.getInstance().getAliAccount().equals("bob2@alipay"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("bob2@alipay", text(list.getLayoutManager().findViewByPosition(0), R.id.tv_ali_account_name));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSentRecordsAdapterShowsTheSentList() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        String single = sendPacket("avg", "1.00", 1, null, "bob");
        String group = sendPacket("rand", "2.00", 2, "group1", null);
        receiveAs("bob", single);
        receiveAs("bob", group);
        login("alice");
        Calls view = new Calls();
        // Built with 2, this presenter returns alice's sent records, as the rows checked below
        // show.
        RPRecordPresenter sent = new RPRecordPresenter(2);
        sent.attach(view.as(RPRecordContract.View.class));
        sent.getRecordList(20, 0, 10);
        // refreshListData passes the record list first and the summary shown in the header second.
        Object[] refresh = view.next(0, "refreshListData");
        RedPacketAdapter.SentRecordAdapter adapter = new RedPacketAdapter.SentRecordAdapter(RuntimeEnvironment.getApplication(), "alice", null);
        // The summary is added before the list so that it takes position 0.
        adapter.addItem((RedPacketInfo) refresh[1]);
        adapter.addItems((ArrayList<RedPacketInfo>) refresh[0]);
        // A bare RecyclerView in a fixed 480 by 1600 layout, so rows are bound without an
        // activity.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new com.easemob.redpacketui.recyclerview.widget.LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        root.addView(list, 480, 1600);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        // Three children: the header, whose ￥3.00 is 1.00 + 2.00, then the group packet, then the
        // single one.
        assertEquals(3, list.getChildCount());
        assertEquals("alice", text(list.getChildAt(0), R.id.tv_username));
        assertEquals("￥3.00", text(list.getChildAt(0), R.id.tv_send_money_amount));
        assertEquals("2.00元", text(list.getChildAt(1), R.id.tv_item_money_amount));
        // Bob took one of the group packet's two shares and the single packet's only share.
        assertEquals("已领取1/2个", text(list.getChildAt(1), R.id.tv_item_status));
        assertEquals("1/1个已领完", text(list.getChildAt(2), R.id.tv_item_status));

        // After this insert the first laid-out child is that group record's row, not the header.
        adapter.addItemToFront(((ArrayList<RedPacketInfo>) refresh[0]).get(0));
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        assertEquals("已领取1/2个", text(list.getChildAt(0), R.id.tv_item_status));
    }
}
