/*
 * Keeps a local log of failed requests, one JSON object per line in rp_error.log under the app's
 * files directory. writeObjectToFile appends, checkUpload reads the whole file and hands its text
 * to LogPresenter no more than once per five-minute interval, and deleteFile removes the file. All
 * three are synchronized on the single instance, so an append never interleaves with a read or a
 * delete.
 */
package com.easemob.redpacketsdk.utils;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.ErrorLogBean;
import com.easemob.redpacketsdk.presenter.impl.LogPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * 本地错误日志文件：请求失败时追加一行，之后的请求按间隔上传，上传成功后删除
 */
public class FileUtil {
    private static final String FILE_NAME = "rp_error.log";
    private static final long UPLOAD_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static FileUtil instance;
    /**
     * Millis of the last upload attempt, kept in memory only; it starts at 0, so a first call with
     * a current epoch time passes the interval test.
     */
    private long lastUpload;

    private FileUtil() {
    }

    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    private File file() {
        return new File(RedPacket.getInstance().getContext().getFilesDir(), FILE_NAME);
    }

    public ErrorLogBean createObject(String type, String url, String time, String message, String requestId) {
        ErrorLogBean bean = new ErrorLogBean();
        bean.type = type;
        bean.url = url;
        bean.time = time;
        bean.message = message;
        bean.requestId = requestId;
        return bean;
    }

    public synchronized void writeObjectToFile(ErrorLogBean bean) {
        // Append mode keeps earlier lines; any failure, including building the JSON, is logged and
        // swallowed so the caller sees no exception.
        try (OutputStream out = new FileOutputStream(file(), true)) {
            out.write((bean.toJson().toString() + "\n").getBytes(UTF8));
        } catch (Exception e) {
            RPLogger.log("FileUtil", "write error log failed: " + e);
        }
    }

    /**
     * 距上次上传已过间隔且有日志时上传日志的各行
     */
    public synchronized void checkUpload(long now) {
        File file = file();
        // File.length() is 0 for a missing file too, so nothing is sent before the first write.
        // Example: with lastUpload 1,000,000 a call at 1,200,000 returns, since 200,000 < 300,000.
        if (now - lastUpload < UPLOAD_INTERVAL || file.length() == 0) {
            return;
        }
        // Set before reading, so a failed read or upload still waits a full interval before the
        // next try.
        lastUpload = now;
        try {
            new LogPresenter().uploadLog(new String(Files.readAllBytes(file.toPath()), UTF8));
        } catch (IOException e) {
            RPLogger.log("FileUtil", "read error log failed: " + e);
        }
    }

    /**
     * 上传成功后删除日志
     */
    public synchronized void deleteFile() {
        file().delete();
    }
}
