/*
 * Builds signed JSON POST requests to the shop service. For the init, resources and upgrade
 * services it stores returned values in shared preferences, caches images on external storage and
 * shows update dialogs. Each body carries a millisecond id, the service name, a client object
 * (appid, ver, cs), the data, and an MD5 over id+service+client+data+key. The key is the stored
 * app key, or INITKEY until an init response has saved one, so init has to be handled before later
 * requests are signed with the issued key and appid. Parsed responses go either to getHttoResult
 * or to a caller's callback.
 */
package com.f321.shop.App;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.f321.shop.Down.MyDownsClass;
import com.f321.shop.MainActivity;
import com.f321.shop.StartActivity;
import com.f321.shop.download.DownLoadUtils;
import com.f321.shop.download.DownloadApk;
import com.hyphenate.EMValueCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppClient {
	/**
	 * Service names are sent in the request body and matched in getHttoResult to choose a handler.
	 */
	public static String app_init = "system.init";
	public static String app_res = "system.data";
	public static String app_upgrade = "system.upgrade";
	public static String app_easemob_userinfos = "easemob.userinfos";
	/**
	 * This signing key is used whenever nothing is stored under sp_key, which is the case before
	 * an init response has been handled.
	 */
	public static String INITKEY = "YOUR_INIT_KEY";
	private SharedPreUtils sp ;
	/**
	 * Holds the package url from the latest upgrade response. The dialog buttons read it later,
	 * when they are clicked.
	 */
	public String downloadPackageurl = "";
	public AppClient(Context context) {
		sp = new SharedPreUtils(context);
	}
	/**
	 * Builds the same signed body as sendHttp(String, JSONObject) but returns the params without
	 * sending them.
	 */
	private RequestParams takeRequestParams(String service,JSONObject data){
		String HttpUrl = Contants.HttpUrl;
		RequestParams params = new RequestParams(HttpUrl);
		// The millisecond timestamp is both the request id and the first part of the signed
		// string, so two requests made in the same millisecond share an id.
		String id = System.currentTimeMillis()+"";
		String key = sp.getString(Contants.sp_key, "");
		if (key.length()==0) key = INITKEY;
		String appid = sp.getString(Contants.sp_appid, "");
		if (appid.length()==0) appid="";
		JSONObject clientJso = new JSONObject();
		try {
			clientJso.put("appid", appid);
			clientJso.put("ver", Contants.ver);
			clientJso.put("cs", Contants.cs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String client = clientJso.toString();
		String md5 ;
		// A null data drops its part from the signed string, for example "123" + "system.init" +
		// "{\"appid\":\"\",...}" + key. put("data", null) below then removes the key, so the body
		// has no data field.
		if (data==null) {
			md5 = MD5.MD5Encode(id+service+client+key);
		}else {
			md5 = MD5.MD5Encode(id+service+client+data.toString()+key);
		}
		
		JSONObject httpMap = new JSONObject();
		try {
			httpMap.put("id", id);
			httpMap.put("md5", md5);
			httpMap.put("service", service);
			httpMap.put("client", clientJso);
			httpMap.put("data",data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(httpMap.toString());
		if (!service.equals(StartActivity.app_res)) {
		}
		Log.i("http", "----------"+HttpUrl);
		return params;
	}
	
	/**
	 * Sends a signed request and passes the parsed "data" map to the callback only when the
	 * service is easemob.userinfos. For any other service, and on errors or unparseable responses,
	 * the callback is never called.
	 */
	public void sendHttp(final String service, JSONObject data,final EMValueCallBack<HashMap> callback){
		RequestParams params = takeRequestParams(service, data);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				Log.i("http", "--sendHttp--EMValueCallBack------"+s);
				try {
					HashMap<String, Object> map = JSONUtil.parseJsonResponse(s);
					if(service.equals(app_easemob_userinfos)){
						//获取环信用户详情
						HashMap<String, Object> datamap = (HashMap<String, Object>) map.get("data");
						System.out.println("sendHttp==.."+datamap);
						callback.onSuccess(datamap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
			}
			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.i("http", "----------"+throwable.toString());
			}
			
			@Override
			public void onCancelled(Callback.CancelledException e) {
			}
		});
		
	}
	/**
	 * Sends a signed request and routes the parsed response to getHttoResult on success. Errors
	 * are only logged.
	 */
	public void sendHttp(final String service, JSONObject data){
		
		String HttpUrl = Contants.HttpUrl;
		RequestParams params = new RequestParams(HttpUrl);
		String id = System.currentTimeMillis()+"";
		
		String key = sp.getString(Contants.sp_key, "");
		
		if (key.length()==0) key = INITKEY;

		String appid = sp.getString(Contants.sp_appid, "");
		if (appid.length()==0) appid="";
		JSONObject clientJso = new JSONObject();
		try {
			clientJso.put("appid", appid);
			clientJso.put("ver", Contants.ver);
			clientJso.put("cs", Contants.cs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String client = clientJso.toString();
		String md5 ;
		if (data==null) {
			md5 = MD5.MD5Encode(id+service+client+key);
		}else {
			md5 = MD5.MD5Encode(id+service+client+data.toString()+key);
		}
		//md5生成方式   id+service+client+data+key
		
		JSONObject httpMap = new JSONObject();
		try {
			httpMap.put("id", id);
			httpMap.put("md5", md5);
			httpMap.put("service", service);
			httpMap.put("client", clientJso);
			httpMap.put("data",data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setAsJsonContent(true);//参数格式为json
		params.setBodyContent(httpMap.toString());//参数值为httpMap的字符串形式
		if (!service.equals(StartActivity.app_res)) {
		}
		Log.i("http", "----------"+HttpUrl);
		x.http().post(params, new Callback.CommonCallback<String>() {			
			@Override
			public void onSuccess(String s) {
				// the response may carry the app key, so only the service is logged
				Log.i("http", "----------"+service);
				try {
					HashMap<String, Object> map = JSONUtil.parseJsonResponse(s);
					getHttoResult(service,map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.i("http", "----------"+throwable.toString());
			}
			
			@Override
			public void onCancelled(Callback.CancelledException e) {
			}
		});
	}
	/**
	 * 
	 * 根据请求方式处理请求结果
	 * 
	 */

	public void getHttoResult(String tag,HashMap<String, Object> s) {
		// The issued appid and appkey are stored here, and from then on they replace INITKEY and
		// the empty appid when every later request is signed.
		if (tag.equals(app_init)) {
			HashMap<String, Object> map =  (HashMap<String, Object>) s.get("data");
			String appid = (String) map.get("appid");
			String appkey = (String) map.get("appkey");
			sp.addOrModify(Contants.sp_appid,appid );
			sp.addOrModify(Contants.sp_key, appkey);
		}else if(tag.equals(app_res)){
			HashMap<String, Object> map =  (HashMap<String, Object>) s.get("data");
			HashMap<String, Object> welcomeImageList = (HashMap<String, Object>) map.get("welcomeImageList");
			String http_welcomeImage = (String) welcomeImageList.get("version");
			String sp_welcomeImage = sp.getString(Contants.sp_welcomeImage, "");
			// Welcome images are re-listed and re-downloaded only when the server's version string
			// differs from the stored one. For example, stored "3" and server "4" downloads every
			// list url and saves the urls as one JSON array.
			if(!sp_welcomeImage.equals(http_welcomeImage)){
				sp.addOrModify(Contants.sp_welcomeImage, http_welcomeImage);
				// 保存欢迎页图片集  并下载到本地
				List<HashMap<String, Object>> list_HTTP = (List<HashMap<String, Object>>) welcomeImageList.get("list");
				
				JSONArray arr = new JSONArray();
				for(int i =0;i<list_HTTP.size();i++){
					arr.put(list_HTTP.get(i).get("url")+"");
					down(list_HTTP.get(i).get("url")+"");
				}
				sp.addOrModify(Contants.sp_welcomeImageZ_list, arr.toString());
			}
			
			// The main-menu background url is saved and downloaded on every resources response,
			// with no version or hash check.
			HashMap<String, Object> mmainMenuBackgroupImage = (HashMap<String, Object>) map.get("mainMenuBackgroupImage");
			String mmainMenuBackgroupImageurl = (String) mmainMenuBackgroupImage.get("url");
			down(mmainMenuBackgroupImageurl);
			sp.addOrModify(Contants.sp_main_image_bottom, mmainMenuBackgroupImageurl);
			//保存欢迎页图片 和 md5
			HashMap<String, Object> startList = (HashMap<String, Object>) map.get("startImage");
			String http_startImage = (String) startList.get("md5");
			String sp_startImage_md5 = sp.getString(Contants.sp_startImage_md5, "");
			String http_startImage_url = (String) startList.get("url");
			// The start image is keyed by its MD5: a changed hash stores the new hash and url and
			// fetches the file.
			if(!sp_startImage_md5.equals(http_startImage)){
				sp.addOrModify(Contants.sp_startImage_md5, http_startImage);
				sp.addOrModify(Contants.sp_startImage, http_startImage_url);
				down(http_startImage_url);
			}
			
			// Each menu entry's icon and selectedIcon are downloaded, and url, icon, selectedIcon
			// and text are stored as strings in one JSON array under sp_main_image. A missing
			// field becomes the text "null" through string concatenation.
			List<HashMap<String, Object>> mainMenu = (List<HashMap<String, Object>>) map.get("mainMenu");
			//多图片同时下载   更新底部图文
			try {
				JSONArray jsonArray = new JSONArray();
				
				for(int i =0;i<mainMenu.size();i++){
					HashMap<String, Object> map_arr = mainMenu.get(i);
					down(map_arr.get("icon")+"");
					down(map_arr.get("selectedIcon")+"");
					JSONObject jsp_bean = new JSONObject();
					jsp_bean.put("url", ""+map_arr.get("url"));
					jsp_bean.put("icon", map_arr.get("icon")+"");
					jsp_bean.put("selectedIcon", map_arr.get("selectedIcon")+"");
					jsp_bean.put("text", map_arr.get("text")+"");
					jsonArray.put(jsp_bean);
				}
				sp.addOrModify(Contants.sp_main_image, jsonArray.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if(tag.equals(app_upgrade)){
			HashMap<String, Object> map =  (HashMap<String, Object>) s.get("data");
			String packageurl = (String) map.get("packageurl");
			String  s1 = (String) map.get("newestver");
			Integer hasnew = (Integer) map.get("hasnew");
			Integer isforce =  (Integer) map.get("isforce");
			String  s2 = (String) map.get("desc");
			downloadPackageurl = packageurl;
			// A forced update takes precedence over hasnew. The dialog cannot be cancelled, and
			// its only button starts the download and then finishes MainActivity. Both dialogs
			// build on MainActivity.instance, so that activity must be live when an upgrade
			// response arrives.
			if(isforce!=null&&isforce==1){
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
				builder.setCancelable(false);
				builder.setMessage("发现新版本，更新后才能使用喔");
				builder.setTitle("更新提示");
				builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//调用下载apk代码
						if(DownLoadUtils.getInstance(MainActivity.instance.getApplicationContext()).canDownload()){
							System.out.println("begin downloadApk......................."+downloadPackageurl);
							try{
								DownloadApk.downloadApk(MainActivity.instance.getApplicationContext(), downloadPackageurl, "商城更新", "shopapp");
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}else{
							System.out.println("cannot  downloadApk.......................");
							DownLoadUtils.getInstance(MainActivity.instance.getApplicationContext()).skipToDownloadManager();
						}
						MainActivity.instance.finish();
					}
				});
				builder.create().show();
			}else if(hasnew!=null&&hasnew==1){
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
				builder.setCancelable(false);
				builder.setMessage("版本有更新啦,欢迎亲们更新哟");
				builder.setTitle("更新提示");
				builder.setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(DownLoadUtils.getInstance(MainActivity.instance.getApplicationContext()).canDownload()){
							//调用下载apk代码
							System.out.println("begin downloadApk.......................");
							DownloadApk.downloadApk(MainActivity.instance.getApplicationContext(), downloadPackageurl, "商城更新", "shopapp");
						}else{
							System.out.println("cannot  downloadApk.......................");
							DownLoadUtils.getInstance(MainActivity.instance.getApplicationContext()).skipToDownloadManager();
						}
						
					}
				});
				builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}
	
	/**
	 * Saves URL to <external storage><SD_path>/<URL.hashCode()>.png. The same url always maps to
	 * the same file, and with auto-resume on and auto-rename off, a repeated call continues that
	 * file. For example, a url whose hashCode is -42 is saved as -42.png.
	 */
	public static void down(final String URL){
		File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+Contants.SD_path);
		// mkdir creates only the last directory, so the external storage root must already exist.
		if (!dirs.exists()) dirs.mkdir();
		File file = new File(dirs, URL.hashCode()+".png");
		
		RequestParams params = new RequestParams(URL);
		
		// 设置断点续传
		params.setAutoResume(true);
		params.setAutoRename(false);
		params.setSaveFilePath(file.getAbsolutePath());
		x.http().get(params, new MyDownsClass(){
			long lastTime = 0;
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				super.onLoading(total, current, isDownloading);
				Log.i("downloadManager",  URL+"   current "+current+"  total"+total);
				
			}

			@Override
			public void onSuccess(File result) {
				super.onSuccess(result);
				Log.i("downloadManager",  "onSuccess");
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.i("downloadManager",  URL+"onError"+ex.toString());
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onFinished() {
				super.onFinished();
				Log.i("downloadManager",  "onFinished"+URL);
			}
			
		});
	}
}
