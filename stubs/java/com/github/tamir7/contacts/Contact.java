/*
 * Stand-in for the Contact class of the com.github.tamir7.contacts library, which no registry
 * here serves. Only the members this app calls, and a query of the phone's contacts that have a
 * number, read through the ContentResolver.
 */
package com.github.tamir7.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class Contact {

    public static class PhoneNumber {
        private final String number;

        PhoneNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    private final String displayName;
    private final PhoneNumber phoneNumber;
    private boolean selected;

    public Contact(String displayName, String number) {
        this.displayName = displayName;
        this.phoneNumber = new PhoneNumber(number);
    }

    /**
     * One Contact for every phone number saved in the phone's contacts, ordered by name.
     */
    public static ArrayList<Contact> queryWithPhoneNumbers(ContentResolver resolver) {
        ArrayList<Contact> contacts = new ArrayList<>();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null) {
                    contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
                }
            }
            cursor.close();
        }
        return contacts;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
