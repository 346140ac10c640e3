/*
 * Serves as the base for the app's activities. It registers each instance with ShopApp on create,
 * removes it on destroy, and reports resume and pause to the analytics agent. It also offers a
 * signed JSON POST that shows a blocking progress dialog while the request runs. Subclasses
 * implement getHttoResult, which receives each successfully parsed response together with its
 * service name.
 */
package com.f321.shop.App;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

import com.f321.shop.R;
import com.f321.shop.StartActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseActivity extends FragmentActivity {
	public Context context ;
	public SharedPreUtils sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ShopApp.addActivity(this);
		context = this;
		sp = new SharedPreUtils(context);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any open wait dialog is dismissed before the activity is unregistered from ShopApp.
		waitClose();
		ShopApp.deleteActivity(this);
	}
	/**
	 * Receives the service name and the parsed response map after each successful sendHttp, and
	 * not after errors.
	 */
	public abstract void getHttoResult(String tag,HashMap<String, Object> s);
	
	/**
	 * 网络访问的方法
	 * @param service 请求方式
	 * @param data 数据内容
	 */
	public void sendHttp(final String service, JSONObject data){
		
		String HttpUrl = Contants.HttpUrl;
		RequestParams params = new RequestParams(HttpUrl);
		String id = System.currentTimeMillis()+"";
		
		String key = sp.getString(Contants.sp_key, "");
		
		// This uses the same signing scheme as AppClient: the stored key, or the init key literal
		// until a key has been stored.
		if (key.length()==0) key = "YOUR_INIT_KEY";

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
		// Requests whose service equals StartActivity.app_res run without the wait dialog. Every
		// other service shows it until onFinished.
		if (!service.equals(StartActivity.app_res)) {
			showWait();
		}
		Log.i("http", "----------"+HttpUrl);
		x.http().post(params, new Callback.CommonCallback<String>() {			
			@Override
			public void onSuccess(String s) {
				Log.i("http", "----------"+s);
				try {
					HashMap<String, Object> map = JSONUtil.parseJsonResponse(s);
					getHttoResult(service,map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
				// onFinished follows success, error and cancel alike, so the dialog closes
				// whatever the outcome.
				waitClose();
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
	 * Each activity has one dialog, created lazily on the first showWait and reused by later
	 * requests.
	 */
	Dialog dialog ;
	/**
	 * 网络传输显示
	 */
	public void showWait(){
		if (dialog==null) {
			dialog = new Dialog(context,R.style.adview_dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			ProgressBar bar = new ProgressBar(context);
			android.content.DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
					  // Consumes the first back-key event so back cannot close the dialog while a
					  // request runs. Repeated events return false.
					  if (keyCode == KeyEvent.KEYCODE_BACK             
				                  && event.getRepeatCount() == 0) 
				            return true;
				       else
				         return false;
				}
			};
			dialog.setOnKeyListener(keylistener);
			dialog.setContentView(bar);
		}
		try {
			// show() can throw if the activity's window is already gone. That is caught and
			// logged.
			if(!dialog.isShowing()) dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络请求完毕关闭进度条
	 */
	public void waitClose(){
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
