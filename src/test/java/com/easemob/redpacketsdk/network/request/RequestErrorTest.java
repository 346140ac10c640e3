/*
 * Checks how network failures reach callers. ErrorConverter maps each Volley error type to a code
 * and message, and AliUserHelper.dispatchResponse routes a reply by its code field. A failed
 * request is appended to rp_error.log in the app's files directory. The next successful request
 * uploads that log and then deletes the file, and FileUtil.checkUpload can also upload a pending
 * log. The third test resets the FileUtil singleton and runs a second local server that answers
 * with deliberately bad replies.
 */
package com.easemob.redpacketsdk.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacketTesting;
import com.easemob.redpacketsdk.network.AliUserHelper;
import com.easemob.redpacketsdk.utils.FileUtil;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestErrorTest extends RedPacketTesting {

    /**
     * Reduces the converter's JSON to "code message" so each case is one string comparison.
     * optString gives "" for a missing message, which is why some expected strings end in a space.
     */
    private static String convert(VolleyError error) {
        JSONObject json = ErrorConverter.convert(error);
        return json.optString("code") + " " + json.optString("message");
    }

    @Test
    public void volleyErrorsBecomeCodesInOrder() {
        // A 503 response with an empty body. Server and auth errors that carry a response are
        // reported by its HTTP status with an empty message.
        NetworkResponse unavailable = new NetworkResponse(503, new byte[0], null, false);
        assertEquals("-100 服务器太忙或请求超时", convert(new TimeoutError()));
        assertEquals("503 ", convert(new ServerError(unavailable)));
        assertEquals("401 ", convert(new AuthFailureError(new NetworkResponse(401, new byte[0], null, false))));
        // A ServerError without a response has no status to report, so it falls through to -102.
        assertEquals("-102 连接服务器失败", convert(new ServerError()));
        assertEquals("-101 未连接到网络，请稍后重试", convert(new NoConnectionError()));
        // Any other VolleyError becomes the generic -103, whatever its own message.
        assertEquals("-103 好像哪里出了点问题，请稍后再试。", convert(new VolleyError("body")));
    }

    @Test
    public void repliesAreDispatchedByTheirCode() throws Exception {
        final StringBuilder got = new StringBuilder();
        AliUserHelper helper = new AliUserHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String value) {
                got.append("ok ").append(value).append(";");
            }

            @Override
            public void onError(String code, String message) {
                got.append(code).append(" ").append(message).append(";");
            }
        });
        // Code "0000" is success and passes data.Username to onSuccess; every other reply goes to
        // onError.
        helper.dispatchResponse(new JSONObject().put("code", "0000").put("data", new JSONObject().put("Username", "u")));
        // A non-success code is passed on with "fallback message", and so is a reply with no code,
        // which gives an empty code. A null reply gets -103 with a message ending in a full-width
        // exclamation mark, unlike the converter's -103.
        helper.dispatchResponse(new JSONObject().put("code", "3013"));
        helper.dispatchResponse(new JSONObject());
        helper.dispatchResponse(null);
        assertEquals("ok u;3013 fallback message; fallback message;-103 好像哪里出了点问题，请稍后再试！;", got.toString());
    }

    @Test
    public void failuresAreLoggedToAFileThatIsUploadedAndThenDeleted() throws Exception {
        // Clears the static FileUtil instance by reflection, so getInstance builds a new one for
        // this test instead of reusing one from an earlier test.
        Field instance = FileUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Bound to a free port. /text answers 200 with a body that is not JSON, /token answers 401
        // with code -1, and every other path answers 500 with a JSON error body.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/text") ? "not json" : path.equals("/token") ? "{\"code\":\"-1\"}" : "{\"error\":true}").getBytes();
            exchange.sendResponseHeaders(path.equals("/text") ? 200 : path.equals("/token") ? 401 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        final StringBuilder got = new StringBuilder();
        RPValueCallback<String> callback = new RPValueCallback<String>() {
            @Override
            public void onSuccess(String value) {
                got.append("ok;");
            }

            @Override
            public void onError(String code, String message) {
                got.append(code).append(" ").append(message).append(";");
            }
        };
        String base = "http://127.0.0.1:" + broken.getAddress().getPort();
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rp_error.log");
        try {
            AliUserHelper parse = new AliUserHelper();
            parse.setCallback(callback);
            // The 200 reply that is not JSON is reported as -103 and written to the log.
            parse.sendGet(base + "/text");
            waitFor(() -> got.length() > 0);
            login("bob");
            bindAlipay("bob@alipay"); // its request uploads the log, which is deleted once that succeeds
            waitFor(() -> server.logs.size() == 1 && !log.exists());
            AliUserHelper status = new AliUserHelper();
            status.setCallback(callback);
            // The 500 reply reaches onError with the status as code and the raw body as message;
            // this failure is logged into a new file.
            status.sendGet(base + "/fails");
            // Splitting on ";" counts finished callbacks, because each one appends a single entry
            // ending in ";".
            waitFor(() -> got.toString().split(";").length == 2);
            // The 401 reply arrives while this token is stored, and the assertion after the try
            // shows the stored token cleared.
            useToken("expired");
            AliUserHelper token = new AliUserHelper();
            token.setCallback(callback);
            token.sendGet(base + "/token");
            waitFor(() -> got.toString().split(";").length == 3);
        } finally {
            // Stopped in finally so that a failed wait does not leave the port bound.
            broken.stop(0);
        }
        assertEquals("-103 好像哪里出了点问题，请稍后再试。;500 {\"error\":true};401 ;", got.toString());
        assertEquals("", RPPreferenceManager.getInstance().getRPToken());
        // The first upload holds only the /text failure, with type rp.error.be. The path's slash
        // appears escaped as \/ in the logged JSON.
        assertTrue(server.logs.get(0), server.logs.get(0).contains("\"type\":\"rp.error.be\"") && server.logs.get(0).contains("\\/text\""));
        // The /fails entry is still on disk, because no request has uploaded it yet.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("\\/fails\""));

        // A check dated ten minutes ahead uploads the pending file. It holds only /fails, because
        // the /text entry was deleted together with the first file.
        FileUtil.getInstance().checkUpload(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10));
        waitFor(() -> server.logs.size() == 2 && !log.exists());
        assertTrue(server.logs.get(1).contains("\\/fails\"") && !server.logs.get(1).contains("\\/text\""));
        // With no log left on disk, this later check sends nothing and the upload count stays at
        // two.
        FileUtil.getInstance().checkUpload(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(11));
        Thread.sleep(100);
        assertEquals(2, server.logs.size());
    }
}
