/*
 * Lazily created singleton holding the application context, one Volley request queue and the
 * host's three listeners. initRedPacket must run before addToRequestQueue, because the queue is
 * created only there. Its URL rewriter sends every request whose URL starts with SERVER_URL to the
 * configured server instead, so requests can be built against the fixed constant.
 */
package com.easemob.redpacketsdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.easemob.redpacketsdk.bean.RPUserBean;

import java.util.List;

/**
 * 红包SDK入口：持有请求队列与宿主App注册的监听
 */
public class RedPacket {
    /**
     * 红包服务器地址，请求中的这一前缀换成 serverUrl
     */
    public static final String SERVER_URL = "https://rpv2.redpacket.example";

    private static RedPacket instance;

    private Context context;
    private RequestQueue requestQueue;
    private String serverUrl = SERVER_URL;
    private RPSendPacketCallback sendPacketCallback;
    private RPOnClickListener onClickListener;
    private RPGroupMemberListener groupMemberListener;

    /**
     * 红包ID生成后通知宿主
     */
    public interface RPSendPacketCallback {
        void onGenerateRedPacketId(String redPacketId);
    }

    /**
     * 红包弹窗关闭按钮点击
     */
    public interface RPOnClickListener {
        void onClosedButtonClick();
    }

    /**
     * 由宿主提供群成员
     */
    public interface RPGroupMemberListener {
        void getGroupMember(String groupId, RPValueCallback<List<RPUserBean>> callback);
    }

    private RedPacket() {
    }

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized RedPacket getInstance() {
        if (instance == null) {
            instance = new RedPacket();
        }
        return instance;
    }

    /**
     * 初始化，宿主App启动时调用
     *
     * @param serverUrl 红包服务器地址，为空时用 SERVER_URL
     */
    public void initRedPacket(Context context, String serverUrl) {
        this.context = context.getApplicationContext();
        // Null or empty falls back to SERVER_URL, which makes the rewrite below leave URLs
        // unchanged.
        this.serverUrl = serverUrl == null || serverUrl.isEmpty() ? SERVER_URL : serverUrl;
        // A repeated init stops the previous queue before replacing it, so two queues never
        // dispatch side by side.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(this.context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                // Example: SERVER_URL + "/packet" becomes serverUrl + "/packet", while URLs
                // without that prefix pass through unchanged; serverUrl is read each time a
                // request is sent.
                return url.startsWith(SERVER_URL) ? RedPacket.this.serverUrl + url.substring(SERVER_URL.length()) : url;
            }
        }));
    }

    public Context getContext() {
        return context;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets the queue's cancelAll(tag) find these requests later.
        request.setTag(tag);
        // requestQueue stays null until initRedPacket has run.
        requestQueue.add(request);
    }

    public RPSendPacketCallback getRPSendPacketCallback() {
        return sendPacketCallback;
    }

    public void setRPSendPacketCallback(RPSendPacketCallback callback) {
        sendPacketCallback = callback;
    }

    public RPOnClickListener getRPOnClickListener() {
        return onClickListener;
    }

    public void setRPOnClickListener(RPOnClickListener listener) {
        onClickListener = listener;
    }

    public RPGroupMemberListener getRPGroupMemberListener() {
        return groupMemberListener;
    }

    public void setRPGroupMemberListener(RPGroupMemberListener listener) {
        groupMemberListener = listener;
    }
}
