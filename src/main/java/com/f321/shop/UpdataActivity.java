/*
 * Shows an update prompt whose title, text, package URL and force flag come from intent extras.
 * Cancel closes it; confirm disables the button and calls down. down saves the package as the
 * URL's hashCode plus .apk and mirrors the progress in a custom notification. The notification id
 * is URL.hashCode(), so each update replaces it and cancel removes it. When the reported current
 * size reaches the total, the notification is cleared and the system installer opens on the file.
 */
package com.f321.shop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.f321.shop.App.BaseActivity;
import com.f321.shop.App.Contants;
import com.f321.shop.Down.MyDownsClass;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdataActivity extends BaseActivity {
    TextView titleTV,contentTV,cancelTV,sureTV;
    String titleStr="",contentStr="";
    String URL = "";
    /**
     * Compared with "1" in onKeyDown to decide whether back is ignored.
     */
    String isforce = "";
    NotificationManager notificationManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata);
        titleStr =  getIntent().getStringExtra("title");
        contentStr =  getIntent().getStringExtra("desc");
        URL = getIntent().getStringExtra("packageurl");
        isforce = getIntent().getStringExtra("isforce");
        init();
    }
    public void init(){
        titleTV= (TextView) findViewById(R.id.title);
        contentTV = (TextView) findViewById(R.id.content);
        titleTV.setText(titleStr);
        contentTV.setText(contentStr);
        cancelTV = (TextView) findViewById(R.id.cancel);
        sureTV = (TextView) findViewById(R.id.sure);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button stops a second tap from starting another download of the
                // same file; onError enables it again so the user can retry.
                sureTV.setEnabled(false);
                down();
            }
        });
    }
    @Override
    public void getHttoResult(String tag, HashMap<String, Object> s) {

    }
    NotificationCompat.Builder builder;
    Notification notification;
    RemoteViews rViews;
    public void down(){
        // From here on, onKeyDown ignores back, even when the update was optional.
        isforce = "1";
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this);
        builder.setTicker("正在下载");
        builder.setContentText("正在下载更新");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // 将设置完属性的builder对象转换成notifi对象
        notification = builder.build();
        Intent intentNotifi = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(UpdataActivity.this, 0, intentNotifi, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = pendingIntent;
        rViews = new RemoteViews(this.getPackageName(), R.layout.adview_item_download_progress);
        rViews.setTextViewText(R.id.name, "正在更新");
        rViews.setProgressBar(R.id.progressbar, 100, 0, false);
        notification.contentView = rViews;
        // Posting before the download begins shows the bar at 0%; the same Notification object is
        // posted again with new progress later.
        notificationManager.notify(URL.hashCode(), notification);
        File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Contants.SD_path);
        if(!dirs.exists()){
            dirs.mkdir();
        }
        final File file = new File(dirs,URL.hashCode()+".apk");
        RequestParams params = new RequestParams(URL);
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setSaveFilePath(file.getAbsolutePath());
        Toast.makeText(context,"开始下载...",Toast.LENGTH_LONG).show();
        x.http().get(params, new MyDownsClass(){
            long lastTime = 0 ;
            @Override //下载进度与状态提示
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
                Log.i("downloadManager", "123onLoading"+current+total );
                // Equal current and total count as done: the notification is removed and the
                // package installer is started on the saved file.
                if(total==current){

                    notificationManager.cancel(URL.hashCode());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" +  file.getAbsolutePath()), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    long time  =System.currentTimeMillis();
                    // Progress is redrawn at most every 500 ms; lastTime starts at 0, so the first
                    // call always updates.
                    if((time-lastTime)>500){
                        lastTime = time;
                        // Locale.US keeps a dot as the decimal mark so Float.parseFloat can read
                        // the text; for example, current 1 and total 3 give 33.333…, formatted as
                        // "33.33" and truncated to 33.
                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
                        // 设置精确到小数点后2位
                        numberFormat.setMaximumFractionDigits(2);
                        String result = numberFormat.format((float) current / (float) total * 100);
                        int progress = (int) Float.parseFloat(result);

                        rViews.setProgressBar(R.id.progressbar, 100, progress, false);
                        notificationManager.notify(URL.hashCode(), notification);

                    }

                }
            }
            @Override
            public void onSuccess(File result) {
                super.onSuccess(result);
                Log.i("downloadManager", "onSuccess");

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("downloadManager", "onError"+ ex.toString() );
                super.onError(ex, isOnCallback);
                // isforce stays "1" here, so back remains ignored while the user retries.
                sureTV.setEnabled(true);
                Toast.makeText(context,"下载失败",Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                super.onFinished();
                Log.i("downloadManager", "onFinished");
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When isforce is "1", the back press skips super and goes unhandled, so the screen stays
        // open; every other key takes the default path.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isforce.equals("1")){
                return false;
            }else{
                return  super.onKeyDown(keyCode,event);
            }
        }else {
            return  super.onKeyDown(keyCode,event);
        }
    }
}
