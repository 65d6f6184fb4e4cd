// Stand-in for Android's contacts provider (com.android.contacts): one data table the test fills.
package com.quadera.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;

public final class PhoneBook extends ContentProvider {

	private SQLiteDatabase db;
	private static PhoneBook current;

	public static PhoneBook install() throws Exception {
		current = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		TestSupport.waitFor("App to watch the phone book", () -> !shadowOf(current.getContext().getContentResolver())
				.getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
		return current;
	}

	/** Adds a contact with a name and its phone numbers or e-mail addresses (those with an '@'); answers its lookup key. */
	public static String add(String name, String... details) {
		long id = System.nanoTime() % 1000000;
		String key = "key" + id;
		current.row(id, key, name, StructuredName.CONTENT_ITEM_TYPE, name);
		for (String detail : details) {
			current.row(id, key, name, detail.contains("@") ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE, detail);
		}
		current.getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return key;
	}

	private void row(long id, String key, String name, String mimeType, String value) {
		ContentValues values = new ContentValues();
		values.put(Data.CONTACT_ID, id);
		values.put(Data.LOOKUP_KEY, key);
		values.put(Data.DISPLAY_NAME_PRIMARY, name);
		values.put(Data.MIMETYPE, mimeType);
		values.put(Data.DATA1, value);
		values.put(Data.DATA2, StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) ? name.split(" ")[0] : "2");
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) && name.contains(" ")) {
			values.put(Data.DATA3, name.substring(name.indexOf(' ') + 1));
		}
		db.insert("data", null, values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (contact_id INTEGER, lookup TEXT, display_name TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
		return true;
	}

	private static String[] byLookupKey(Uri uri) {
		return uri.getPathSegments().size() > 2 && "lookup".equals(uri.getPathSegments().get(1))
				? new String[] { uri.getPathSegments().get(2) } : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] key = byLookupKey(uri);
		return key != null ? db.query("data", projection, "lookup=?", key, null, null, null)
				: db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] key = byLookupKey(uri);
		int deleted = db.delete("data", key != null ? "lookup=?" : selection, key != null ? key : selectionArgs);
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return deleted;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("contacts are added with PhoneBook.add");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("contacts are not edited here");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
