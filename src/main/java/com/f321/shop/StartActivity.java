/*
 * Runs the launch screen: it registers the device on first run, and on later runs it refreshes the
 * remote startup assets and routes to the welcome pages or the main screen. With no stored key,
 * app_init posts device details under the system.init tag, and getHttoResult saves the returned
 * appid and key before opening MainActivity. Later launches post system.data and start a timed
 * jump right away, without waiting for that reply. The reply caches welcome, background, start and
 * menu image data in sp and passes each URL to down, which saves it as the URL's hashCode plus
 * .png.
 */
package com.f321.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.f321.shop.App.BaseActivity;
import com.f321.shop.App.Contants;
import com.f321.shop.App.ShopApp;
import com.f321.shop.Down.MyDownsClass;

import io.dcloud.EntryProxy;
import io.dcloud.WebviewModeListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StartActivity extends BaseActivity {
    ImageView img;
    long startTiem=0;
    Handler handler=new Handler();
    public static StartActivity instance;

    /**
     * Both request names also serve as the tag that getHttoResult receives, so the reply branch is
     * chosen by comparing against them.
     */
    public String app_init = "system.init";//初始化接渴求；
    public static String app_res= "system.data";//获取首图，欢迎图信息，获取底部主菜单。

    EntryProxy mEntryProxy;
    WebviewModeListener wm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        img = (ImageView) findViewById(R.id.img);
        instance = this;

        String sp_startImage = sp.getString(Contants.sp_startImage,"");
        String sp_main_image_bottom = sp.getString(Contants.sp_main_image_bottom,"");


        startTiem = System.currentTimeMillis();
        System.out.println("startActivity 00001...");

        app_init();
        System.out.println("startActivity 00002...");
        // This is the menu JSON saved by an earlier system.data reply; the default "[]" gives an
        // empty array on a first launch, so nothing downloads until a reply has been cached.
        String sp_main_image = sp.getString(Contants.sp_main_image,"[]");
        try {
            JSONArray arr = new JSONArray(sp_main_image);
            for(int i=0;i<arr.length();i++){
                JSONObject jso = (JSONObject) arr.get(i);
                down(jso.get("icon")+"");
                down(jso.get("selectedIcon")+"");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    public void app_init(){
        // An empty stored key marks an unregistered device, because the key is written only when
        // the system.init reply is handled.
        String key  = sp.getString(Contants.sp_key,"");
        if(key.length()==0){
            JSONObject data = new JSONObject();
            try {
                data.put("imei",ShopApp.getImei(context));
                data.put("imsi",ShopApp.getImsi(context));
                data.put("sys","1");
                data.put("sysver",ShopApp.getSystemVersion());
                data.put("mm",ShopApp.getDeviceBrand());
                data.put("ss", ShopApp.getPhoneSize(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // No timer starts here; MainActivity opens only from getHttoResult once the
            // system.init reply arrives.
            sendHttp(app_init,data);
        }else{
            // isgowelcome runs right after the request is sent, so it reads the values already
            // cached in sp at that moment.
            postRES();
            // The welcome pages open after 1.5 s, otherwise MainActivity after 2 s; finish()
            // removes this screen so back does not return to it.
            if(isgowelcome()){
                //进入欢迎页面
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent in = new Intent();
                        in.setClass(context,WelcomeActivity.class);
                        startActivity(in);
                        finish();
                    }
                },1500);
            }else{
                System.out.println("postRES no.....................................");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        System.out.println("back run main activity...");
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    }
                },2000);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                },3000);


            }






        }
    }
    /**
     * 判断是否进入欢迎页面
     *
     */
    public boolean isgowelcome(){
        // Returns true on the very first launch and records sp_havedStart. Later it returns true
        // only when the cached welcome list is non-empty and every image file already exists; each
        // missing file starts a download and makes the result false. An empty list also gives
        // false. WelcomeActivity empties the list on exit, and the system.data handler rewrites it
        // only when the version changes, so the pages appear once per new version.
        boolean ready = true;
        String sp_welcomeImageZ_list = sp.getString(Contants.sp_welcomeImageZ_list,"");
        String sp_havedStart = sp.getString(Contants.sp_havedStart,"");
        if(sp_havedStart.length()==0){
            //第一次打开app，记录已启动
            sp.addOrModify(Contants.sp_havedStart,"true");
            ready = true;
        }else{
            if(sp_welcomeImageZ_list.length()>0){
                System.out.println("sp_welcomeImageZ_list:"+sp_welcomeImageZ_list);
                try {
                    JSONArray arr = new JSONArray(sp_welcomeImageZ_list);
                    for(int i=0;i<arr.length();i++){
                        String url = (String)arr.get(i);

                        File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Contants.SD_path);
                        // This name must match the one down() gives the file, or the image would
                        // never count as present.
                        File file = new File(dirs, url.hashCode() + ".png");
                        if(!file.exists()){
                            ready = false;
                            down(url);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                ready = false;
            }
        }
        return ready;
    }

    /**
     *请求欢迎图片
     */
    public void postRES(){
        sendHttp(app_res,null);
    }
    @Override
    public void getHttoResult(String tag,HashMap<String,Object> s){
        // Storing the key sends the next launch past registration to the system.data path in
        // app_init.
        if(tag.equals(app_init)){
            HashMap<String,Object> map = (HashMap<String, Object>) s.get("data");
            String appid = (String) map.get("appid");
            String appkey = (String) map.get("appkey");
            sp.addOrModify(Contants.sp_appid,appid);
            sp.addOrModify(Contants.sp_key,appkey);
            Intent in = new Intent();
            in.setClass(context,MainActivity.class);
            startActivity(in);
            finish();
        } else if(tag.equals(app_res)){
            //欢迎页面
            HashMap<String,Object> map = (HashMap<String, Object>) s.get("data");
            HashMap<String,Object> welcomeImageList = (HashMap<String, Object>) map.get("welcomeImageList");
            String http_welcomeImage = (String) welcomeImageList.get("version");
            String sp_welcomeImage = sp.getString(Contants.sp_welcomeImage,"");//上次更新的版本
            // The list and its downloads are refreshed only when the server version string differs
            // from the stored one; for example, stored "3" and server "3" leave the list untouched
            // even after WelcomeActivity has cleared it.
            if(!sp_welcomeImage.equals(http_welcomeImage)){
                //如果本地存储的和远程不同，则更新图片
                sp.addOrModify(Contants.sp_welcomeImage,http_welcomeImage);
                //更新这个版本
                List<HashMap<String,Object>> list_HTTP = (List<HashMap<String, Object>>) welcomeImageList.get("list");
                JSONArray arr = new JSONArray();
                for(int i=0;i<list_HTTP.size();i++){
                    arr.put(list_HTTP.get(i).get("url")+"");
                    down(list_HTTP.get(i).get("url")+"");
                }
                sp.addOrModify(Contants.sp_welcomeImageZ_list,arr.toString());
            }



            //底部背景图片
            HashMap<String,Object> mmainMenuBackgroupImage = (HashMap<String, Object>) map.get("mainMenuBackgroupImage");
            String mmainMenuBackgroupImageurl = (String)mmainMenuBackgroupImage.get("url");
            // The bottom background is downloaded and stored on every reply, with no version
            // check.
            down(mmainMenuBackgroupImageurl);
            sp.addOrModify(Contants.sp_main_image_bottom,mmainMenuBackgroupImageurl);

            //首图
            HashMap<String,Object> startList = (HashMap<String, Object>) map.get("startImage");
            String http_startImage = (String) startList.get("md5");
            String sp_startImage_md5 = sp.getString(Contants.sp_startImage_md5,"");
            String http_startImage_url = (String)startList.get("url");
            // The start image is stored and downloaded only when the server's md5 value differs
            // from the one last saved.
            if(sp_startImage_md5.equals(http_startImage)){
            }else{
                sp.addOrModify(Contants.sp_startImage_md5,http_startImage);
                sp.addOrModify(Contants.sp_startImage,http_startImage_url);
                down(http_startImage_url);
            }

            //菜单
            List<HashMap<String,Object>> mainMenu = (List<HashMap<String, Object>>) map.get("mainMenu");
            try {

                // The menu is rebuilt in full on each reply, and onCreate reads it on the next
                // launch to pre-download the icons; appending "" stores a null value as the text
                // "null".
                JSONArray jsonArray = new JSONArray();
                for(int i=0;i<mainMenu.size();i++){
                    HashMap<String,Object> map_arr = mainMenu.get(i);
                    down(map_arr.get("icon")+"");
                    down(map_arr.get("selectedIcon")+"");
                    JSONObject jsp_bean = new JSONObject();
                    jsp_bean.put("url",map_arr.get("url")+"");
                    jsp_bean.put("icon",map_arr.get("icon")+"");
                    jsp_bean.put("selectedIcon",map_arr.get("selectedIcon")+"");
                    jsp_bean.put("text",map_arr.get("text")+"");
                    jsonArray.put(jsp_bean);
                }
                sp.addOrModify(Contants.sp_main_image,jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void down(String URL){
        File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Contants.SD_path);
        if (!dirs.exists()) {
            dirs.mkdir();
        }
        // Naming by URL.hashCode() maps the same URL to the same file on every launch, which is
        // how isgowelcome finds it.
        final File file=new File(dirs, URL.hashCode() + ".png");
        RequestParams params = new RequestParams(URL);
        // Auto-resume lets a partial file continue, and turning off auto-rename keeps the exact
        // path so the hash-based lookups still match.
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setSaveFilePath(file.getAbsolutePath());
        // These overrides only log, so a failed download shows up only later, when isgowelcome
        // finds the file missing.
        x.http().get(params, new MyDownsClass(){
            long lastTime = 0 ;
            @Override //下载进度与状态提示
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
                Log.i("downloadManager", URL+"   current "+current+"  total"+total );
            }
            @Override
            public void onSuccess(File result) {
                super.onSuccess(result);
                Log.i("downloadManager", "onSuccess");

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("downloadManager", URL+"onError"+ ex.toString() );
                super.onError(ex, isOnCallback);
            }
            @Override
            public void onFinished() {
                super.onFinished();
                Log.i("downloadManager", "onFinished"+URL);
            }
        });
    }
}
