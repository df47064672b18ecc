/*
 * Holds the table and column names and the CREATE statements for two SQLite tables, cooldown
 * contacts and excluded contact numbers, which DatabaseHandler runs on creation and upgrade.
 * DatabaseHandler reads rows by column index, so the column order in each CREATE string is part of
 * its contract.
 */
package com.dalvavan.mobile.database;

import android.provider.BaseColumns;

public class DBConnection {

    //cooldown contact table fields
    static abstract class CoolDownContact implements BaseColumns {
        static final String COOLDOWN_CONTACTS_TABLE = "responder_cooldown_contacts";
        static final String COOLDOWN_CONTACT_ID = "responder_cooldown_contact_id";
        static final String COOLDOWN_CONTACT_NAME = "responder_cooldown_contact_name";
        static final String COOLDOWN_CONTACT_NUMBER = "responder_cooldown_contact_number";
        static final String COOLDOWN_TIME = "responder_cooldown_contact_type";

        /**
         * IF NOT EXISTS lets the statement run again on upgrade without failing, and SQLite fills
         * the INTEGER PRIMARY KEY id when an insert leaves it out.
         */
        static final String CREATE_COOLDOWN_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + COOLDOWN_CONTACTS_TABLE + "(" +
                COOLDOWN_CONTACT_ID + " INTEGER PRIMARY KEY," +
                COOLDOWN_CONTACT_NAME + " TEXT," +
                COOLDOWN_CONTACT_NUMBER + " TEXT," +
                COOLDOWN_TIME + " TEXT" + ")";
    }

    //Exclude contact table fields
    static abstract class ExcludedContactNumbers implements BaseColumns {
        static final String EXCLUDED_CONTACT_NUMBERS_TABLE = "responder_excluded_contact_numbers";
        static final String EXCLUDED_CONTACT_NUMBERS_ID = "excluded_contact_numbers_id";
        static final String EXCLUDED_CONTACT_NUMBERS_NAME = "excluded_contact_numbers_name";
        static final String EXCLUDED_CONTACT_NUMBER = "excluded_contact_number";

        /**
         * Same layout as the cooldown table without the time column: id, name, number.
         */
        static final String CREATE_EXCLUDED_CONTACT_NUMBERS_TABLE = "CREATE TABLE IF NOT EXISTS " + EXCLUDED_CONTACT_NUMBERS_TABLE + "(" +
                EXCLUDED_CONTACT_NUMBERS_ID + " INTEGER PRIMARY KEY," +
                EXCLUDED_CONTACT_NUMBERS_NAME + " TEXT," +
                EXCLUDED_CONTACT_NUMBER + " TEXT" + ")";
    }
}
