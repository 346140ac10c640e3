// Stand-in for the red packet server that the SDK (com.easemob.redpacketsdk) talks to, which can't be
// had. A small working replacement on 127.0.0.1: tokens per user, settings, packets with their
// amount, count, type (avg, rand, member), greeting, sender and receivers, the splitting of the money,
// status, detail and record lists with paging, and the Alipay account kept per user. Paying is a
// billing service: an order stays unpaid until a test's own call to setPaid (or ordersPaid). Every reply is
// {"code", "message", "data"}, code "0000" on success.
package redpacketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class RedPacketServer {
    public static final long DAY = 24 * 3600 * 1000L;
    public static final long SINGLE_QUOTA = 20000;
    public static final int MAX_COUNT = 100;

    /** A reply with a code other than "0000". */
    static final class Failure extends Exception {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        String id, nickname, avatar = "", alipay;
    }

    static final class Receipt {
        User user;
        long cents, time;
    }

    static final class Packet {
        String id, type, message, groupId = "", receiverId = "";
        User sender;
        long cents, created, finished;
        int count;
        final List<Receipt> receipts = new ArrayList<>();
        String ownerName, landingPage;
        boolean ad;

        long taken() {
            long sum = 0;
            for (Receipt r : receipts) sum += r.cents;
            return sum;
        }

        Receipt of(User user) {
            for (Receipt r : receipts) if (r.user == user) return r;
            return null;
        }
    }

    static final class Order {
        String billRef;
        User user;
        long cents;
        boolean paid, used;
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final Map<String, User> reservedIds = new HashMap<>();
    private final Map<String, Packet> packets = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** Uploaded error logs and statistics, in arrival order. */
    public final List<String> logs = new ArrayList<>();
    public final List<Map<String, String>> statistics = new ArrayList<>();
    /** A test's own call: orders made from now on count as paid. */
    public volatile boolean ordersPaid;
    /** Lifetime of a new token. */
    public long tokenSeconds = 7200;

    public RedPacketServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    public RedPacketServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The billing stand-in: only a test's own call marks an order paid. */
    public synchronized void setPaid(String billRef) {
        orders.get(billRef).paid = true;
    }

    /** An advertiser's packet, as the ad platform would place it. */
    public synchronized String createAdPacket(String ownerName, String amount, int count, String message) throws Failure {
        User owner = user(ownerName);
        Packet p = newPacket(newId(), owner, "rand", cents(amount), count, message);
        p.ad = true;
        p.ownerName = ownerName;
        p.landingPage = url() + "/ad/" + p.id;
        return p.id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            String body = new String(readAll(exchange), StandardCharsets.UTF_8);
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(body));
            }
            Object data;
            synchronized (this) {
                data = route(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), params, body,
                        exchange.getRequestHeaders().getFirst("x-auth-token"));
            }
            reply.put("code", "0000").put("message", "success").put("data", data);
        } catch (Failure f) {
            put(reply, "code", f.code);
            put(reply, "message", f.getMessage());
        } catch (Exception e) {
            put(reply, "code", "1000");
            put(reply, "message", "服务器错误：" + e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private Object route(String call, Map<String, String> p, String body, String token) throws Exception {
        if (call.startsWith("POST /token/")) {
            return issueToken(new JSONObject(body));
        }
        if (call.equals("POST /log")) {
            logs.add(body);
            return new JSONObject();
        }
        User me = session(token);
        switch (call) {
            case "GET /api/hongbao/settings":
                return settings();
            case "GET /api/hongbao/id":
                String id = newId();
                reservedIds.put(id, me);
                return new JSONObject().put("ID", id);
            case "POST /api/hongbao/alipay/rp/order":
                return order(me, p.get("Amount"));
            case "GET /api/hongbao/alipay/rp/order":
                Order order = orders.get(p.get("BillRef"));
                if (order == null || order.user != me) throw new Failure("3021", "订单不存在");
                if (!order.paid) throw new Failure("3022", "订单未支付");
                return new JSONObject().put("Status", 1);
            case "POST /api/hongbao/send":
                return send(me, p);
            case "GET /api/hongbao/status":
                Packet status = packet(p.get("id"));
                return new JSONObject().put("ID", status.id).put("Type", status.type).put("Message", status.message)
                        .put("GroupId", status.groupId).put("ReceiverDuid", status.receiverId);
            case "POST /api/hongbao/receive":
                return receive(me, p);
            case "GET /api/hongbao/detail":
                String viewer = p.get("username");
                return detail(packet(p.get("id")), viewer == null || viewer.isEmpty() ? me : users.get(viewer), p);
            case "GET /api/hongbao/ad/detail":
                return adDetail(me, packet(p.get("id")));
            case "GET /api/hongbao/record/received":
                return received(me, p);
            case "GET /api/hongbao/record/sent":
                return sent(me, p);
            case "GET /api/hongbao/alipay/rp/auth-request":
                return new JSONObject().put("AuthStr", "apiname=com.alipay.account.auth&method=alipay.open.auth.sdk.code.get&target_id="
                        + me.id + "&scope=kuaijie");
            case "POST /api/hongbao/alipay/rp/auth-confirm":
                if (empty(p.get("user_id")) || empty(p.get("auth_code"))) throw new Failure("1001", "授权信息不完整");
                me.alipay = p.get("user_id");
                return new JSONObject();
            case "GET /api/hongbao/alipay/rp/username":
                return new JSONObject().put("Username", me.alipay == null ? "" : me.alipay);
            case "DELETE /api/hongbao/alipay/rp/username":
                if (me.alipay == null) throw new Failure("3023", "未绑定支付宝");
                me.alipay = null;
                return new JSONObject();
            case "POST /api/hongbao/statistics":
                statistics.add(p);
                return new JSONObject();
            default:
                throw new Failure("1004", "接口不存在：" + call);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private User user(String id) {
        User user = users.get(id);
        if (user == null) {
            user = new User();
            user.id = id;
            user.nickname = id;
            users.put(id, user);
        }
        return user;
    }

    private JSONObject issueToken(JSONObject body) throws Exception {
        String userName = body.optString("userName");
        if (userName.isEmpty() || body.optString("imToken").isEmpty()) {
            throw new Failure("1001", "缺少用户名或IM Token");
        }
        String token = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() / 1000 + tokenSeconds;
        tokens.put(token, user(userName));
        tokenExpiry.put(token, expires);
        return new JSONObject().put("token", token).put("expiresIn", expires);
    }

    private User session(String token) throws Failure {
        User user = token == null ? null : tokens.get(token);
        if (user == null) throw new Failure("-1", "Token无效");
        if (tokenExpiry.get(token) * 1000 <= System.currentTimeMillis()) throw new Failure("-2", "Token已过期");
        return user;
    }

    private JSONObject settings() throws JSONException {
        return new JSONObject()
                .put("Greetings", new JSONArray().put("恭喜发财，大吉大利！").put("新年快乐，万事如意！").put("一点心意，请笑纳"))
                .put("ConstGreetings", new JSONArray().put("大吉大利，今晚吃鸡"))
                .put("HbImageOpen", new JSONObject().put("1x", url() + "/images/open.png"))
                .put("HbImageView", new JSONObject().put("1x", url() + "/images/view.png"))
                .put("SingleHbQuota", money(SINGLE_QUOTA)).put("MinMoney", "0.01").put("OwnerName", "红包服务")
                .put("IsSetPasswordSha256", 1).put("WithdrawMinMoney", "1.00").put("WithdrawMaxMoney", "5000.00")
                .put("TransMinMoney", "0.01").put("TransMaxMoney", "5000.00").put("JdSingleRechargeMax", "2000.00")
                .put("InsuranceDes", "资金由支付宝托管").put("MaxCountForGroup", MAX_COUNT);
    }

    static long cents(String amount) throws Failure {
        try {
            return Math.round(Double.parseDouble(amount) * 100);
        } catch (RuntimeException e) {
            throw new Failure("1001", "金额无效");
        }
    }

    static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private JSONObject order(User me, String amount) throws Exception {
        if (me.alipay == null) throw new Failure("60201", "请先授权支付宝");
        long cents = cents(amount);
        if (cents <= 0) throw new Failure("1001", "金额无效");
        Order order = new Order();
        order.billRef = "T" + System.nanoTime();
        order.user = me;
        order.cents = cents;
        order.paid = ordersPaid;
        orders.put(order.billRef, order);
        return new JSONObject().put("BillRef", order.billRef)
                .put("OrderInfo", "out_trade_no=" + order.billRef + "&total_amount=" + money(cents) + "&subject=红包");
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private Packet newPacket(String id, User sender, String type, long cents, int count, String message) throws Failure {
        if (count < 1 || count > MAX_COUNT) throw new Failure("3002", "红包个数无效");
        if (cents < count) throw new Failure("3003", "单个红包金额不可低于0.01元");
        if (cents / count > SINGLE_QUOTA) throw new Failure("3004", "单个红包金额不可超过" + money(SINGLE_QUOTA) + "元");
        Packet p = new Packet();
        p.id = id;
        p.sender = sender;
        p.type = type;
        p.cents = cents;
        p.count = count;
        p.message = message == null ? "" : message;
        p.created = System.currentTimeMillis();
        packets.put(p.id, p);
        return p;
    }

    private JSONObject send(User me, Map<String, String> p) throws Exception {
        String id = p.get("ID");
        if (reservedIds.get(id) != me) throw new Failure("3001", "红包ID无效");
        String type = p.get("Type");
        if (!"avg".equals(type) && !"rand".equals(type) && !"member".equals(type)) throw new Failure("3005", "红包类型无效");
        int count = Integer.parseInt(p.get("Count"));
        String group = p.get("GroupId") == null ? "" : p.get("GroupId");
        String receiver = p.get("ReceiverDuid") == null ? "" : p.get("ReceiverDuid");
        if ((group.isEmpty() || "member".equals(type)) && (receiver.isEmpty() || count != 1)) {
            throw new Failure("3006", "专属红包须指定一位领取人");
        }
        long cents = cents(p.get("Amount"));
        Order paid = null;
        for (Order order : orders.values()) {
            if (order.user == me && order.paid && !order.used && order.cents == cents) paid = order;
        }
        if (paid == null) throw new Failure("3010", "订单未支付");
        if (!empty(p.get("Nickname"))) me.nickname = p.get("Nickname");
        if (!empty(p.get("Avatar"))) me.avatar = p.get("Avatar");
        Packet packet = newPacket(id, me, type, cents, count, p.get("Message"));
        packet.groupId = group;
        packet.receiverId = group.isEmpty() || "member".equals(type) ? receiver : "";
        reservedIds.remove(id);
        paid.used = true;
        return new JSONObject().put("ID", id);
    }

    private Packet packet(String id) throws Failure {
        Packet packet = id == null ? null : packets.get(id);
        if (packet == null) throw new Failure("3011", "红包不存在");
        return packet;
    }

    private static boolean expired(Packet p) {
        return p.finished == 0 && System.currentTimeMillis() - p.created > DAY;
    }

    private JSONObject receive(User me, Map<String, String> params) throws Exception {
        Packet p = packet(params.get("ID"));
        if (p.of(me) != null) throw new Failure("3014", "已领取过该红包");
        if (p.receipts.size() == p.count) throw new Failure("3013", "红包已被抢完");
        if (expired(p)) throw new Failure("3012", "红包已过期");
        if (!p.receiverId.isEmpty() && !p.receiverId.equals(me.id)) throw new Failure("3016", "该红包为专属红包");
        if (me.alipay == null) throw new Failure("60201", "请先授权支付宝");
        if (!empty(params.get("Nickname"))) me.nickname = params.get("Nickname");
        if (!empty(params.get("Avatar")) && !"none".equals(params.get("Avatar"))) me.avatar = params.get("Avatar");
        long remain = p.cents - p.taken();
        int left = p.count - p.receipts.size();
        long cents;
        if (left == 1) {
            cents = remain;
        } else if ("rand".equals(p.type)) {
            cents = Math.min(1 + (long) (random.nextDouble() * (remain / left * 2 - 1)), remain - (left - 1));
        } else {
            cents = p.cents / p.count;
        }
        Receipt receipt = new Receipt();
        receipt.user = me;
        receipt.cents = cents;
        receipt.time = System.currentTimeMillis();
        p.receipts.add(receipt);
        if (p.receipts.size() == p.count) p.finished = receipt.time;
        return new JSONObject().put("ID", p.id).put("MyAmount", money(cents)).put("LandingPage", p.ad ? p.landingPage : "");
    }

    private static int status(Packet p) {
        return p.finished != 0 ? 1 : expired(p) ? -1 : 0;
    }

    private static String timeLength(Packet p) {
        if (p.finished == 0) return "";
        long seconds = (p.finished - p.created) / 1000;
        return seconds < 60 ? seconds + "秒" : seconds < 3600 ? seconds / 60 + "分钟" : seconds / 3600 + "小时";
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private JSONObject detail(Packet p, User viewer, Map<String, String> params) throws JSONException {
        Receipt mine = viewer == null ? null : p.of(viewer);
        long best = 0;
        for (Receipt r : p.receipts) best = Math.max(best, r.cents);
        int offset = Math.max(0, parse(params.get("offset"), 0));
        int end = Math.min(p.receipts.size(), offset + Math.max(0, parse(params.get("length"), 10)));
        JSONArray list = new JSONArray();
        for (int i = offset; i < end; i++) {
            Receipt r = p.receipts.get(i);
            list.put(new JSONObject().put("UserId", r.user.id).put("Nickname", r.user.nickname).put("Avatar", r.user.avatar)
                    .put("Money", money(r.cents)).put("DateTime", date(r.time))
                    .put("IsMaxAmount", "rand".equals(p.type) && p.finished != 0 && r.cents == best));
        }
        User receiver = users.get(p.receiverId);
        JSONObject statistics = new JSONObject().put("Taken", p.receipts.size()).put("Total", p.count)
                .put("Amount", money(p.cents)).put("TakenAmount", money(p.taken()))
                .put("MyAmount", mine == null ? "" : money(mine.cents)).put("TimeLength", timeLength(p));
        JSONObject info = new JSONObject().put("ID", p.id).put("Message", p.message).put("Type", p.type)
                .put("SenderDuid", p.sender.id).put("SenderNickname", p.sender.nickname).put("SenderAvatar", p.sender.avatar)
                .put("ReceiverDuid", p.receiverId).put("ReceiverNickname", receiver == null ? "" : receiver.nickname)
                .put("ReceiverAvatar", receiver == null ? "" : receiver.avatar).put("Statistics", statistics);
        return new JSONObject().put("Status", status(p)).put("Info", info)
                .put("RecipientsGroup", new JSONObject().put("Offset", offset).put("Length", end - offset).put("List", list));
    }

    private JSONObject adDetail(User me, Packet p) throws Exception {
        if (!p.ad) throw new Failure("3011", "红包不存在");
        Receipt mine = p.of(me);
        return new JSONObject().put("Info", new JSONObject().put("ID", p.id).put("Amount", money(p.cents))
                .put("BannerURL1X", url() + "/images/banner.png").put("BannerURL2X", url() + "/images/banner@2x.png")
                .put("BannerURL3X", url() + "/images/banner@3x.png").put("LandingPage", p.landingPage)
                .put("LogoURL", url() + "/images/logo.png").put("MyAmount", mine == null ? "" : money(mine.cents))
                .put("OwnerName", p.ownerName).put("Message", p.message).put("BackgroundColor", "#D24F44")
                .put("Status", status(p)).put("TimeLength", timeLength(p)).put("ShareMessage", p.ownerName + "的红包")
                .put("ShareUrl", p.landingPage).put("CampaignCode", "AD-" + p.id));
    }

    /** The page [offset, offset + length) of rows, newest first, with the totals; {} when there are none. */
    private static JSONObject page(List<JSONObject> rows, long total, Map<String, String> params) throws JSONException {
        if (rows.isEmpty()) return new JSONObject();
        int offset = Math.max(0, parse(params.get("offset"), 0));
        int end = Math.min(rows.size(), offset + Math.max(0, parse(params.get("length"), 10)));
        JSONArray list = new JSONArray();
        for (int i = offset; i < end; i++) list.put(rows.get(rows.size() - 1 - i));
        return new JSONObject().put("Offset", offset).put("Length", end - offset).put("RedpacketCount", rows.size())
                .put("TotalAmount", money(total)).put("List", list);
    }

    private JSONObject received(User me, Map<String, String> params) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        long total = 0;
        int best = 0;
        for (Packet p : packets.values()) {
            Receipt r = p.of(me);
            if (r == null) continue;
            total += r.cents;
            long max = 0;
            for (Receipt other : p.receipts) max = Math.max(max, other.cents);
            if ("rand".equals(p.type) && p.finished != 0 && r.cents == max) best++;
            rows.add(new JSONObject().put("Avatar", p.sender.avatar).put("Nickname", p.sender.nickname)
                    .put("Money", money(r.cents)).put("DateTime", date(r.time)).put("ProductName", p.message).put("Type", p.type));
        }
        JSONObject data = page(rows, total, params);
        return rows.isEmpty() ? data : data.put("MaxRedpacketCount", best);
    }

    private JSONObject sent(User me, Map<String, String> params) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        long total = 0;
        for (Packet p : packets.values()) {
            if (p.sender != me || p.ad) continue;
            total += p.cents;
            rows.add(new JSONObject().put("Type", p.type).put("Money", money(p.cents)).put("DateTime", date(p.created))
                    .put("TotalCount", p.count).put("TakenCount", p.receipts.size()).put("ProductName", p.message));
        }
        return page(rows, total, params);
    }
}
