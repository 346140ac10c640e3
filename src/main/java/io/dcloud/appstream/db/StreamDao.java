/*
 * Keeps one process-wide helper and a reference-counted writable SQLite connection for stream
 * download records keyed by URL. Callers pair each getDatabase with a closeDatabase: the
 * connection opens on the first acquire and closes when the last holder releases it. The record
 * methods use the shared database field, so getDatabase must have run before any of them.
 */
package io.dcloud.appstream.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class StreamDao {
	private final String TAG = "StreamDao";
	private StreamDbHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Created once by getInstance, so only the Context of the first call reaches the helper.
	 */
	private static StreamDao instance;
	/**
	 * Number of getDatabase calls not yet matched by closeDatabase.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	private StreamDao(Context context) {
		if (dbHelper == null) {
			dbHelper = new StreamDbHelper(context);
		}
	}

	public static synchronized StreamDao getInstance(Context context) {
		if (instance == null) {
			instance = new StreamDao(context);
		}
		return instance;
	}

	public synchronized SQLiteDatabase getDatabase() {
		// Only the step from 0 to 1 opens a connection; for example, two acquires leave the count
		// at 2 and both callers share the same connection.
		if (openCount.incrementAndGet() == 1) {
			// Opening new database
			database = dbHelper.getWritableDatabase();

		}

		return database;
	}

	public synchronized void closeDatabase() {
		// With the count at 2, one release leaves 1 and the connection stays open; once it reaches
		// 0, the next acquire reopens it.
		if (openCount.decrementAndGet() == 0) {
			// Closing database
			database.close();
		}
	}

	public boolean insert(StreamRecord record) {
		boolean result = true;

		// When the database is closed nothing is written and true is still returned; false only
		// means that execSQL threw.
		if (database.isOpen()) {

			StringBuilder sb = new StringBuilder(
					"insert into streamDBHelper ( ");
			sb.append("url,complete_size,length) values (");
			sb.append("?");
			sb.append(",?");
			sb.append(",?");
			sb.append(")");
			try {
				database.execSQL(sb.toString(), new Object[] { record.getUrl(),
						record.getCompleteSize(), record.getLength() });
			} catch (Exception e) {
				result = false;
			}
		}

		return result;
	}

	public StreamRecord findByUrl(String url) {
		StreamRecord record = null;

		if (database.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = database.query("streamDBHelper", new String[] { "url",
						"complete_size", "length" }, "url=?",
						new String[] { url }, null, null, null);
				// Each matching row overwrites record, so with duplicate URLs the last row read is
				// returned; with no match the result is null.
				while (cursor.moveToNext()) {
					String resultUrl = cursor.getString(cursor
							.getColumnIndex("url"));
					int completeSize = cursor.getInt(cursor
							.getColumnIndex("complete_size"));
					int length = cursor
							.getInt(cursor.getColumnIndex("length"));

					record = new StreamRecord(resultUrl, completeSize, length);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return record;
	}

	public void updateCompleteSize(String url, int completeSize) {
		if (database.isOpen()) {

			try {
				ContentValues cv = new ContentValues();
				cv.put("complete_size", completeSize);
				database.update("streamDBHelper", cv, " url = ? ",
						new String[] { url });
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void delete(StreamRecord record) {
		if (database.isOpen()) {
			try {
				database.delete("streamDBHelper", "url = ?",
						new String[] { record.getUrl() });

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
