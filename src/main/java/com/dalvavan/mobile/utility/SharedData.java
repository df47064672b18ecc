/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus backup and
 * restore. The public constants are the preference keys and the int option codes that callers
 * store. Defaults differ by getter family: strings default to "", ints to 0, "General" booleans to
 * false and "Setting" booleans to true, even though both boolean families write the same entries.
 * The setters commit synchronously, while restoreData writes asynchronously.
 */
package com.dalvavan.mobile.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedData {

    public static String WAMM_CALL_MOBILE_IS_EULA_ACCEPTED = "com.dalvavan.mobile.isEulaAccepted";
    public static String WAMM_CALL_MOBILE_ISLOGIN = "com.dalvavan.mobile.isLogin";
    public static String WAMM_CALL_MOBILE_SERIAL_NO = "com.dalvavan.mobile.serialnumber";
    public static String WAMM_CALL_MOBILE_IMEI = "com.dalvavan.mobile.imei";
    public static String WAMM_CALL_MOBILE_SERIA_MAC_ADDRESS = "com.dalvavan.mobile.macaddress";
    public static String WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE = "com.dalvavan.mobile.call_summary_message";
    public static String WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_PATH = "com.dalvavan.mobile.call_summary_message_file_path";
    public static String WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_CAPTION = "com.dalvavan.mobile.call_summary_message_file_caption";
    public static String WAMM_CALL_MOBILE_AWAY_MESSAGE = "com.dalvavan.mobile.away_message";
    public static String WAMM_CALL_MOBILE_AWAY_FILE_PATH = "com.dalvavan.mobile.away_message_file_path";
    public static String WAMM_CALL_MOBILE_AWAY_FILE_CAPTION = "com.dalvavan.mobile.away_message_file_caption";

    public static String WAMM_CALL_MOBILE_CONTACT_TO_SEND = "com.dalvavan.mobile.contact_to_send";

    public static String WAMM_CALL_MOBILE_IS_ALREADY_RUN = "com.dalvavan.mobile.IS_ALREADY_RUN";
    public static String WAMM_CALL_MOBILE_IS_MISSED_CALL = "com.dalvavan.mobile.IS_MISSED_CALL";
    public static String WAMM_CALL_MOBILE_DIGITAL_CARD_URL = "com.dalvavan.mobile.DIGITAL_CARD_URL";

    public static String WAMM_CALL_MOBILE_ENABLE_AWAY_MESSAGE = "com.dalvavan.mobile.ENABLE_AWAY_MESSAGE";
    public static String WAMM_CALL_MOBILE_ASK_USER_TO_SEND = "com.dalvavan.mobile.ASK_USER_TO_SEND ";
    public static String WAMM_CALL_MOBILE_ASK_USER_TO_SEND_RETAINED = "com.dalvavan.mobile.ASK_USER_TO_SEND_RETAINED";

    public static String WAMM_CALL_MOBILE_SEND_WHATS_APP_MESSAGES = "com.dalvavan.mobile.SEND_WHATS_APP_MESSAGES";
    public static String WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES = "com.dalvavan.mobile.SEND_TEXT_MESSAGES";
    public static String WAMM_CALL_MOBILE_SEND_CALL_SUMMARY = "com.dalvavan.mobile.SEND_CALL_SUMMARY";

    public static String WAMM_CALL_MOBILE_ENABLE_INSTANT_MESSAGING = "com.dalvavan.mobile.enableInstantMessages";
    public static String WAMM_CALL_MOBILE_FIRE_MESSAGE_PREFERENCES = "com.dalvavan.mobile.fire_message_preferences";
    /**
     * These codes are 0, 1 and 2. A missing int key reads back through getGeneralSaveSessionInt as
     * 0, which equals FIRE_MESSAGE_POST_CALL.
     */
    public static final int FIRE_MESSAGE_POST_CALL = 0;
    public static final int FIRE_MESSAGE_INSTANT = 1;
    public static final int FIRE_MESSAGE_BOTH = 2;

    public static String WAMM_CALL_MOBILE_DUAL_SIM_PREFERENCES = "com.dalvavan.mobile.dual_sim_preferences";
    /**
     * As above, a missing key reads as 0, which matches DUAL_SIM_BOTH.
     */
    public static final int DUAL_SIM_BOTH = 0;
    public static final int DUAL_SIM_1 = 1;
    public static final int DUAL_SIM_2 = 2;

    public static String WAMM_CALL_MOBILE_ALL_SAVED_NON_SAVED_MEMBERS = "com.dalvavan.mobile.use.saved_members_only";

    public static String WAMM_CALL_MOBILE_COOL_DOWN_DAYS = "com.dalvavan.mobile.cool_down_days";
    public static String WAMM_CALL_MOBILE_SEND_DELAY = "com.dalvavan.mobile.send_delay";

    public static String WAMM_CALL_MOBILE_POST_CALL_PREFERENCES = "com.dalvavan.mobile.post_call_preferences";
    /**
     * A missing key reads as 0, which matches POST_CALL_PREFERENCES_BOTH.
     */
    public static final int POST_CALL_PREFERENCES_BOTH = 0;
    public static final int POST_CALL_PREFERENCES_INBOUND = 1;
    public static final int POST_CALL_PREFERENCES_OUTBOUND = 2;


    public static String WAMM_CALL_MOBILE_ENABLE_BEFORE_HEADING = "com.dalvavan.mobile.ENABLE_BEFORE_HEADING";
    public static String WAMM_CALL_MOBILE_ENABLE_AFTER_HEADING = "com.dalvavan.mobile.ENABLE_AFTER_HEADING";

    public static String WAMM_CALL_MOBILE_COUNTRY_DIALCODE = "com.dalvavan.mobile.COUNTRY_DIALCODE";
    public static String WAMM_CALL_MOBILE_COUNTRY_CODE = "com.dalvavan.mobile.COUNTRY_CODE";
    public static String WAMM_CALL_MOBILE_COUNTRY_DRAWABLE = "com.dalvavan.mobile.COUNTRY_DRAWABLE";
    public static String WAMM_CALL_MOBILE_MOBILE_PREFIXES = "com.dalvavan.mobile.MOBILE_PREFIXES";
    /**
     * Several key values, including this one, end in a space. That space is part of the stored
     * key, so it must stay unchanged for saved values to be found again.
     */
    public static String WAMM_CALL_MOBILE_SAVE_BEFORE_TEXT = "com.dalvavan.mobile.SAVE_BEFORE_TEXT ";
    public static String WAMM_CALL_MOBILE_SAVE_AFTER_TEXT = "com.dalvavan.mobile.SAVE_AFTER_TEXT ";

    public static String WAMM_CALL_INSTANT_MESSAGES = "com.dalvavan.mobile.INSTANT_MESSAGES ";
    public static String WAMM_CALL_INSTANT_MESSAGES_NUMBER = "com.dalvavan.mobile.INSTANT_MESSAGES_NUMBER ";
    public static final String WAMM_CALL_MOBILE_CLOSE_WHATSAPP = "com.dalvavan.mobile.close_whatsapp";
    public static String WAMM_CALL_MOBILE_PHONE_PERMISSIONS_ACCEPTED = "com.dalvavan.mobile.PHONE_PERMISSIONS_ACCEPTED ";

    /**
     * The trailing space is part of the key. This flag is read with the true-defaulting settings
     * getter.
     */
    public static String WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE = "com.dalvavan.mobile.IS_WHATSAPPBUSINESS_SELECTED_TYPE ";
    public static String WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE = "com.dalvavan.mobile.IS_GBWHATSAPP_SELECTED_TYPE ";

    public static String WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED = "com.dalvavan.mobile.IS_WHATSAPP_TRIGGER_ENABLED";

    public static String WAMM_CALL_MOBILE_WHATSAPP_AUDIO_CALL = "com.dalvavan.mobile.WHATSAPP_AUDIO_CALL";
    public static String WAMM_CALL_MOBILE_WHATSAPP_VIDEO_CALL = "com.dalvavan.mobile.WHATSAPP_VIDEO_CALL";
    public static String WAMM_CALL_MOBILE_WHATSAPP_MISSED_CALL = "com.dalvavan.mobile.WHATSAPP_MISSED_CALL";

    private final String WAAM_PRIVATE_PREF = "com.dalvavan.mobile.PrivateSession";

    /**
     * The field is static, so every constructor call reassigns it, and all instances read and
     * write through the most recently obtained preferences object.
     */
    private static SharedPreferences waamMeSessionPrefreneces;

    /**
     * Android returns the same SharedPreferences instance for a given name within one process, so
     * reassigning the field keeps all instances on one file.
     */
    public SharedData(Context context) {
        waamMeSessionPrefreneces = context.getSharedPreferences(WAAM_PRIVATE_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Only the login flag is removed; every other stored key stays.
     */
    public void clearTutorialSession() {
        removeGeneralSaveSession(WAMM_CALL_MOBILE_ISLOGIN);
    }

    public void setGeneralSaveSession(String key, String value) {

        SharedPreferences.Editor editor = waamMeSessionPrefreneces.edit();
        editor.putString(key, value);
        // commit() writes to disk before returning. Its boolean success result is ignored here.
        editor.commit();
    }

    public String getGeneralSaveSession(String key) {

        return waamMeSessionPrefreneces.getString(key, "");
    }

    public void setGeneralSaveSessionInt(String key, int value) {

        SharedPreferences.Editor editor = waamMeSessionPrefreneces.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getGeneralSaveSessionInt(String key) {

        return waamMeSessionPrefreneces.getInt(key, 0);
    }

    public void removeGeneralSaveSession(String key) {

        SharedPreferences.Editor editor = waamMeSessionPrefreneces.edit();
        editor.remove(key);
        editor.commit();

    }

    /**
     * A null Boolean value throws NullPointerException when it is unboxed for putBoolean.
     */
    public void setGeneralSaveSessionForBoolean(String key, Boolean value) {

        SharedPreferences.Editor editor = waamMeSessionPrefreneces.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Boolean getGeneralSaveSessionForBoolean(String key) {

        return waamMeSessionPrefreneces.getBoolean(key, false);
    }

    /**
     * A null defValue is unboxed and throws NullPointerException.
     */
    public Boolean getGeneralSaveSessionForBoolean(String key, Boolean defValue) {

        return waamMeSessionPrefreneces.getBoolean(key, defValue);
    }

    // Settings Preferences
    public void setSettingSessionForBoolean(String key, Boolean value) {

        SharedPreferences.Editor editor = waamMeSessionPrefreneces.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Defaults to true, so an unset key read here is true, while the same key read through
     * getGeneralSaveSessionForBoolean is false.
     */
    public Boolean getSettingSessionForBoolean(String key) {

        return waamMeSessionPrefreneces.getBoolean(key, true);
    }

    public Boolean getSettingSessionForBoolean(String key, boolean defValue) {

        return waamMeSessionPrefreneces.getBoolean(key, defValue);
    }

    /**
     * The map holds every stored entry. Android's contract says callers must not modify it.
     */
    public Map<String, ?> backupData() {

        return waamMeSessionPrefreneces.getAll();
    }

    /**
     * Entries are added on top of the current contents; keys absent from the backup keep their
     * present values. Values of any other type, such as string sets or null, are skipped.
     */
    public void restoreData(Map<String, ?> backupdata) {

        SharedPreferences.Editor prefsEditor = waamMeSessionPrefreneces.edit();

        // All numeric values are stored back as ints
        for (Map.Entry<String, ?> entry : backupdata.entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();

            if (v instanceof Boolean)
                prefsEditor.putBoolean(key, ((Boolean) v).booleanValue());
            else if (v instanceof Float)
                prefsEditor.putInt(key, ((Float) v).intValue());
            else if (v instanceof Double)
                prefsEditor.putInt(key, ((Double) v).intValue());
            else if (v instanceof Long)
                prefsEditor.putInt(key, ((Long) v).intValue());
            else if (v instanceof Integer)
                prefsEditor.putInt(key, ((Integer) v).intValue());
            else if (v instanceof String)
                prefsEditor.putString(key, ((String) v));
        }

        // apply() updates memory at once and writes to disk later, and reports no failure.
        prefsEditor.apply();
    }
}
