// Stand-in for the phone's contacts (the device's contacts provider, authority ContactsContract.AUTHORITY):
// an in-memory SQLite store serving Contacts.CONTENT_URI (_id, display_name, has_phone_number, lookup) and
// Phone.CONTENT_URI (_id, contact_id, display_name, data1 = number, data2 = type, data3 = label). Rows come from
// insert: a contact ("display_name") on Contacts.CONTENT_URI, its numbers ("contact_id", "data1") on Phone.CONTENT_URI.
package contactsstub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsStub extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER, data3 TEXT)");
		db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, CAST(_id AS TEXT) AS lookup,"
				+ " EXISTS (SELECT 1 FROM phone WHERE contact_id = contact._id) AS has_phone_number FROM contact");
		db.execSQL("CREATE VIEW phones AS SELECT p._id, contact_id, display_name, data1, data2, data3 FROM phone p"
				+ " JOIN contact c ON c._id = contact_id");
		return true;
	}

	private static boolean phones(Uri uri) {
		return uri.equals(Phone.CONTENT_URI);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return db.query(phones(uri) ? "phones" : "contacts", projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(phones(uri) ? "phone" : "contact", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
