/*
 * Stores the SDK's settings as key/value pairs in the private SharedPreferences file
 * "rp_preference", looked up through the RedPacket context on every call rather than cached.
 * String getters share get(), so any absent key reads as "", and writes go through apply(), which
 * updates the in-memory values at once and saves to disk in the background. The singleton holds no
 * values itself; every accessor reads or writes the preferences directly.
 */
package com.easemob.redpacketsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.redpacketsdk.RedPacket;

import java.util.UUID;

/**
 * 红包SDK的持久设置：Token、设备号、服务器下发的设置与绑定的支付宝账户
 */
public class RPPreferenceManager {
    private static final String PREFERENCE_NAME = "rp_preference";
    private static RPPreferenceManager instance;

    private RPPreferenceManager() {
    }

    public static synchronized RPPreferenceManager getInstance() {
        if (instance == null) {
            instance = new RPPreferenceManager();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return RedPacket.getInstance().getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences treats a null value in putString as removing the key, so setting null
     * later reads back as "".
     */
    private void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    private String get(String key) {
        // Missing keys default to "", which getDeviceId tests with isEmpty().
        return preferences().getString(key, "");
    }

    /**
     * 首次读取时生成并保存
     */
    public synchronized String getDeviceId() {
        // synchronized so two threads finding no id cannot each generate and store a different
        // UUID through this instance.
        String deviceId = get("device_id");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            // The random UUID string is stored once and returned on every later call for as long
            // as the preference file keeps it.
            put("device_id", deviceId);
        }
        return deviceId;
    }

    public String getRPToken() {
        return get("rp_token");
    }

    public void setRPToken(String token) {
        put("rp_token", token);
    }

    public void setTokenExpiresTime(long time) {
        // put() only writes strings, so long, boolean and int settings call the editor directly.
        preferences().edit().putLong("token_expires_time", time).apply();
    }

    public void setSettingExpiresTime(long time) {
        preferences().edit().putLong("setting_expires_time", time).apply();
    }

    public String getGreetings() {
        return get("greetings");
    }

    public void setGreetings(String greetings) {
        put("greetings", greetings);
    }

    public void setRandomGreeting(String greetings) {
        put("random_greeting", greetings);
    }

    public String getOpenUrl() {
        return get("open_url");
    }

    public void setOpenUrl(String url) {
        put("open_url", url);
    }

    public String getBgUrl() {
        return get("bg_url");
    }

    public void setBgUrl(String url) {
        put("bg_url", url);
    }

    public String getLimit() {
        return get("limit");
    }

    public void setLimit(String limit) {
        put("limit", limit);
    }

    public String getMinLimit() {
        return get("min_limit");
    }

    public void setMinLimit(String limit) {
        put("min_limit", limit);
    }

    public void setSHA256(boolean isSHA256) {
        preferences().edit().putBoolean("sha256", isSHA256).apply();
    }

    public void setOwnerName(String ownerName) {
        put("owner_name", ownerName);
    }

    public void setMinWithdrawMoney(String money) {
        put("min_withdraw_money", money);
    }

    public void setMaxWithdrawMoney(String money) {
        put("max_withdraw_money", money);
    }

    public void setJDMaxChargeMoney(String money) {
        put("jd_max_charge_money", money);
    }

    public void setMinTransferMoney(String money) {
        put("min_transfer_money", money);
    }

    public void setMaxTransferMoney(String money) {
        put("max_transfer_money", money);
    }

    public void setInsuranceDes(String des) {
        put("insurance_des", des);
    }

    public int getMaxPacketCount() {
        // Defaults to 0 when no count has been stored.
        return preferences().getInt("max_packet_count", 0);
    }

    public void setMaxPacketCount(int count) {
        preferences().edit().putInt("max_packet_count", count).apply();
    }

    public String getAliAccount() {
        // Returns "" when no Alipay account has been saved.
        return get("ali_account");
    }

    public void setAliAccount(String account) {
        put("ali_account", account);
    }
}
