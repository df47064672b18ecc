/*
 * Creates and queries the app's SQLite database of cooldown contacts and excluded numbers,
 * converting rows to and from FinalPayload. The connection lives in two static fields.
 * openConnection creates a helper and a writable database, every query method uses that shared
 * database, and closeConnection closes both, so each use must call openConnection first and
 * closeConnection after. Number lookups and deletes match by substring with LIKE, so a short
 * search string can hit many rows. Queries read columns by index 0 to 3, relying on the column
 * order in the CREATE statements.
 */
package com.dalvavan.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvavan.mobile.model.FinalPayload;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Shared by all instances: the query methods use ourDatabase no matter which instance they are
     * called on.
     */
    private static DatabaseHandler dbHandler;
    private static SQLiteDatabase ourDatabase;

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "RoyResponderDatabase";

    /**
     * The name and version here decide when SQLiteOpenHelper calls onCreate or onUpgrade; raising
     * DATABASE_VERSION triggers onUpgrade on existing installs.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DBConnection.CoolDownContact.CREATE_COOLDOWN_CONTACTS_TABLE);
        sqLiteDatabase.execSQL(DBConnection.ExcludedContactNumbers.CREATE_EXCLUDED_CONTACT_NUMBERS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Create tables again
        if(newVersion > oldVersion) {
            System.out.println("DB updated");
        } else {
            System.out.println("DB not updated");
        }
        // Only reruns the IF NOT EXISTS creates: missing tables are added, and existing tables
        // keep their rows and columns.
        onCreate(sqLiteDatabase);
    }

    public static DatabaseHandler openConnection(Context c) {

        // Each call replaces both static fields, so pair every call with one closeConnection
        // before opening again.
        dbHandler = new DatabaseHandler(c);
        ourDatabase = dbHandler.getWritableDatabase();
        return dbHandler;

    }

    public void closeConnection() {
        ourDatabase.close();
        dbHandler.close();
    }

    // adding cooldown contact
    public void addCoolDownContact(FinalPayload coolDownContact) {

        ContentValues cv = new ContentValues();
        cv.put(DBConnection.CoolDownContact.COOLDOWN_CONTACT_NAME, coolDownContact.getName());
        cv.put(DBConnection.CoolDownContact.COOLDOWN_CONTACT_NUMBER, coolDownContact.getNumber());
        cv.put(DBConnection.CoolDownContact.COOLDOWN_TIME, coolDownContact.getCoolDownTime());
        // The id column is left out so SQLite assigns it; that id is what updateCoolDownContact
        // later matches.
        ourDatabase.insert(DBConnection.CoolDownContact.COOLDOWN_CONTACTS_TABLE, null, cv);
    }

    // updating cooldown contact
    public void updateCoolDownContact(FinalPayload coolDownContact) {
        ContentValues cv = new ContentValues();
        cv.put(DBConnection.CoolDownContact.COOLDOWN_TIME, coolDownContact.getCoolDownTime());
        // Only the time is changed, on the row whose id equals getContactDbID(); if no row has
        // that id, nothing is updated.
        ourDatabase.update(DBConnection.CoolDownContact.COOLDOWN_CONTACTS_TABLE, cv, DBConnection.CoolDownContact.COOLDOWN_CONTACT_ID + "=" + coolDownContact.getContactDbID(), null);
    }

    // fetching cooldown contact
    public ArrayList<FinalPayload> getCoolDownContact(String contact) {

        System.out.println("search string = " + contact);
        ArrayList<FinalPayload> coolDownContactList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + DBConnection.CoolDownContact.COOLDOWN_CONTACTS_TABLE + " WHERE " + DBConnection.CoolDownContact.COOLDOWN_CONTACT_NUMBER + " LIKE ?";

        // The number is wrapped in % for a substring match, so "345" finds a stored "12345678".
        Cursor cursor = ourDatabase.rawQuery(selectQuery, new String[]{"%" + contact + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FinalPayload coolDownSelectedNumber = new FinalPayload();
                // Indexes 0 to 3 are id, name, number and time, in CREATE order.
                coolDownSelectedNumber.setContactDbID(cursor.getInt(0));
                coolDownSelectedNumber.setName(cursor.getString(1));
                coolDownSelectedNumber.setNumber(cursor.getString(2));
                coolDownSelectedNumber.setCoolDownTime(cursor.getString(3));
                coolDownContactList.add(coolDownSelectedNumber);

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return coolDownContactList;
    }

    // clearing cooldown table
    public void clearCoolDownTable() {

        // Removes every row but keeps the table.
        ourDatabase.execSQL("delete from " + DBConnection.CoolDownContact.COOLDOWN_CONTACTS_TABLE);
    }

    // adding extracted numbers contact
    public void addExtractedContacts(FinalPayload contact) {

        ContentValues cv = new ContentValues();
        cv.put(DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBERS_NAME, contact.getName());
        cv.put(DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBER, contact.getNumber());
        // insert returns the new row id, or -1 when the insert fails.
        long id = ourDatabase.insert(DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBERS_TABLE, null, cv);
        System.out.println("addExtractedContacts = " + id);
    }

    // clearing extracted contact table
    public void clearExtractedContacts() {

        // Empties the excluded-number table, keeping its structure.
        ourDatabase.execSQL("delete from " + DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBERS_TABLE);
    }

    // fetching all extracted contact table data
    public ArrayList<FinalPayload> getExtractedMembersData() {

        ArrayList<FinalPayload> extractedMembers = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBERS_TABLE;

        // Reads the whole table with no filter; an empty table gives an empty list because
        // moveToFirst returns false.
        Cursor cursor = ourDatabase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FinalPayload extractedMember = new FinalPayload();
                extractedMember.setContactDbID(cursor.getInt(0));
                extractedMember.setName(cursor.getString(1));
                extractedMember.setNumber(cursor.getString(2));
                extractedMembers.add(extractedMember);
                System.out.println("getExtractedMembersData = " + cursor.getString(2));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return extractedMembers;
    }

    // fetching extracted contact table specific data
    public ArrayList<FinalPayload> getExtractedMember(String number, String ccode) {

        ArrayList<FinalPayload> extractedMembers = new ArrayList<>();

        // match the number both with and without the country code
        String number2;
        // Example with ccode "44": a search for "4412345" also searches "12345", and a search for
        // "12345" also searches "4412345".
        if(number.startsWith(ccode)) {
            number2 = number.substring(ccode.length());
        } else {
            number2 = ccode + number;
        }

        String selectQuery = "SELECT * FROM " + DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBERS_TABLE + " WHERE " + DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBER + " LIKE ? OR " + DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBER + " LIKE ?";
        System.out.println("getExtractedMembersData search numbers = " + number + " " + number2);
        // Both forms go in as % substrings, so a row matches if either number appears anywhere in
        // its stored number.
        Cursor cursor = ourDatabase.rawQuery(selectQuery, new String[]{"%" + number + "%", "%" + number2 + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                FinalPayload extractedMember = new FinalPayload();
                extractedMember.setContactDbID(cursor.getInt(0));
                extractedMember.setName(cursor.getString(1));
                extractedMember.setNumber(cursor.getString(2));
                extractedMembers.add(extractedMember);
                System.out.println("getExtractedMembersData = " + cursor.getString(2));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return extractedMembers;
    }

    public void deleteExtractedContact(String contact){
        try{
            // Deletes every row whose number contains the given text; errors are printed and not
            // rethrown, so callers cannot tell whether any rows were removed.
            ourDatabase.execSQL("delete from "+ DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBERS_TABLE+ " WHERE "+ DBConnection.ExcludedContactNumbers.EXCLUDED_CONTACT_NUMBER+" LIKE ?", new Object[]{"%" + contact + "%"});
        } catch (Exception e) {
            System.out.println("not deleted  = " + e.getMessage());
        }

    }
}
