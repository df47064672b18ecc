/*
 * Answers contact queries in Robolectric tests from a static list of name–number pairs. install
 * fills the list and registers this provider at the contacts authority, and query then answers
 * every later lookup from that list. Number lookups match on digits alone, other queries match on
 * name, and each row fills the requested columns from the matched pair.
 */
package com.dalvavan.mobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for tests: a provider at ContactsContract's authority that answers the
 * phone-number list, the number lookup and the name lookup with the contacts a test adds.
 */
public class TestContacts extends ContentProvider {
    /**
     * Shared by every instance and kept between installs. Each entry is {name, number}.
     */
    private static final List<String[]> contacts = new ArrayList<>();

    /**
     * Registers the provider with the given contacts: name, number, name, number, ...
     */
    public static void install(String... nameNumberPairs) {
        // Cleared first, so each install replaces the previous test's contacts rather than adding
        // to them.
        contacts.clear();
        // Reads the arguments two at a time. An odd count throws ArrayIndexOutOfBoundsException at
        // the last, unpaired name.
        for (int i = 0; i < nameNumberPairs.length; i += 2) {
            contacts.add(new String[]{nameNumberPairs[i], nameNumberPairs[i + 1]});
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Robolectric registers the created provider under info.authority, so resolver queries at
        // ContactsContract.AUTHORITY reach query below.
        Robolectric.buildContentProvider(TestContacts.class).create(info);
    }

    private static String digits(String number) {
        // Keeps only the digits, so "052-765 4321" becomes "0527654321" and "+972527654321"
        // becomes "972527654321".
        return number.replaceAll("[^0-9]", "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] contact : contacts) {
            boolean match;
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
                // For a phone lookup, the wanted number is the URI's last path segment.
                String wanted = digits(uri.getLastPathSegment());
                String own = digits(contact[1]);
                // Matches if either number ends the other, with the saved one taken without its
                // leading zero. Own "0527654321" does not end with wanted "972527654321", but
                // "527654321" does end it. An empty wanted number matches every contact.
                match = own.endsWith(wanted) || wanted.endsWith(own.replaceFirst("^0", ""));
            } else {
                // Every other query returns all contacts when there are no selection arguments.
                // Otherwise it returns those whose name equals the first argument exactly.
                match = selectionArgs == null || selectionArgs[0].equals(contact[0]);
            }
            if (!match) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The number column gets the number, the account-type column a fixed package name,
                // and every other requested column the name.
                row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact[1]
                        : projection[i].equals(ContactsContract.RawContacts.ACCOUNT_TYPE) ? "com.whatsapp" : contact[0];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
