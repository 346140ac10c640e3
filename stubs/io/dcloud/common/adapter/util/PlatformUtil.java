// Stand-in for a class of the web-app runtime that hosts this code (io.dcloud), which no registry
// serves; a host program, not rebuilt: only the members that this project calls.
package io.dcloud.common.adapter.util;

import android.app.Application;
import android.content.Context;

/** Bundle data: key/value pairs kept in the running application's SharedPreferences, one file each. */
public class PlatformUtil {
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getBundleData(String file, String key) {
        return application().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setBundleData(String file, String key, String value) {
        application().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
