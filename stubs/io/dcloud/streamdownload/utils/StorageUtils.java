// Stand-in for a class of the web-app runtime that hosts this code (io.dcloud), which no registry
// serves; a host program, not rebuilt: only the members that this project calls.
package io.dcloud.streamdownload.utils;

import android.content.Context;

import java.io.File;

/** Where the runtime keeps its files: FILE_ROOT, which the runtime may set, and each app's folder under it. */
public class StorageUtils {
    public static String FILE_ROOT = new File(System.getProperty("java.io.tmpdir"), "streamapps").getPath();

    static {
        new File(FILE_ROOT).mkdirs();
    }

    public static String getAppIconPath(Context context, String appid) {
        return FILE_ROOT + "/apps/" + appid + "/icon.png";
    }
}
