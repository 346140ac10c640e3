/*
 * Backs a list view with a JSON array of objects, one row per element, each row showing the
 * element's "name" as text and a mipmap drawable found by its "icon" string. Inflated rows are
 * reused, and their two child views are kept in a Holder tag so each view's children are looked up
 * only once.
 */
package com.f321.shop.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.f321.shop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_popuAdapter extends BaseAdapter {
	Context context;
	JSONArray list;
	public List_popuAdapter(Context context,JSONArray list) {
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		// The row count follows the array length, so the array passed in must not be null.
		return list.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		View mView = convertView;
		if (mView==null) {
			mHolder = new Holder();
			mView = LayoutInflater.from(context).inflate(R.layout.popu_list_item, null);
			mHolder.img = (ImageView) mView.findViewById(R.id.img);
			mHolder.text = (TextView) mView.findViewById(R.id.tv1);
			mView.setTag(mHolder);
		}
		// The Holder is read back from the tag on both paths, so recycled views must be rows this
		// adapter inflated.
		mHolder = (Holder) mView.getTag();
		try {
			JSONObject jso = list.getJSONObject(position);
			
			mHolder.text.setText(""+jso.get("name"));
			
			// The icon value is a resource name, not a path. getIdentifier returns 0 when no
			// mipmap has that name, and a background resource of 0 leaves the row with no image.
			mHolder.img.setBackgroundResource(context.getResources().getIdentifier(""+jso.get("icon"), "mipmap", context.getPackageName()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mView;
	}
	public class Holder {
		TextView text;
		ImageView img;
	}
}
