package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Its contacts live in an in-memory table; insert on data/phones adds one (display_name,
 * data1 = number, photo_id), and queries answer data/phones, data/phones/filter/KEY (name or
 * number contains KEY), phone_lookup/NUMBER (the projection's columns among display_name, number,
 * _id and lookup, here the contact id as text, of the contact whose number matches, formatting and
 * country prefix aside) and contacts/ID/photo (none: no photos are kept).
 */
public class ContactsStub extends ContentProvider {
	protected SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table phones(_id integer primary key autoincrement, contact_id integer,"
				+ " display_name text, data1 text, photo_id integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
			// as on a phone, numbers that differ only in formatting or a country prefix match
			// and the answer holds the projection's columns in its order
			MatrixCursor found = new MatrixCursor(projection);
			Cursor all = db.rawQuery("select display_name, data1 as number, contact_id as _id,"
					+ " cast(contact_id as text) as lookup from phones", null);
			while (all.moveToNext())
				if (PhoneNumberUtils.compare(all.getString(1), path.get(1))) {
					Object[] row = new Object[projection.length];
					for (int i = 0; i < projection.length; i++)
						row[i] = all.getString(all.getColumnIndexOrThrow(projection[i]));
					found.addRow(row);
				}
			all.close();
			return found;
		}
		if (path.get(path.size() - 1).equals("photo")) {
			return new MatrixCursor(projection); // contacts/ID/photo: no photos are kept
		}
		if (path.size() == 4 && path.get(2).equals("filter")) {
			selection = "display_name like ? or data1 like ?";
			String key = "%" + path.get(3) + "%";
			selectionArgs = new String[] { key, key };
		}
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("phones", null, values);
		ContentValues contact = new ContentValues();
		contact.put("contact_id", id);
		db.update("phones", contact, "_id = ?", new String[] { String.valueOf(id) });
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
