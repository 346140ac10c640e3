/*
 * Holds the service endpoints, the version and cs code sent in every request's client object, the
 * external storage folder for cached images, and the SharedPreferences keys shared across the app.
 */
package com.f321.shop.App;

public class Contants {
	public static String HttpUrl = "https://shop.example/api/clientService.do";
	public static String HttpMainUrl = "https://shop.example/main.do";
	// 运行检查（授权）服务的地址
	public static String checkUrl = "http://203.0.113.10/MyDome/DianPu/checkApp";
	public static String ver = "A-1.1.2";
	public static String cs = "1006";//安卓在后台 是 1006
	
	/**
	 * AppClient.down appends this to the external storage root path to form the image cache
	 * folder.
	 */
	public static String SD_path = "/web_shop_Download";
	
	/****** sharedPre KEY ******/
	public static String sp_appid = "sp_appid";
	public static String sp_key = "sp_key";
	public static String sp_res_version = "sp_res_version";
	public static String sp_startImage = "sp_startImage";
	public static String sp_startImage_md5 = "sp_startImage_md5";
	// 欢迎页图片集 如果版本号更新了 就需要重新读取 并下载到本地
	public static String sp_welcomeImage = "sp_welcomeImage";
	public static String sp_welcomeImageZ_list = "sp_welcomeImageZ_list";
	public static String sp_havedStart = "sp_havedStart";
	
	public static String sp_main_image = "sp_main_image";
	public static String sp_main_image_bottom = "sp_main_image_bottom";
}
