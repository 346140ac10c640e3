/*
 * Downloads an APK described by a JSON request and tells the user once it is ready to install.
 * downloadApk proceeds only on one network type. On any other, it saves the request string under
 * wait_apk_data in the pdr bundle data, and the connectivity receiver registered in the
 * constructor replays it when WIFI becomes available. An accepted request is fetched on a new
 * thread into StorageUtils.FILE_ROOT, reusing an existing complete file, and failures save the
 * request again. notifyApkReady then either broadcasts to a running stream app or posts a
 * notification that starts DownloadService.
 */
package io.dcloud.update;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import io.dcloud.RInformation;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.NetworkTypeUtil;
import io.dcloud.common.util.NotificationUtil;
import io.dcloud.streamdownload.DownloadService;
import io.dcloud.streamdownload.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流应用apk更新
 *
 */
public class ApkUpdater {
    /**
     * This is the context from the first getInstance call; later calls ignore their argument. The
     * receiver is registered on it.
     */
    private Context context;
    private static ApkUpdater instance;
    /**
     * Holds the JSON string of the request being handled and is used to drop an identical repeat.
     * Each outcome of a non-empty request resets it to null.
     */
    private String currentDownloadData;
    private BroadcastReceiver connectivityReceiver;


    public static ApkUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ApkUpdater(context);
        }
        return instance;
    }


    private ApkUpdater(Context context) {
        this.context = context;

        // 初始化网络连接监听器
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    //获取联网状态的NetworkInfo对象
                    ConnectivityManager connectivityManager = (ConnectivityManager) ApkUpdater.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        // Only a WIFI connection retries. The saved request goes back through
                        // downloadApk, which checks the network type again before starting a
                        // thread.
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            //WIFI
                            String waitData = PlatformUtil.getBundleData("pdr", "wait_apk_data");
                            if (!TextUtils.isEmpty(waitData)) {
                                downloadApk(waitData);
                            }
                        }
                    }
                }
            }
        };
        currentDownloadData = null;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(connectivityReceiver, filter);
    }


    /**
     * Removes the receiver added in the constructor. A second call makes unregisterReceiver throw,
     * which is caught and printed.
     */
    public void unregister() {
        if (connectivityReceiver != null) {
            try {
                context.unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 下载Apk
     *
     * @param jsonData {url:<String>, title:<String>, message:<String>, notify:<String>}
     */
    public void downloadApk(final String jsonData) {
        // 网络检测，非WIFI时保存待下载数据
        if (NetworkTypeUtil.getNetworkType(context) != 3) {
            // There is one slot for a waiting request, so a later deferred request replaces an
            // earlier one.
            PlatformUtil.setBundleData("pdr", "wait_apk_data", jsonData.toString());
            return;
        } else {
            // The whole JSON string is compared, so the same URL with a different title counts as
            // a new request.
            if (this.currentDownloadData != null && this.currentDownloadData.equals(jsonData)) {
                // 正在下载
                return;
            }
            this.currentDownloadData = jsonData;
        }


        (new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection httpConn = null;
                InputStream input = null;
                OutputStream output = null;
                if (!TextUtils.isEmpty(jsonData)) {
                    try {
                        //记录当前下载
                        currentDownloadData = jsonData;

                        JSONObject dataObject = new JSONObject(jsonData);
                        String apkUrl = dataObject.optString("url");
                        String msg = dataObject.optString("message");
                        String notifyMsg = dataObject.optString("notify");
                        String title = dataObject.optString("title");

                        // The name depends only on the URL's String.hashCode, so a repeated URL
                        // maps to the same file. A negative hash gives a name such as /-1234.apk.
                        String filePath = "/" + apkUrl.hashCode() + ".apk";


                        URL url = new URL(apkUrl);
                        httpConn = (HttpURLConnection) url.openConnection();
                        final long contentLength = httpConn.getContentLength();

                        // getContentLength returns -1 when the length is unknown. Both that case
                        // and an empty body put the request back into wait_apk_data for the next
                        // WIFI event.
                        if (contentLength < 1) {
                            currentDownloadData = null;
                            PlatformUtil.setBundleData("pdr", "wait_apk_data", jsonData);
                            return;
                        }
                        File file = new File(StorageUtils.FILE_ROOT + filePath);
                        input = httpConn.getInputStream();

                        // 已有完整文件时直接通知，不完整时重新下载
                        if (file.exists() && file.length() < contentLength) {
                            file.delete();
                        } else if (file.exists() && file.length() == contentLength) {
                            notifyApkReady(file.getPath(), msg, notifyMsg, title);
                            PlatformUtil.setBundleData("pdr", "wait_apk_data", "");
                            currentDownloadData = null;
                            return;
                        }


                        file.createNewFile();
                        output = new FileOutputStream(file);

                        byte[] buffer = new byte[ 4096];
                        int byteLength;
                        // Copies in 4096-byte chunks until read returns -1.
                        while ((byteLength = input.read(buffer)) != -1) {
                            output.write(buffer, 0, byteLength);
                        }
                        output.flush();

                        notifyApkReady(file.getPath(), msg, notifyMsg, title);
                        PlatformUtil.setBundleData("pdr", "wait_apk_data", "");
                        currentDownloadData = null;


                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception re-queues the request. A partial file left behind is
                        // shorter than contentLength, so the next attempt deletes it first.
                        PlatformUtil.setBundleData("pdr", "wait_apk_data", jsonData);
                        currentDownloadData = null;
                    } finally {
                        try {
                            if (output != null) {
                                output.close();
                            }
                            if (httpConn != null) {
                                httpConn.disconnect();
                            }
                            if (input != null) {
                                input.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        })).start();
    }


    /**
     * Does nothing when the installed version is at least the APK's. While a stream app runs it
     * broadcasts, and only if msg is non-empty; otherwise it posts a notification.
     */
    private void notifyApkReady(String apkPath, String msg, String notifyMsg, String title) {
        // 版本检查
        if (isInstalledVersionCurrent(context, apkPath)) {
            return;
        }
        //正在运行流应用时发送广播
        if (BaseInfo.isStreamAppRuning) {
            Intent broadIntent = new Intent("apk_download_end");

            if (!TextUtils.isEmpty(msg)) {
                broadIntent.putExtra("apkPath", apkPath);
                broadIntent.putExtra("msg", msg);

                context.sendBroadcast(broadIntent);
            }

        } else {
            final String ACTION_INSTALL_APK = "install_apk";
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("apkPath", apkPath);
                dataObject.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same path and message are saved under install_apk in bundle data, alongside the
            // extras on the service intent.
            PlatformUtil.setBundleData("pdr", ACTION_INSTALL_APK, dataObject.toString());

            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction(ACTION_INSTALL_APK);
            intent.setData(Uri.fromFile(new File(apkPath)));
            intent.putExtra("msg", msg);
            // Tapping the notification starts DownloadService with action install_apk and the APK
            // file URI as data.
            PendingIntent contentIntent = PendingIntent.getService(context, 0, intent, 0);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), RInformation.DRAWABLE_ICON);

            // The id is apkPath.hashCode, so a later notice for the same file replaces the earlier
            // one. An empty title falls back to 流应用, and an empty notify text falls back to msg.
            NotificationUtil.createCustomNotification(context, "", bitmap, TextUtils.isEmpty(title) ? "流应用" : title, TextUtils.isEmpty(notifyMsg) ? msg : notifyMsg, apkPath.hashCode(), contentIntent);
        }
    }

    /**
     * 判断是否已安装最新版本
     *
     * @param context  Context
     * @param filePath filepath
     * @return boolean
     */
    private boolean isInstalledVersionCurrent(Context context, String filePath) {
        boolean isCurrent = false;
        if (!new java.io.File(filePath).exists()) {
            return isCurrent;
        }
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                // An unreadable archive gives null and thus false. A package that is not installed
                // makes getPackageInfo throw, which is caught, leaving false. For example, archive
                // versionCode 5 with installed 5 gives true and no notice, while installed 4 gives
                // false.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                String packageName = "";
                int versionCode = 0;
                if (packageInfo != null) {
                    packageName = packageInfo.packageName;
                    versionCode = packageInfo.versionCode;
                    packageInfo = pm.getPackageInfo(packageName, 0);
                    if (packageInfo != null && packageInfo.versionCode >= versionCode) {
                        isCurrent = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCurrent;
    }


}
