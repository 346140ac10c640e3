/*
 * Builds the header map for red packet requests from values held by RPPreferenceManager. It also
 * fills a TokenData by calling getDataMap on an ECDevice instance created through reflection, then
 * parsing the returned text as JSON. Callers share one lazily created instance from getInstance.
 * Each getRequestHeader call makes a new map with a new request-id and logs it without the token.
 */
package com.easemob.redpacketsdk.utils;

import com.easemob.redpacketsdk.bean.TokenData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class RequestUtil {
    /**
     * Created on the first getInstance call. The outer check skips the lock once the instance is
     * set, and the inner recheck stops a thread that waited on the lock from creating a second
     * instance.
     */
    private static RequestUtil instance = null;

    private RequestUtil() {
    }

    private String getDeviceId() {
        return RPPreferenceManager.getInstance().getDeviceId();
    }

    private String getRpToken() {
        return RPPreferenceManager.getInstance().getRPToken();
    }

    public static RequestUtil getInstance() {
        if (instance == null) {
            synchronized (RequestUtil.class) {
                if (instance == null) {
                    instance = new RequestUtil();
                }
            }
        }
        return instance;
    }

    public HashMap<String, String> getRequestHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("x-auth-token", getRpToken());
        header.put("device-id", getDeviceId());
        header.put("version", "android_rp_ali_1.1.2");
        // Math.random() is in [0,1), so rand falls in 1000..9999 and always has four digits; with
        // millis 123456 and rand 4821, the id is the text 1234564821.
        int rand = (int) (Math.random() * 9000 + 1000);
        header.put("request-id", String.valueOf(System.currentTimeMillis()) + rand);
        // the auth token is kept out of the log
        HashMap<String, String> loggedHeader = new HashMap<>(header);
        loggedHeader.remove("x-auth-token");
        RPLogger.log("header_info", loggedHeader.toString());
        return header;
    }

    public String getRequestId() {
        // Builds a whole new header, so the id returned is freshly made and logged, not the one in
        // any header obtained earlier.
        return getRequestHeader().get("request-id");
    }


    public TokenData getTokenData() {
        RPLogger.log("RedPacket", "Get TokenData From YTX Start!");
        TokenData tokenData = new TokenData();
        try {
            Class ecDeviceClass = Class.forName("com.yuntongxun.ecsdk.ECDevice");
            // The no-argument constructor may be non-public, so it is opened with setAccessible
            // before newInstance. Any failure from here to the parsing below lands in the catch.
            Constructor ecDeviceClassDeclaredConstructor = ecDeviceClass.getDeclaredConstructor();
            ecDeviceClassDeclaredConstructor.setAccessible(true);
            Object ecDeviceObject = ecDeviceClassDeclaredConstructor.newInstance();

            Method getDataMapMethod = ecDeviceClass.getDeclaredMethod("getDataMap");
            getDataMapMethod.setAccessible(true);
            Object obj = getDataMapMethod.invoke(ecDeviceObject);
            // A null result from getDataMap throws here, and text that is not a JSON object throws
            // in the JSONObject constructor; optString gives an empty string for a missing key.
            String tokenString = obj.toString();
            JSONObject jsonObject = new JSONObject(tokenString);
            tokenData.timestamp = jsonObject.optString("timestamp");
            tokenData.imToken = jsonObject.optString("imToken");
            tokenData.userName = jsonObject.optString("userName");
            tokenData.appId = jsonObject.optString("appId");
            // Set only after parsing succeeds, so a TokenData returned from the catch path never
            // gets this value from this method.
            tokenData.authMethod = "AUTH_METHOD_YTX";
            RPLogger.log("RedPacket", "TokenData Params :" + tokenData.toString());
        } catch (Exception e) {
            e.printStackTrace();
            RPLogger.log("RedPacket", "Get TokenData From YTX Exception :" + e.getMessage());
        }
        return tokenData;
    }


}
