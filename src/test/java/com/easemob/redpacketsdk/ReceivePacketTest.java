/*
 * Tests opening red packets and reading their details against the server that RedPacketTesting
 * starts for each test. Users act in turn through login, which switches the signed-in token, so
 * the order of login, send and open calls decides who sends and who receives. View and callback
 * calls are caught by Calls proxies and checked by index with next and call, which wait for each
 * call to arrive.
 */
package com.easemob.redpacketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.UnfoldPacketContract;
import com.easemob.redpacketsdk.presenter.PacketDetailPresenter;
import com.easemob.redpacketsdk.presenter.impl.UnfoldPacketPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceivePacketTest extends RedPacketTesting {

    /**
     * Only id, type and the nickname "me" are set; that is all unfoldRedPacket needs in these
     * tests.
     */
    private static RedPacketInfo packet(String id, String type) {
        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = id;
        info.redPacketType = type;
        info.toNickName = "me";
        return info;
    }

    /** Signs in as the user (binding Alipay) and opens the packet; gives the view's first call. */
    private String open(String user, String id, String type) throws Exception {
        login(user);
        bindAlipay(user + "@alipay");
        return unfold(id, type, "me");
    }

    @Test
    public void aPacketThatIsOutShowsTheOutViewOfItsType() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        String avg = sendPacket("avg", "1.00", 1, "group1", null);
        String rand = sendPacket("rand", "1.00", 1, "group1", null);
        // Each packet has a single share, which bob takes here, so carol finds both out; each type
        // has its own out-view method, called with no arguments.
        open("bob", avg, "avg");
        open("bob", rand, "rand");
        assertEquals("showAveragePacketOut[]", open("carol", avg, "avg"));
        assertEquals("showRandomPacketOut[]", open("carol", rand, "rand"));
    }

    @Test
    public void withoutAlipayTheAuthDialogComesAndTheAuthIsUploaded() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        String id = sendPacket("avg", "1.00", 1, null, "bob");
        login("bob");
        Calls view = new Calls();
        UnfoldPacketPresenter presenter = new UnfoldPacketPresenter();
        presenter.attach(view.as(UnfoldPacketContract.View.class));
        presenter.unfoldRedPacket(packet(id, "avg"));
        // bob has no Alipay account bound, so opening asks for auth before anything else.
        view.next(0, "showAuthDialog");
        presenter.getAuthInfo();
        // The auth info string is expected to name the signed-in user as target_id.
        assertTrue(((String) view.next(1, "onAuthInfoSuccess")[0]).contains("target_id=bob"));
        presenter.uploadAuthInfo("bob-id", "bob@alipay");
        view.next(2, "onUploadAuthInfoSuccess");
        // An empty account is expected to fail with code 1 and an error text.
        presenter.uploadAuthInfo("bob-id", "");
        assertEquals("onUploadAuthInfoError[1, 授权信息不完整]", view.call(3));
        // Once the upload has succeeded, opening the same packet reaches the detail view.
        presenter.unfoldRedPacket(packet(id, "avg"));
        view.next(4, "showRedPacketDetail");

        // After detach(true) the view is expected to get no more calls, so the count stays at five
        // (indexes 0 to 4).
        presenter.detach(true);
        presenter.unfoldRedPacket(packet("missing", "avg"));
        // The sleep gives the request time to finish, and idling the main looper runs any result
        // posted back; only then is the count meaningful.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, view.list.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theDetailHasTheHeadThePageAndTheReceivers() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        // A random packet of 0.30 split into three shares; bob and carol take two of them.
        String id = sendPacket("rand", "0.30", 3, "group1", null);
        open("bob", id, "rand");
        open("carol", id, "rand");

        Calls calls = new Calls();
        PacketDetailPresenter presenter = new PacketDetailPresenter();
        presenter.setCallback(calls.as(PacketDetailPresenter.PacketDetailCallback.class));
        // Asks for one receiver from offset 0; the page length echoes 1, and the first receiver is
        // bob, who opened first.
        presenter.queryPacketDetail(id, "bob", 0, 1);
        HashMap<String, Object> detail = (HashMap<String, Object>) calls.next(0, "onPacketDetailSuccess")[0];
        RedPacketInfo head = (RedPacketInfo) detail.get("head");
        // With 2 of 3 shares taken the status is 0; after dave takes the third it is 1 below.
        assertEquals(0, head.status);
        assertEquals("alice", head.fromUserId);
        assertEquals(2, head.takenCount);
        assertEquals(3, head.totalCount);
        assertEquals("0.30", head.redPacketAmount);
        assertTrue(!head.myAmount.isEmpty());
        PageInfo page = (PageInfo) detail.get("page");
        assertEquals(1, page.length);
        List<RedPacketInfo> list = (List<RedPacketInfo>) detail.get("list");
        assertEquals("bob", list.get(0).toUserId);
        assertEquals("rand", list.get(0).redPacketType);
        assertEquals(1, list.get(0).itemType);

        open("dave", id, "rand");
        // Offset 1 with length 10 skips bob and leaves carol and dave: two entries, carol first.
        presenter.queryPacketDetail(id, "dave", 1, 10);
        detail = (HashMap<String, Object>) calls.next(1, "onPacketDetailSuccess")[0];
        assertEquals(1, ((RedPacketInfo) detail.get("head")).status);
        list = (List<RedPacketInfo>) detail.get("list");
        assertEquals(2, list.size());
        assertEquals("carol", list.get(0).toUserId);
        // An unknown id is expected to give error code 3011 with the server's message.
        presenter.queryPacketDetail("missing", "dave", 0, 10);
        assertEquals("onPacketDetailError[3011, 红包不存在]", calls.call(2));
    }
}
