// Stand-in for the shop's server (Contants.HttpUrl, clientService.do), which can't be had. A small
// working replacement on 127.0.0.1: it checks each envelope's md5 (MD5 of id + service + client
// [+ data] + key, the key being the init key for system.init and afterwards the key it issued to
// the client's appid), issues an appid and appkey per device, answers system.data, system.upgrade
// and easemob.userinfos from shop-data.json beside this file, with links back to itself, and serves
// the files under files/. It also stands in for the run check (Contants.checkUrl), a licence check
// that always refuses: it answers "1".
package shopserver;

import com.f321.shop.App.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShopServer {
    public static final String INIT_KEY = "YOUR_INIT_KEY";
    public static final String API = "/api/clientService.do";
    public static final String CHECK = "/MyDome/DianPu/checkApp";

    private final HttpServer http;
    private final File dir;
    /** The data file as loaded; a test may change it, as the shop's staff would. */
    public final JSONObject data;
    private final Map<String, String> appidsByDevice = new HashMap<>();
    private final Map<String, String> keysByAppid = new HashMap<>();
    /** The services asked for, in order, and how many envelopes were refused. */
    public final java.util.List<String> services = new java.util.concurrent.CopyOnWriteArrayList<>();
    public volatile int refused;

    public ShopServer() throws IOException, JSONException {
        this(new File("stubs/shopserver"));
    }

    public ShopServer(File dir) throws IOException, JSONException {
        this.dir = dir;
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "shop-data.json").toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    public ShopServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        if (path.equals(CHECK)) {
            reply = "1".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.startsWith("/files/") && new File(dir, path.substring(1)).isFile()) {
            reply = Files.readAllBytes(new File(dir, path.substring(1)).toPath());
            type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        } else if (path.equals(API)) {
            reply = api(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            reply = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized String api(String text) {
        try {
            JSONObject envelope = new JSONObject(text);
            String service = envelope.getString("service");
            JSONObject client = envelope.getJSONObject("client");
            Object body = envelope.opt("data");
            String key = service.equals("system.init") ? INIT_KEY : keysByAppid.get(client.optString("appid"));
            String signed = envelope.getString("id") + service + client + (body == null ? "" : body.toString()) + key;
            if (key == null || !MD5.MD5Encode(signed).equals(envelope.getString("md5"))) {
                refused++;
                return new JSONObject().put("code", "1001").put("msg", "签名错误").toString();
            }
            services.add(service);
            JSONObject in = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
            JSONObject out;
            switch (service) {
                case "system.init":
                    out = init(in);
                    break;
                case "system.data":
                    out = siteData();
                    break;
                case "system.upgrade":
                    JSONObject upgrade = data.getJSONObject("upgrade");
                    out = new JSONObject().put("newestver", upgrade.getString("newestver"))
                            .put("hasnew", upgrade.getInt("versionCode")).put("isforce", upgrade.getInt("isforce"))
                            .put("packageurl", url() + upgrade.getString("package"))
                            .put("title", upgrade.getString("title")).put("desc", upgrade.getString("desc"));
                    break;
                case "easemob.userinfos":
                    out = users(in.optJSONArray("usernames"));
                    break;
                default:
                    return new JSONObject().put("code", "1004").put("msg", "未知服务：" + service).toString();
            }
            return new JSONObject().put("code", "0000").put("msg", "ok").put("data", out).toString();
        } catch (JSONException e) {
            return "{\"code\":\"1000\",\"msg\":\"请求格式错误\"}";
        }
    }

    /** A device is known by its IMEI, or by brand and screen size when it has none. */
    private JSONObject init(JSONObject device) throws JSONException {
        String id = device.optString("imei");
        if (id.isEmpty()) {
            id = device.optString("mm") + "/" + device.optString("ss");
        }
        String appid = appidsByDevice.get(id);
        if (appid == null) {
            appid = "A" + (appidsByDevice.size() + 1001);
            appidsByDevice.put(id, appid);
            keysByAppid.put(appid, UUID.randomUUID().toString().replace("-", ""));
        }
        return new JSONObject().put("appid", appid).put("appkey", keysByAppid.get(appid));
    }

    private JSONObject siteData() throws JSONException {
        JSONObject welcome = data.getJSONObject("welcomeImageList");
        JSONArray welcomeList = new JSONArray();
        for (int i = 0; i < welcome.getJSONArray("list").length(); i++) {
            welcomeList.put(new JSONObject().put("url", url() + welcome.getJSONArray("list").getString(i)));
        }
        JSONArray menu = new JSONArray();
        for (int i = 0; i < data.getJSONArray("mainMenu").length(); i++) {
            JSONObject item = data.getJSONArray("mainMenu").getJSONObject(i);
            menu.put(new JSONObject().put("url", item.getString("url")).put("text", item.getString("text"))
                    .put("icon", url() + item.getString("icon")).put("selectedIcon", url() + item.getString("selectedIcon")));
        }
        String start = data.getString("startImage");
        String startMd5;
        try {
            startMd5 = MD5.MD5Encode(new String(Files.readAllBytes(new File(dir, start.substring(1)).toPath()), StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            startMd5 = "";
        }
        return new JSONObject()
                .put("welcomeImageList", new JSONObject().put("version", welcome.getString("version")).put("list", welcomeList))
                .put("mainMenuBackgroupImage", new JSONObject().put("url", url() + data.getString("mainMenuBackgroupImage")))
                .put("startImage", new JSONObject().put("md5", startMd5).put("url", url() + start))
                .put("mainMenu", menu);
    }

    private JSONObject users(JSONArray names) throws JSONException {
        JSONObject known = data.getJSONObject("easemobUsers");
        JSONObject out = new JSONObject();
        for (int i = 0; names != null && i < names.length(); i++) {
            JSONObject user = known.optJSONObject(names.getString(i));
            if (user != null) {
                out.put(names.getString(i), new JSONObject().put("nickname", user.getString("nickname"))
                        .put("avatar", url() + user.getString("avatar")));
            }
        }
        return out;
    }
}
