package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's SMS store (authority sms), which Robolectric lacks. Messages live in an
 * in-memory table: a query of the store gives every message (thread_id, address, person, body,
 * date, type), content://sms/inbox only the received ones; insert adds a message (received unless
 * its type says otherwise), in the address's thread or a new one; delete of
 * conversations/THREAD_ID removes that thread.
 */
public class SmsStub extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table sms(_id integer primary key autoincrement, thread_id integer,"
				+ " address text, person integer default 0, body text, date integer,"
				+ " type integer default 1, read integer default 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if ("inbox".equals(uri.getLastPathSegment())) {
			selection = "type = 1";
		}
		return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		String address = values.getAsString("address");
		Cursor thread = db.rawQuery("select thread_id from sms where address = ?",
				new String[] { address });
		long threadId;
		if (thread.moveToFirst()) {
			threadId = thread.getLong(0);
		} else {
			Cursor max = db.rawQuery("select ifnull(max(thread_id), 0) + 1 from sms", null);
			max.moveToFirst();
			threadId = max.getLong(0);
			max.close();
		}
		thread.close();
		values.put("thread_id", threadId);
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 2 && path.get(0).equals("conversations")) {
			return db.delete("sms", "thread_id = ?", new String[] { path.get(1) });
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
