/*
 * Binds each contact to a row that shows its name, its number as formatted by GetSystemData, and a
 * checkbox. Ticking a box marks the contact selected, appends it to the activity's
 * selectedContacts list and stores it in the excluded-numbers table. Unticking clears the mark,
 * deletes the stored number and drops the contact from the list. Each database write opens a
 * connection, makes one call and closes it again, because DatabaseHandler keeps its handle in
 * static fields. Rows are read from the contacts field, which updateList can swap.
 */
package com.dalvavan.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.tamir7.contacts.Contact;
import com.dalvavan.mobile.R;
import com.dalvavan.mobile.activities.ContactActivity;
import com.dalvavan.mobile.database.DatabaseHandler;
import com.dalvavan.mobile.utility.GetSystemData;

import java.util.ArrayList;

public class ContactListAdapter extends ArrayAdapter<Contact>{

    int positionValue = 0;
    /**
     * Holds the activity whose selectedContacts list is shared with this adapter and changed by
     * the checkbox listener.
     */
    ContactActivity contactActivity;
    Context mContext;
    private DatabaseHandler dbHandler;
    private  ArrayList<Contact> contacts;
    public ContactListAdapter(ArrayList<Contact> data, Context context,ContactActivity contactActivity) {
        super(context, R.layout.contact_row, data);
        this.contacts = data;
        this.mContext=context;
        this.contactActivity=contactActivity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        positionValue=position;
        Contact rowContact = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.contact_row, parent, false);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_contact = convertView.findViewById(R.id.tv_contact);
            viewHolder.checkBox = convertView.findViewById(R.id.phn_checkbox);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position is set as the tag before setChecked, so a listener left on a recycled row
        // by an earlier bind reads this row's contact. The contains checks below then make such a
        // call change nothing when the contact's selected flag and its list membership agree.
        viewHolder.checkBox.setTag(position);
        if(rowContact.isSelected()==true){
            viewHolder.checkBox.setChecked(true);

        }
        else{
            viewHolder.checkBox.setChecked(false);
        }
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int pos=(Integer)buttonView.getTag();

                Contact contact=getItem(pos);

                if(isChecked){
                    // The contains check keeps a contact from being listed or inserted twice when
                    // its box is set checked again.
                    if(contactActivity.selectedContacts.contains(contact) == false){
                        System.out.println(contact.getPhoneNumber().getNumber()+"not already exist");
                        contact.setSelected(true);
                        contactActivity.selectedContacts.add(contact);
                        dbHandler = DatabaseHandler.openConnection(mContext);
                        dbHandler.addExtractedContacts(GetSystemData.getFinalPayload(contact));
                        dbHandler.closeConnection();
                    }
                    else {
                        System.out.println(contact.getPhoneNumber().getNumber()+" already exist");
                    }
                }
                else{
                    System.out.println(contact.getPhoneNumber().getNumber()+"delete already exist1");
                    if(contactActivity.selectedContacts.contains(contact) == true){
                        System.out.println(contact.getPhoneNumber().getNumber()+"delete already exist2");

                        contact.setSelected(false);
                        dbHandler = DatabaseHandler.openConnection(mContext);
                        // Rows are deleted by the number with every non-digit removed and matched
                        // as a substring, so "+12 345-678" deletes rows containing "12345678".
                        dbHandler.deleteExtractedContact(contact.getPhoneNumber().getNumber().replaceAll("[^0-9]","").trim());
                        dbHandler.closeConnection();

                       contactActivity.selectedContacts.remove(contact);
                        // Only unticking redraws the list; a ticked box already shows its new
                        // state.
                        notifyDataSetChanged();
                    }
                }
            }
        });

        viewHolder.tv_contact.setText(GetSystemData.getActualNumber(rowContact));
        viewHolder.tv_name.setText(rowContact.getDisplayName());

       return convertView;
    }

    // The rows come from contacts, so a list given to updateList is the one shown.
    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    public void updateList(ArrayList<Contact> list){
        contacts = list;
        notifyDataSetChanged();
    }

    // View lookup cache
    private static class ViewHolder {
        TextView tv_name,tv_contact;
        CheckBox checkBox;
    }
}
