/*
 * Opens or creates the local SQLite file for stream download progress, with one table of url,
 * completed size and total length.
 */
package io.dcloud.appstream.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 流应用下载进度数据库
 */
public class StreamDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "stream_download.db";
	private static final int VERSION = 1;

	public StreamDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns match StreamRecord's fields. The table has no key, so nothing stops two rows
		// for one url.
		db.execSQL("create table streamDBHelper (url text, complete_size integer, length integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
