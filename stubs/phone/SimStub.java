package phone;

import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the SIM card's contacts (authority icc, path adn): the same columns as the
 * contacts stand-in's data/phones; insert adds a SIM contact.
 */
public class SimStub extends ContactsStub {

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}
}
