/*
 * A content provider that answers contact queries from the static contacts list, each entry a name
 * and a number. A query on the contacts path lists every entry, with its list index as _ID. A
 * query on the phones path then takes that index as its first selection argument and returns the
 * entry's number. Nothing written to the provider is kept.
 */
package com.selveno.call_a_com;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** The device's contacts app: the contacts a test puts on the phone (name and number). */
public class DeviceContacts extends ContentProvider {
    /**
     * Each entry is {name, number}, and its position is the _ID handed out, so entries must keep
     * their order between the two queries. The list is static, so it is shared by every instance
     * and keeps its contents until a test changes it.
     */
    public static final List<String[]> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded. There is nothing to set up, because all
        // the data is in the static list.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the Uri's path chooses the answer; projection, selection text and sort order are
        // ignored.
        String path = uri.getPath();
        if (path.equals("/contacts")) {
            // The cursor always has these three columns, whatever projection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // Example: with entries {"A","111"} and {"B","222"} the rows are (0, A, "1") and (1,
            // B, "1"), so every contact reports a phone number.
            for (int i = 0; i < contacts.size(); i++) cursor.addRow(new Object[]{i, contacts.get(i)[0], "1"});
            return cursor;
        }
        // Any path other than /contacts gets a cursor with the photo and number columns, and it
        // stays empty unless the path is /data/phones.
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER});
        if (path.equals("/data/phones")) {
            // selectionArgs[0] must be an _ID from the contacts query. In the example above, "1"
            // yields the row (null, "222"). A non-numeric argument, or an index past the end of
            // the list, throws instead of giving an empty cursor.
            cursor.addRow(new Object[]{null, contacts.get(Integer.parseInt(selectionArgs[0]))[1]});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update store nothing: insert returns null and the other two report
        // zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
