package com.dalvavan.mobile.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * The backup file's content: the stored settings and the excluded contacts.
 */
public class SettingsData {
    private Map<String, ?> settings;
    private ArrayList<FinalPayload> contacts;

    public SettingsData(Map<String, ?> settings, ArrayList<FinalPayload> contacts) {
        this.settings = settings;
        this.contacts = contacts;
    }

    public Map<String, ?> getSettings() {
        return settings;
    }

    public ArrayList<FinalPayload> getContacts() {
        return contacts;
    }
}
