/*
 * Tests sending paid packets. A successful send reaches the host callback, and the status check
 * names the group or the single receiver. The failure paths cover a missing Alipay binding, an
 * unpaid order and a timeout reported through onSendPacketError. The second test drives one
 * AliSendPacketPresenter through every step, so the indexes given to next and call count the
 * view's calls across the whole test.
 */
package com.easemob.redpacketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.AliSendPacketContract;
import com.easemob.redpacketsdk.contract.CheckPacketStatusContract;
import com.easemob.redpacketsdk.presenter.impl.AliSendPacketPresenter;
import com.easemob.redpacketsdk.presenter.impl.CheckRedPacketPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SendPacketTest extends RedPacketTesting {

    @Test
    public void aPaidPacketIsSentAndItsStatusShowsTheGroupAsReceiver() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        final List<String> hostIds = new CopyOnWriteArrayList<>();
        // The host callback is expected to get the packet id; it is cleared afterwards because the
        // RedPacket instance outlives this test.
        RedPacket.getInstance().setRPSendPacketCallback(hostIds::add);
        String id = sendPacket("rand", "10.00", 3, "group1", null);
        assertEquals(id, hostIds.get(0));
        RedPacket.getInstance().setRPSendPacketCallback(null);

        Calls view = new Calls();
        CheckRedPacketPresenter status = new CheckRedPacketPresenter();
        status.attach(view.as(CheckPacketStatusContract.View.class));
        status.checkRedPacketStatus(id);
        RedPacketInfo info = (RedPacketInfo) view.next(0, "onCheckStatusSuccess")[0];
        assertEquals(id, info.redPacketId);
        assertEquals("rand", info.redPacketType);
        assertEquals("恭喜发财", info.redPacketGreeting);
        // For a group packet the status reports the group id in toUserId.
        assertEquals("group1", info.toUserId);

        String single = sendPacket("avg", "1.00", 1, null, "bob");
        status.checkRedPacketStatus(single);
        assertEquals("bob", ((RedPacketInfo) view.next(1, "onCheckStatusSuccess")[0]).toUserId);
        status.checkRedPacketStatus("missing");
        assertEquals("onCheckStatusError[3011, 红包不存在]", view.call(2));
    }

    @Test
    public void sendingFailsWithoutAlipayOrPaymentAndATimeoutAsksForTheStatus() throws Exception {
        login("alice");
        Calls view = new Calls();
        AliSendPacketPresenter presenter = new AliSendPacketPresenter();
        presenter.attach(view.as(AliSendPacketContract.View.class));
        // With no account bound, asking for an order opens the auth dialog instead of toAliPay.
        presenter.getOrderInfo("5.00");
        view.next(0, "showAuthDialog");

        presenter.getAuthInfo();
        assertTrue(((String) view.next(1, "onAuthInfoSuccess")[0]).contains("target_id=alice"));
        presenter.uploadAuthInfo("alice@alipay", "code");
        view.next(2, "onUploadAuthInfoSuccess");

        presenter.generatePacketId();
        String id = (String) view.next(3, "onGeneratePacketIdSuccess")[0];
        presenter.getOrderInfo("5.00");
        String billRef = (String) view.next(4, "toAliPay")[0];
        // The bill was never marked paid, so verification is expected to fail with code 3.
        presenter.verifyAliPayOrder(billRef);
        assertEquals("onVerifyAliPayOrderError[3, 订单未支付]", view.call(5));

        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = id;
        info.redPacketType = "avg";
        info.redPacketAmount = "5.00";
        info.totalCount = 5;
        info.toGroupId = "group1";
        // Sending on the unpaid order is expected to fail with code 1.
        presenter.sendRedPacket(info);
        assertEquals("sendPacketError[1, 订单未支付]", view.call(6));

        // A "-100" timeout before any successful send is expected to come back as code 1 with a
        // fixed message instead of the text passed in.
        presenter.onSendPacketError("-100", "服务器太忙或请求超时");
        assertEquals("sendPacketError[1, 红包发送失败，若已扣款，24小时后会为您退款。]", view.call(7));

        server.setPaid(billRef);
        presenter.sendRedPacket(info);
        view.next(8, "sendPacketToChat");
        // After a successful send, the same timeout is expected to be reported as a sent packet
        // carrying the id, not as an error.
        presenter.onSendPacketError("-100", "服务器太忙或请求超时");
        assertEquals("sendPacketToChat[" + id + "]", view.call(9));

        // Sending the same id a second time is expected to fail with code 1.
        presenter.sendRedPacket(info);
        assertEquals("sendPacketError[1, 红包ID无效]", view.call(10));
    }
}
