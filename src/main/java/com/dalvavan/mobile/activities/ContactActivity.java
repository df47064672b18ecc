package com.dalvavan.mobile.activities;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvavan.mobile.R;
import com.dalvavan.mobile.adapters.ContactListAdapter;
import com.dalvavan.mobile.database.DatabaseHandler;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.utility.GetSystemData;
import com.github.tamir7.contacts.Contact;

import java.util.ArrayList;

/**
 * Excluded contacts: lists the phone's contacts that have a number. A checked contact is stored
 * in the excluded table by ContactListAdapter, and calls from it get no message.
 */
public class ContactActivity extends AppCompatActivity {
    public ArrayList<Contact> selectedContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        getSupportActionBar().setTitle(R.string.excluded_contacts);

        DatabaseHandler dbHandler = DatabaseHandler.openConnection(this);
        ArrayList<FinalPayload> excluded = dbHandler.getExtractedMembersData();
        dbHandler.closeConnection();

        ArrayList<Contact> contacts = Contact.queryWithPhoneNumbers(getContentResolver());
        for (Contact contact : contacts) {
            String number = GetSystemData.getFinalPayload(contact).getNumber();
            for (FinalPayload row : excluded) {
                if (number.equals(row.getNumber())) {
                    contact.setSelected(true);
                    selectedContacts.add(contact);
                    break;
                }
            }
        }
        ListView listView = findViewById(R.id.contactList);
        listView.setAdapter(new ContactListAdapter(contacts, this, this));
    }
}
