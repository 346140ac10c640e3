/*
 * Tests received and sent record lists, Alipay binding through the record presenter, and ad
 * packets, each against a fresh server from RedPacketTesting. Alice sends three one-share packets
 * to bob and bob claims them; the lists are then checked for paging, order and totals, and a
 * swapped token makes a request fail. The ad test creates a packet on the server directly and
 * walks bob through detail, auth, claim, a second claim and the statistics upload.
 */
package com.easemob.redpacketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.ADPacketContract;
import com.easemob.redpacketsdk.contract.RPRecordContract;
import com.easemob.redpacketsdk.presenter.impl.ADPacketPresenter;
import com.easemob.redpacketsdk.presenter.impl.RPRecordPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordAndAdTest extends RedPacketTesting {

    @Test
    @SuppressWarnings("unchecked")
    public void receivedAndSentRecordsPageAndTheAlipayAccountIsKept() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            // The amounts are 1.00, 2.00 and 3.00, so the totals below come to 6.00 over three
            // packets.
            ids[i] = sendPacket("avg", (i + 1) + ".00", 1, null, "bob");
        }
        login("bob");
        Calls view = new Calls();
        // The test uses 1 for bob's received records and 2 further down for alice's sent ones.
        RPRecordPresenter received = new RPRecordPresenter(1);
        received.attach(view.as(RPRecordContract.View.class));
        // A first argument of 20 leads to refreshListData and 30 to addMoreListData; the other two
        // act as offset and page size, as the offset 2 of the second page shows.
        received.getRecordList(20, 0, 2);
        view.next(0, "refreshListData");
        received.getAliUserInfo();
        // Nothing is bound yet, so showAliUserInfo comes with no arguments.
        assertEquals("showAliUserInfo[]", view.call(1));
        received.uploadAuthInfo("bob-id", "bob@alipay");
        view.next(2, "onUploadAuthInfoSuccess");
        // receive opens as "avg", which matches how these packets were sent.
        for (String id : ids) {
            receive(id, "Bob");
        }
        received.getRecordList(20, 0, 2);
        Object[] refresh = view.next(3, "refreshListData");
        List<RedPacketInfo> list = (List<RedPacketInfo>) refresh[0];
        RedPacketInfo head = (RedPacketInfo) refresh[1];
        assertEquals(2, list.size());
        // Newest first: the page of two starts with 3.00, and the next page from offset 2 holds
        // 1.00; toNickName on a received record carries the sender.
        assertEquals("3.00", list.get(0).redPacketAmount);
        assertEquals("alice", list.get(0).toNickName);
        // The head counts all three packets, not just the page: 1.00 + 2.00 + 3.00 = 6.00 over 3.
        assertEquals("6.00", head.totalMoney);
        assertEquals(3, head.totalCount);
        assertEquals(3, ((PageInfo) refresh[2]).total);
        received.getRecordList(30, 2, 2);
        Object[] more = view.next(4, "addMoreListData");
        assertEquals("1.00", ((List<RedPacketInfo>) more[0]).get(0).redPacketAmount);
        assertEquals(2, ((PageInfo) more[1]).offset);

        received.getAliUserInfo();
        assertEquals("showAliUserInfo[bob@alipay]", view.call(5));
        received.unBindAliUser();
        view.next(6, "unBindAliSuccess");
        // A second unbind, with nothing bound, is expected to fail with code 1.
        received.unBindAliUser();
        assertEquals("unBindAliError[1, 未绑定支付宝]", view.call(7));
        received.getAuthInfo();
        view.next(8, "onAuthInfoSuccess");

        login("alice");
        Calls sentView = new Calls();
        RPRecordPresenter sent = new RPRecordPresenter(2);
        sent.attach(sentView.as(RPRecordContract.View.class));
        sent.getRecordList(20, 0, 10);
        Object[] sentList = sentView.next(0, "refreshListData");
        list = (List<RedPacketInfo>) sentList[0];
        assertEquals(3, list.size());
        // Each sent packet has one share, which bob took, so taken and total are both 1.
        assertEquals(1, list.get(0).takenCount);
        assertEquals(1, list.get(0).totalCount);
        assertEquals("6.00", ((RedPacketInfo) sentList[1]).totalMoney);

        // With a forged token the next request is expected to fail; the error echoes the 30
        // request type with an empty message.
        useToken("forged");
        sent.getRecordList(30, 10, 10);
        assertEquals("onLoadError[30, ]", sentView.call(1));
    }

    @Test
    public void adPacketsShowTheirDetailAreReceivedAndCounted() throws Exception {
        // Made on the server side, not through the presenters: owner name, amount 2.00, two shares
        // and a greeting.
        String id = server.createAdPacket("商家", "2.00", 2, "新店开业");
        login("bob");
        Calls view = new Calls();
        ADPacketPresenter presenter = new ADPacketPresenter();
        presenter.attach(view.as(ADPacketContract.View.class));
        presenter.getADPacketDetail(id);
        RedPacketInfo ad = (RedPacketInfo) view.next(0, "showADPacketDetail")[0];
        assertEquals("商家", ad.ownerName);
        assertEquals("2.00", ad.totalMoney);
        assertEquals("新店开业", ad.redPacketGreeting);
        // The logo is expected to be served from the test server's URL.
        assertTrue(ad.logoURL.startsWith(server.url()));

        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = id;
        presenter.receiveADPacket(info);
        // bob has no Alipay account in this test, so claiming asks for auth first.
        view.next(1, "showAuthDialog");
        presenter.getAuthInfo();
        view.next(2, "onAuthInfoSuccess");
        presenter.uploadAuthInfo("bob-id", "bob@alipay");
        view.next(3, "onUploadAuthInfoSuccess");
        presenter.receiveADPacket(info);
        // The success arguments are the id, the amount (sent to statistics below) and an ad link
        // under the server URL.
        Object[] received = view.next(4, "onReceivePacketSuccess");
        assertEquals(id, received[0]);
        assertEquals(server.url() + "/ad/" + id, received[2]);
        presenter.receiveADPacket(info);
        // Claiming the same ad packet twice is expected to fail with 3014.
        assertEquals("onReceiveError[3014, 已领取过该红包]", view.call(5));
        presenter.getADPacketDetail("missing");
        assertEquals("onDetailError[3011, 红包不存在]", view.call(6));

        presenter.sendADStatistics(id, (String) received[1]);
        // The statistics upload has no view callback, so the test polls the server's record until
        // one entry arrives.
        waitFor(() -> server.statistics.size() == 1);
        assertEquals(id, server.statistics.get(0).get("ID"));
        assertEquals(received[1], server.statistics.get(0).get("Amount"));
    }
}
