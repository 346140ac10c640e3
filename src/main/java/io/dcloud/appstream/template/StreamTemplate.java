/*
 * Turns a JSON template into a StreamTemplate holding one optional wap2app entry and a list of app
 * entries. fromJson(String) parses the text and hands the object to fromJson(JSONObject), which
 * fills each section in its own try block, so a malformed apps array does not discard the wap2app
 * part. Absent keys leave fields at their defaults, 0 or null, and AppInfo.toString writes the
 * fields back out as JSON.
 */
package io.dcloud.appstream.template;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamTemplate {
	/**
	 * Stays null unless the input has a wap2app_template object.
	 */
	private Wap2AppInfo wapTemplate = null;
	/**
	 * fromJson leaves this null when apps is missing, empty or fails to parse.
	 */
	private ArrayList<AppInfo> apps = null;

	public Wap2AppInfo getWapTemplate(){
		return wapTemplate;
	}
	
	public void setWapTemplate(Wap2AppInfo info){
		wapTemplate = info;
	}
	
	public ArrayList<AppInfo> getApps(){
		return apps;
	}
	
	public void setApps(ArrayList<AppInfo> apps){
		this.apps = apps;
	}
	
	public static class Wap2AppInfo{
		private int ret;
		private String url;
		
		public int getRet(){
			return ret;
		}
		
		public void setRet(int ret){
			this.ret = ret;
		}
		
		public String getUrl(){
			return url;
		}
		
		public void setUrl(String url){
			this.url = url;
		}
	}
	
	public static class AppInfo{
		private String appId;
		private int ret;
		private String desc;
		private String type;
		private String url;
		private int upMode;	
		private String iconUrl;
		private String splashUrl;
		private String siteMap;
		
		public String getAppId(){
			return appId;
		}
		
		public void setAppId(String appId){
			this.appId=appId;
		}
		
		public int getRet(){
			return ret;
		}
		
		public void setRet(int ret){
			this.ret = ret;
		}
		
		public void setDesc(String desc){
			this.desc=desc;
		}
		
		public String getType(){
			return type;
		}
		
		public void setType(String type){
			this.type=type;
		}
		
		public String getUrl(){
			return url;
		}
		
		public void setUrl(String url){
			this.url = url;
		}
		
		public void setUpMode(int upMode){
			this.upMode=upMode;
		}
		
		public void setIconUrl(String iconUrl){
			this.iconUrl=iconUrl;
		}
		
		public void setSplashUrl(String splashUrl){
			this.splashUrl=splashUrl;
		}
		
		public String getSiteMap(){
			return siteMap;
		}
		
		public void setSiteMap(String siteMap){
			this.siteMap = siteMap;
		}
		
		@Override
		public String toString(){
			String result = "";
			try{
				// org.json drops a key whose value is null, so unset string fields are left out of
				// the output.
				JSONObject json = new JSONObject();
				json.put("appid", appId);
				json.put("ret", ret);
				json.put("desc", desc);
				json.put("type", type);
				json.put("url", url);
				json.put("up_mode", upMode);
				json.put("icon_url", iconUrl);
				json.put("splash_url", splashUrl);
				json.put("siteMap", siteMap);
				result = json.toString();
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			return result;
		}
	}	
	
	public static StreamTemplate fromJson(String template){
		// Null or empty text returns null, and so does text that is not a JSON object, because the
		// exception is caught below.
		if(TextUtils.isEmpty(template)){
			return null;
		}
		
		StreamTemplate streamTemplate = null;
		try{
			JSONObject jsonObj = new JSONObject(template);
			streamTemplate = StreamTemplate.fromJson(jsonObj);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return streamTemplate;
	}
	
	public static StreamTemplate fromJson(JSONObject jsonObj){
		if(jsonObj==null){
			return null;
		}
		
		StreamTemplate template = new StreamTemplate();
		
		//解析wap2app_template
		if(jsonObj.has("wap2app_template")){
			// A wap2app_template value that is not an object throws here and leaves wapTemplate
			// null, but the apps section is still parsed.
			try{
				JSONObject subObj = jsonObj.getJSONObject("wap2app_template");
				if(subObj!=null){
					Wap2AppInfo wap2AppInfo = new Wap2AppInfo();					
					if(subObj.has("ret")){
						// A ret value that cannot be read as an int throws, which drops the whole
						// wap2app entry.
						wap2AppInfo.setRet(subObj.getInt("ret"));
					}
					
					if(subObj.has("wap2app_url")){
						wap2AppInfo.setUrl(subObj.getString("wap2app_url"));
					}
					
					template.setWapTemplate(wap2AppInfo);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		//解析apps
		if(jsonObj.has("apps")){
			try{
				JSONArray subArray = jsonObj.getJSONArray("apps");
				// An empty array is skipped, so apps stays null rather than becoming an empty
				// list.
				if(subArray!=null&&subArray.length()>0){
					ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>(subArray.length());
					for(int i=0;i<subArray.length();i++){
						// An element that is not an object throws, which abandons the whole list,
						// including entries already built.
						JSONObject appObj = subArray.getJSONObject(i);
						if(appObj!=null){
							AppInfo info = new AppInfo();
							if(appObj.has("appid")){
								info.setAppId(appObj.getString("appid"));
							}
							
							if(appObj.has("ret")){
								info.setRet(appObj.getInt("ret"));
							}
							
							if(appObj.has("desc")){
								info.setDesc(appObj.getString("desc"));
							}
							
							if(appObj.has("type")){
								info.setType(appObj.getString("type"));
							}
							
							if(appObj.has("url")){
								info.setUrl(appObj.getString("url"));
							}
							
							if(appObj.has("up_mode")){
								info.setUpMode(appObj.getInt("up_mode"));
							}
							
							if(appObj.has("icon_url")){
								info.setIconUrl(appObj.getString("icon_url"));
							}
							
							if(appObj.has("splash_url")){
								info.setSplashUrl(appObj.getString("splash_url"));
							}
							
							if(appObj.has("sitemap")){
								info.setSiteMap(appObj.getString("sitemap"));
							}

							// Entries keep array order; an object with none of the keys still adds
							// an AppInfo with all defaults.
							appInfos.add(info);
						}
					}
					
					//将list设置到streamTemplate
					template.setApps(appInfos);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return template;
	}
}
