/*
 * Holds one process-wide stream-app appid in a lazily created holder-class singleton and compares
 * other appid strings against it.
 */
package io.dcloud.appstream.identity;

import android.text.TextUtils;

/**
 * 流应用 appid 存储
 */
public class AppIdStore {

    String appId;

    private AppIdStore() {
    }

    private static class SingletonHolder {
        public static final AppIdStore instance = new AppIdStore();
    }

    public static AppIdStore getInstance() {
        return SingletonHolder.instance;
    }

    public void setAppId(String newAppId) {
        this.appId = newAppId;
    }


    /**
     * 判断传入的appid字符串 与流应用的appid字符串是否匹配
     */
    public boolean matchesAppId(String appid) {
        // Null or empty input gives false; otherwise case is ignored, and the result is false
        // while no appid has been set.
        return TextUtils.isEmpty(appid) ? false : appid.equalsIgnoreCase(this.appId);
    }

}
