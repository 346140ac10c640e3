/*
 * Wraps string reads, writes and removals on a named SharedPreferences file in private mode. The
 * one-key overloads use the file named by TAG, and each write commits synchronously and returns
 * whether it succeeded.
 */
package com.f321.shop.App;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class SharedPreUtils {
	private static final String TAG = "shop_web";
	private Context context;
	public SharedPreUtils(Context context){
		this.context = context;
	}
	
	public String getString(String key , String defValue){
		return getString(TAG, key, defValue);
	}
	public String getString(String fileName,String key , String defValue){
		SharedPreferences prefs = this
				.context
				.getSharedPreferences(
						fileName,
						Context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
	}
	
	public boolean addOrModify(String key,String value){
		return addOrModify(TAG, key, value);
	}
	public boolean addOrModify(String fileName,String key,String value){
		SharedPreferences prefs = this
				.context
				.getSharedPreferences(
						fileName,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor et = prefs.edit();
		et.putString(key, value);
		// commit blocks until the change is written and returns false if the write fails.
		return et.commit();
	}
	public boolean deleteItem(String key){
		return deleteItem(TAG, key);
	}
	public boolean deleteItem(String fileName,String key){
		boolean flag = false;
		SharedPreferences prefs = this
				.context
				.getSharedPreferences(
						fileName,
						Context.MODE_PRIVATE);
		// A missing key returns false without opening an editor.
		if (prefs.contains(key)) {
			SharedPreferences.Editor et = prefs.edit();
			et.remove(key);
			flag = et.commit();
		}
		return flag;
	}
	public boolean deleteAll(String fileName){
		SharedPreferences prefs = this
				.context
				.getSharedPreferences(
						fileName,
						Context.MODE_PRIVATE);
		// The cached preferences are cleared first so the in-memory copy is emptied too. The
		// return value then reports only whether the XML file existed and was deleted.
		prefs.edit().clear().commit();
		// This path is the default shared_prefs location under the app's data directory, with the
		// file name plus ".xml".
		File folder = new File(this.context.getApplicationInfo().dataDir + "/shared_prefs", fileName + ".xml");
		if (folder.exists()) {
			return folder.delete();
		}else {
			return false;
		}
	}
}
