/*
 * Builds and drives an Android settings screen: onCreate binds the views, copies each stored
 * SharedData value into them, and only then attaches listeners. After that, toggles and text
 * fields write straight back to SharedData as the user changes them, while the cool-down, delay
 * and prefix fields are saved by button handlers after range or pattern checks. Several switches
 * first open a confirmation or a system permission screen, then re-read the real permission state
 * in onActivityResult, onResume or a result launcher, so the switch, its sub-area and the stored
 * flag agree. Backup writes settings and extracted contacts to one JSON file, and restore reads
 * such a file back and overwrites both.
 */
package com.dalvavan.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.dalvavan.mobile.R;
import com.dalvavan.mobile.database.DatabaseHandler;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.model.SettingsData;
import com.dalvavan.mobile.service.wacall.NotificationListenerUtil;
import com.dalvavan.mobile.service.wacall.ui.PermissionDialog;
import com.dalvavan.mobile.utility.GetSystemData;
import com.dalvavan.mobile.utility.SharedData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingActivity extends AppCompatActivity {
    /**
     * Each switch on these three lines mirrors a stored SharedData flag. setFirstValues restores
     * the flag before setListener attaches the listener, so the restore itself writes nothing
     * back.
     */
    Switch enableAwayMessage, askUserToSend, sendWhatsAppMessages,sendTextMessages;
    Switch enableBeforeName, enableInstantMessages, savedMembers, enableAfterName;
    Switch enableSummary;
    /**
     * Country dial code and country code read from SharedData in onCreate. dial_code only decides
     * the label text, and the picker listener writes new values to SharedData rather than to these
     * fields.
     */
    String dial_code, code;
    EditText beforeEditText,mobilePrefixesEditText, afterEditText, coolDownDays, sendDelay;
    CountryPicker picker;
    TextView tvCode;
    LinearLayout instantMessagetextId, extractMembers,miuiArea,mobilePrefLayout;
    /**
     * Drawable resource id of the stored country flag; 0 means none was stored, and then no flag
     * is drawn next to the code.
     */
    int flagId;
    SharedData sharedData;
    /**
     * Set by isMiuiPhone() from a system property. It decides whether miuiArea is shown and which
     * branch miuiPermission takes.
     */
    boolean isMiuiPhone;
    RadioGroup whatsappRadio;
    RadioButton whatsAppId, whatsAppBusinessId, whatsAppGbId;
    private Switch closeWhatsApp;
    /**
     * Package names tested with GetSystemData.isAppInstalled in setInitialWhatsApptype to decide
     * which of the three app radio buttons are shown.
     */
    private final static String WHATSAPP = "com.whatsapp",
            WHATSAPP_BUSINESS = "com.whatsapp.w4b",
            GBWHATSAPP = "com.gbwhatsapp";
    /**
     * This handler is opened in onCreate and again by saveCoolDownDays to clear the cool-down
     * table.
     */
    private static DatabaseHandler dbHandler;
    /**
     * Request code sent with the overlay-permission intent; onActivityResult matches on it before
     * re-checking Settings.canDrawOverlays.
     */
    private int APP_PERMISSION_REQUEST = 21;
    /**
     * Loaded from WAMM_CALL_MOBILE_CLOSE_WHATSAPP with default false, and used only to set the
     * closeWhatsApp switch's initial state.
     */
    private boolean shouldCloseWhatsApp = false;

    /**
     * Notification Trigger Code
     **/
    private NotificationListenerUtil notificationListenerUtils;
    /**
     * Set once the user accepts the notification permission dialog. Nothing resets it, so from
     * then on every onResume re-syncs the trigger switch with the real listener permission.
     */
    private boolean isNotificationPermissionAsked = false;
    /**
     * Set just before the battery-optimization settings screen opens and cleared by the next
     * onResume, so the toast and the re-check happen once per request.
     */
    private boolean isBatteryOptimAsked = false;
    /**
     * Initial trigger state and its three call-type options, read in onCreate with default false.
     * The listeners later write SharedData directly and do not update these fields.
     */
    private boolean isWhatsAppTriggerEnabled = false;
    private boolean isWhatsAppAudioCallAllowed = false;
    private boolean isWhatsAppVideoCallAllowed = false;
    private boolean isWhatsAppMissedCallAllowed = false;
    private LinearLayout whatsappTriggerLayout;
    private Switch enableWhatsAppTrigger;
    private CheckBox whatsapp_audio_call, whatsapp_video_call, whatsapp_missed_call;

    /**
     * Order matters here: views are bound, stored values are copied into them, and listeners are
     * attached afterwards. If setListener ran before setFirstValues, restoring a switch would fire
     * its listener and rewrite the value or open a permission dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // getSupportActionBar() is used without a null check, so the theme must supply an action
        // bar. The up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);

        /**
         * General views
         **/
        enableAwayMessage = findViewById(R.id.enableAwayMessage);
        askUserToSend = findViewById(R.id.askUserToSend);
        sendWhatsAppMessages = findViewById(R.id.sendWhatsAppMessages);
        sendTextMessages = findViewById(R.id.sendTextMessages);
        enableBeforeName = findViewById(R.id.enableBeforeName);
        enableInstantMessages = findViewById(R.id.enableInstantMessages);
        whatsappRadio = findViewById(R.id.whatsappRadio);
        savedMembers = findViewById(R.id.savedMembers);
        enableAfterName = findViewById(R.id.enableAfterName);
        enableSummary = findViewById(R.id.enableSummary);
        miuiArea = findViewById(R.id.miuiArea);
        tvCode = findViewById(R.id.tv_code);
        coolDownDays = findViewById(R.id.coolDownDays);
        sendDelay = findViewById(R.id.sendDelay);
        beforeEditText = findViewById(R.id.beforeEditText);
        mobilePrefixesEditText = findViewById(R.id.mobilePrefixesEditText);
        afterEditText = findViewById(R.id.afterEditText);
        instantMessagetextId = findViewById(R.id.instantMessagetextId);
        extractMembers = findViewById(R.id.extractMembers);
        whatsAppId = findViewById(R.id.whatsAppId);
        whatsAppBusinessId = findViewById(R.id.whatsAppBusinessId);
        whatsAppGbId = findViewById(R.id.whatsAppGbId);
        // One SharedData instance serves every read in onCreate and every listener and save
        // handler below.
        sharedData = new SharedData(this);
        mobilePrefLayout = findViewById(R.id.mobilePrefLayout);
        closeWhatsApp = findViewById(R.id.closeWhatsApp);

        /**
         * Notification setup Code
         **/
        notificationListenerUtils = new NotificationListenerUtil(this);
        // Views for the notification-based call trigger: a master switch, a sub-area shown only
        // while it is on, and three call-type checkboxes.
        enableWhatsAppTrigger = findViewById(R.id.enable_whatsapp_trigger);
        whatsappTriggerLayout = findViewById(R.id.whatsapp_trigger_layout);
        whatsapp_audio_call = findViewById(R.id.whatsapp_trigger_audio);
        whatsapp_video_call = findViewById(R.id.whatsapp_trigger_video);
        whatsapp_missed_call = findViewById(R.id.whatsapp_trigger_missed);

        // Opens the handler into the static field; saveCoolDownDays opens it again before clearing
        // the table.
        dbHandler = DatabaseHandler.openConnection(getApplicationContext());
        dial_code = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE);
        code = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_CODE);
        flagId = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COUNTRY_DRAWABLE);
        shouldCloseWhatsApp = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_CLOSE_WHATSAPP, false);
        /**
         * Get WhatsApp trigger settings
         **/
        isWhatsAppTriggerEnabled = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED, false);
        isWhatsAppAudioCallAllowed = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_AUDIO_CALL, false);
        isWhatsAppVideoCallAllowed = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_VIDEO_CALL, false);
        isWhatsAppMissedCallAllowed = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_MISSED_CALL, false);
        // Checked states are set before the listeners below exist, so restoring them neither
        // writes the same values back nor opens the permission dialog.
        enableWhatsAppTrigger.setChecked(isWhatsAppTriggerEnabled);
        whatsapp_audio_call.setChecked(isWhatsAppAudioCallAllowed);
        whatsapp_video_call.setChecked(isWhatsAppVideoCallAllowed);
        whatsapp_missed_call.setChecked(isWhatsAppMissedCallAllowed);

        /**
         * Show hide area;
         **/
        if (isWhatsAppTriggerEnabled) {
            whatsappTriggerLayout.setVisibility(View.VISIBLE);
        } else {
            whatsappTriggerLayout.setVisibility(View.GONE);
        }


        // Turning the switch on with listener access shows the area and stores true. Turning it on
        // without access opens the dialog, but the second test still fails, so the area is hidden
        // and false stored until the launcher or onResume re-syncs the switch. Turning it off
        // hides the area and stores false.
        enableWhatsAppTrigger.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !notificationListenerUtils.isNotificationServiceEnabled()) {
                askNotificationPermission(buttonView);
            }

            // Enable hidden area;
            if (isChecked && notificationListenerUtils.isNotificationServiceEnabled()) {
                whatsappTriggerLayout.setVisibility(View.VISIBLE);
                this.sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED, true);
            } else {
                whatsappTriggerLayout.setVisibility(View.GONE);
                this.sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED, false);
            }
        });
        // Each call-type checkbox is stored on its own. None of them is tied to the trigger switch
        // here, so their values persist while the trigger is off.
        whatsapp_audio_call.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_AUDIO_CALL, isChecked);
        });
        whatsapp_video_call.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_VIDEO_CALL, isChecked);
        });
        whatsapp_missed_call.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_MISSED_CALL, isChecked);
        });

        /**
         * WhatsApp trigger end
         */
        beforeEditText.setText(this.sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SAVE_BEFORE_TEXT));
        mobilePrefixesEditText.setText(this.sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_MOBILE_PREFIXES));
        afterEditText.setText(this.sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SAVE_AFTER_TEXT));
        this.closeWhatsApp.setChecked(shouldCloseWhatsApp);

        // Stored on every change. The switch was set from shouldCloseWhatsApp just before this
        // listener was attached.
        this.closeWhatsApp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_CLOSE_WHATSAPP, isChecked);
        });

        // For display, the stored dial code gets a space on each side; an empty stored value
        // leaves the label as laid out. The picker listener later sets the dial code without
        // padding.
        if (!dial_code.equals(""))
            tvCode.setText(" " + dial_code + " ");

        // A flag id of 0 means none is stored, so no start drawable is set.
        if (flagId != 0) {
            tvCode.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, flagId),
                    null, null, null);
        }

        // The radio group's gravity follows the is_right_to_left boolean resource, so the
        // app-choice buttons line up with the active locale's reading direction.
        boolean isRightToLeft =  getResources().getBoolean(R.bool.is_right_to_left);
        if(isRightToLeft)
        {
            whatsappRadio.setGravity(Gravity.RIGHT);
        }else
        {
            whatsappRadio.setGravity(Gravity.LEFT);
        }
        // setFirstValues must come before setListener, as noted at onCreate. isMiuiPhone sets the
        // flag read on the next line.
        setFirstValues();
        setListener();
        isMiuiPhone();
        if (isMiuiPhone) miuiArea.setVisibility(View.VISIBLE);

        // Starts as true, so below API 23, where exemption cannot be queried, the option is greyed
        // out as well. Example: API 22 skips the check and greys the row; API 30 with the app not
        // exempt sets false and leaves the row enabled.
        boolean optimized = true;
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                optimized = false;
            }
        }
        // Grey out the battery optimization option when the app is already exempt
        LinearLayout bo = findViewById(R.id.batteryOptim);
        if (optimized) {
            bo.setEnabled(false);
            TextView tx = findViewById(R.id.batteryOptimText);
            tx.setTextColor(Color.LTGRAY);
        }

        // Dialog shown by showCountryCode. Its listener saves the choice at once, with no separate
        // confirm step.
        picker = CountryPicker.newInstance(getString(R.string.select_country));
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                tvCode.setText(dialCode);
                tvCode.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(SettingActivity.this, flagDrawableResID),
                        null, null, null);
                sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE, dialCode);
                sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_CODE, code);
                sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COUNTRY_DRAWABLE, flagDrawableResID);
                // Dismissed only after the label and all three stored values are updated.
                picker.dismiss();
            }
        });

        beforeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saved on every keystroke; the before-name text has no save button, and the
                // after-name watcher below works the same way.
                SettingActivity.this.sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SAVE_BEFORE_TEXT, SettingActivity.this.beforeEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        afterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SettingActivity.this.sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SAVE_AFTER_TEXT, SettingActivity.this.afterEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * For program the  first Value of the screen
     */
    private void setFirstValues() {
        // The flags live in two stores. enableAwayMessage, sendWhatsAppMessages, enableSummary and
        // askUserToSend use the setting session; the other switches use the general save session.
        // Each listener in setListener writes back to the same store its value is read from here.
        enableAwayMessage.setChecked(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_AWAY_MESSAGE));
        sendWhatsAppMessages.setChecked(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_WHATS_APP_MESSAGES));

        // The SMS flag also decides whether the mobile-prefixes area is visible.
        boolean smsMsgs = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES);
        sendTextMessages.setChecked(smsMsgs);
        if(smsMsgs){
            mobilePrefLayout.setVisibility(View.VISIBLE);
        }else {
            mobilePrefLayout.setVisibility(View.GONE);
        }

        enableSummary.setChecked(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_CALL_SUMMARY));
        // With the summary off, askUserToSend is shown unchecked and made unclickable whatever its
        // stored value. That stored value is not changed here, because the switch's listener is
        // not attached yet.
        if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_CALL_SUMMARY) == false)
        {
            askUserToSend.setChecked(false);
            askUserToSend.setClickable(false);
        } else {
            askUserToSend.setChecked(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ASK_USER_TO_SEND));
            askUserToSend.setClickable(true);
        }
        enableAfterName.setChecked(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_AFTER_HEADING));
        enableBeforeName.setChecked(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_BEFORE_HEADING));
        enableInstantMessages.setChecked(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_INSTANT_MESSAGING));
        // Default true: with nothing stored, savedMembers starts checked and the extract-members
        // area is visible.
        savedMembers.setChecked(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ALL_SAVED_NON_SAVED_MEMBERS, true));

        if (sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ALL_SAVED_NON_SAVED_MEMBERS, true))
            extractMembers.setVisibility(View.VISIBLE);
        else
            extractMembers.setVisibility(View.GONE);

        if (sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_INSTANT_MESSAGING))
            instantMessagetextId.setVisibility(View.VISIBLE);
        else
            instantMessagetextId.setVisibility(View.GONE);

        // Shown as a plain number; only saveCoolDownDays stores this field.
        coolDownDays.setText(sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS) + "");

        int sendDelayVal = this.sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_SEND_DELAY);
        // 0 is read as never set, because saveSendDelay stores only 1 to 10. The delay then
        // defaults to 2, and that default is saved at once so other readers of the key see 2 as
        // well.
        if (sendDelayVal == 0) {
            sendDelayVal = 2;
            this.sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_SEND_DELAY, sendDelayVal);
        }
        sendDelay.setText(sendDelayVal + "");

        // Reused for each radio group below. A stored value that matches none of a group's cases
        // checks no button in that group.
        RadioButton rb;

        // Post call preferences: 0 = both, 1 = inbound, 2 = outbound
        int preferenceType = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_POST_CALL_PREFERENCES);
        switch (preferenceType){
            case SharedData.POST_CALL_PREFERENCES_BOTH:
                rb =  findViewById(R.id.pcpBoth);
                rb.setChecked(true);
                break;
            case SharedData.POST_CALL_PREFERENCES_INBOUND:
                rb =  findViewById(R.id.pcpInbound);
                rb.setChecked(true);
                break;
            case SharedData.POST_CALL_PREFERENCES_OUTBOUND:
                rb =  findViewById(R.id.pcpOutbound);
                rb.setChecked(true);
                break;
        }

        // The app-choice group is set up separately, and that method also attaches the group's
        // listeners.
        setInitialWhatsApptype();

        // Fire message preferences: 0 = post call, 1 = instant, 2 = both

        int fireMessagePreferences = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_FIRE_MESSAGE_PREFERENCES);
        switch (fireMessagePreferences){
            case SharedData.FIRE_MESSAGE_POST_CALL:
                rb = findViewById(R.id.fmPostCall);
                rb.setChecked(true);
                break;
            case SharedData.FIRE_MESSAGE_INSTANT:
                rb =  findViewById(R.id.fmInstant);
                rb.setChecked(true);
                break;
            case SharedData.FIRE_MESSAGE_BOTH:
                rb =  findViewById(R.id.fmBoth);
                rb.setChecked(true);
                break;
        }

        // The dual-SIM choice is offered only when more than one subscription is active.
        LinearLayout dualSimLayout = findViewById(R.id.dualSimLayout);
        SubscriptionManager sManager = (SubscriptionManager) getApplicationContext().getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
        // getActiveSubscriptionInfoList can return null; null and a single entry both take the
        // else branch.
        List<SubscriptionInfo> infoList = sManager.getActiveSubscriptionInfoList();

        if (infoList != null && infoList.size() > 1){
            dualSimLayout.setVisibility(View.VISIBLE);

            // Dual SIM preferences: 0 = both, 1 = SIM 1, 2 = SIM 2
            int dualSimPreferences = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_DUAL_SIM_PREFERENCES);
            switch (dualSimPreferences){
                case SharedData.DUAL_SIM_BOTH:
                    rb = findViewById(R.id.dsBoth);
                    rb.setChecked(true);
                    break;
                case SharedData.DUAL_SIM_1:
                    rb = findViewById(R.id.dsSim1);
                    rb.setChecked(true);
                    break;
                case SharedData.DUAL_SIM_2:
                    rb = findViewById(R.id.dsSim2);
                    rb.setChecked(true);
                    break;
            }

        }else{
            // With one SIM, or none listed, the group is hidden and dsBoth is checked. Nothing in
            // this method stores that forced choice, so the saved preference keeps its value.
            RadioButton rbC = findViewById(R.id.dsBoth);
            rbC.setChecked(true);

            dualSimLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Two stored flags encode three choices: WHATSAPP, GBWHATSAPP, or neither, which selects the
     * business app. Example: both false makes isWhatsAppBusinessChecked true. All buttons are
     * hidden first, and only those whose package is installed are shown and checked. Listeners are
     * attached last, so this initial checking writes nothing.
     */
    private void setInitialWhatsApptype() {
        boolean isWhatsAppChecked = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE);
        boolean isWhatsAppGbChecked = sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE);

        boolean isWhatsAppBusinessChecked = !isWhatsAppChecked && !isWhatsAppGbChecked;


        // Hide all;

        whatsAppId.setVisibility(View.GONE);
        whatsAppBusinessId.setVisibility(View.GONE);
        whatsAppGbId.setVisibility(View.GONE);

        // Show installed

        if (GetSystemData.isAppInstalled(GBWHATSAPP, getPackageManager())) {
            whatsAppGbId.setChecked(isWhatsAppGbChecked);
            whatsAppGbId.setVisibility(View.VISIBLE);
        }

        if (GetSystemData.isAppInstalled(WHATSAPP_BUSINESS, getPackageManager())) {
            whatsAppBusinessId.setChecked(isWhatsAppBusinessChecked);
            whatsAppBusinessId.setVisibility(View.VISIBLE);
        }

        if (GetSystemData.isAppInstalled(WHATSAPP, getPackageManager())) {
            whatsAppId.setChecked(isWhatsAppChecked);
            whatsAppId.setVisibility(View.VISIBLE);
        }

        // Set Listener;

        whatsAppGbId.setOnCheckedChangeListener((compoundButton, b) -> {
            sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE, b);
        });

        // Checking the business button stores false for the WHATSAPP flag, and unchecking it
        // stores true. The GBWHATSAPP flag is not touched here; onRadioButtonClicked writes both
        // flags on a click.
        whatsAppBusinessId.setOnCheckedChangeListener((compoundButton, b) -> {
            sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE, !b);
        });

        whatsAppId.setOnCheckedChangeListener((compoundButton, b) -> {
            sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE, b);
        });
    }

    public void openInstantMessageArea(View view) {
        startActivity(new Intent(this, InstantMessages.class));
    }

    public void openExtractMemberArea(View view) {
        startActivity(new Intent(this, ContactActivity.class));
    }

    /**
     * Only the overlay request is handled. The result code is not consulted; the answer from the
     * overlay settings screen is read back through Settings.canDrawOverlays instead. If granted,
     * instant messaging is stored on and its area shown. If not, the switch is unchecked, which
     * re-enters its listener, and the flag is stored false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode = " + requestCode + "   f  " + resultCode);
        if (requestCode == APP_PERMISSION_REQUEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_INSTANT_MESSAGING, true);
                instantMessagetextId.setVisibility(View.VISIBLE);
            } else {
                enableInstantMessages.setChecked(false);
                instantMessagetextId.setVisibility(View.GONE);
                sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_INSTANT_MESSAGING, false);
            }
        }
    }

    /**
     * Back only finishes; nothing is saved here. Edits in the cool-down, delay and prefix fields
     * that were never saved by their buttons are dropped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /*
    * Set Listeners of all switch button
    * */
    private void setListener() {
        // The flag is stored as soon as the switch changes. Turning it on without overlay
        // permission on API 23+ shows a dialog. Accepting opens the system overlay screen, and
        // onActivityResult settles the switch. Declining unchecks the switch, which re-enters this
        // listener's off branch, and the flag is then stored false again.
        enableInstantMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_INSTANT_MESSAGING, isChecked);
                if (isChecked) {
                    instantMessagetextId.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !Settings.canDrawOverlays(SettingActivity.this)) {
                        GetSystemData.showMessagePurchase(
                                SettingActivity.this,
                                getString(R.string.allow_display_over_for_Instant_messages),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, APP_PERMISSION_REQUEST);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        enableInstantMessages.setChecked(false);
                                        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_INSTANT_MESSAGING, false);
                                        instantMessagetextId.setVisibility(View.GONE);
                                        dialog.dismiss();
                                    }
                                });
                    }
                } else {
                    instantMessagetextId.setVisibility(View.GONE);
                }
            }
        });

        enableBeforeName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_BEFORE_HEADING, isChecked);
            }
        });

        // Only this switch controls whether the extract-members entry is visible. The stored flag
        // has the same default true used in setFirstValues.
        savedMembers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    extractMembers.setVisibility(View.VISIBLE);
                else
                    extractMembers.setVisibility(View.GONE);

                sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ALL_SAVED_NON_SAVED_MEMBERS, isChecked);
            }
        });

        enableAfterName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_AFTER_HEADING, isChecked);
            }
        });

        enableAwayMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_AWAY_MESSAGE, isChecked);
            }
        });
        askUserToSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println("askUserToSend  = " + isChecked);
                sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ASK_USER_TO_SEND, isChecked);
            }
        });
        sendWhatsAppMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_WHATS_APP_MESSAGES, isChecked);
            }
        });

        // Turning SMS on shows the prefix area and a warning first, and only the positive button
        // stores true. The negative button unchecks the switch, which runs this listener again
        // with false, so the area is hidden and false stored. Turning SMS off stores at once.
        sendTextMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    mobilePrefLayout.setVisibility(View.VISIBLE);
                    GetSystemData.showMessagePurchase(
                            SettingActivity.this,
                            getString(R.string.sms_warning),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES,isChecked);
                                    dialog.dismiss();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendTextMessages.setChecked(false);
                                    dialog.dismiss();
                                }
                            });

                }else{
                    mobilePrefLayout.setVisibility(View.GONE);
                    sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES,isChecked);
                }
            }
        });

        // Order matters when turning the summary off: askUserToSend's stored value is copied into
        // the RETAINED key before askUserToSend is unchecked, because the uncheck fires that
        // switch's listener, which stores false. Copying afterwards would always retain false.
        // Example: with ask on, summary off gives retained true and ask false; summary on then
        // checks ask again.
        enableSummary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_CALL_SUMMARY, isChecked);

                if (isChecked == false) {
                    System.out.println("checked not true");
                    sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ASK_USER_TO_SEND_RETAINED, sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ASK_USER_TO_SEND));
                    askUserToSend.setChecked(false);
                    askUserToSend.setClickable(false);
                } else {
                    System.out.println("checked  true");
                    askUserToSend.setChecked(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ASK_USER_TO_SEND_RETAINED));
                    askUserToSend.setClickable(true);
                }
            }
        });

        // Clamps typed values into 1 to 10 while typing: "0" becomes "1" and "25" becomes "10".
        // setText re-enters this watcher, and the second pass sees an in-range value and stops.
        // Empty text is left alone. Clamping only edits the field; saveSendDelay is what stores
        // it.
        sendDelay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sendDelayValue = sendDelay.getText().toString();
                if (!sendDelayValue.equals("")) {
                    int currentDelay = Integer.parseInt(sendDelayValue);
                    if (currentDelay < 1)
                        sendDelay.setText("1");
                    else if (currentDelay > 10)
                        sendDelay.setText("10");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * When Activity Start from background to foreground Then start OnResume()
     */
    @Override
    protected void onResume() {
        // Runs on every return to this screen, including returns from the settings screens that
        // these handlers open.
        super.onResume();
        if (isNotificationPermissionAsked) {
            //Checking if notification Permission is granted.
            enableWhatsAppTrigger.setChecked(notificationListenerUtils.isNotificationServiceEnabled());
            this.sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED, notificationListenerUtils.isNotificationServiceEnabled());
            if (notificationListenerUtils.isNotificationServiceEnabled()) {
                whatsappTriggerLayout.setVisibility(View.VISIBLE);
            }else{
                whatsappTriggerLayout.setVisibility(View.GONE);
            }
        }
        // The toast confirms the return from the settings screen whatever the user chose. The row
        // is then greyed if the app is now exempt, but it is never re-enabled here.
        if (isBatteryOptimAsked) {
            isBatteryOptimAsked = false;
            boolean optimized = true;
            Toast.makeText(this, R.string.batteryOptimDone, Toast.LENGTH_LONG).show();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    optimized = false;
                }
            }
            // Grey out the battery optimization option when the app is already exempt
            LinearLayout bo = findViewById(R.id.batteryOptim);
            if (optimized) {
                bo.setEnabled(false);
                TextView tx = findViewById(R.id.batteryOptimText);
                tx.setTextColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Both permission entries delegate to GetSystemData and pass true as the second argument.
     */
    public void askAccessibilityPermission(View view) {
        GetSystemData.askAccessibilityPermission(this, true);
    }

    public void askCallLogPermission(View view) {
        GetSystemData.enableCallLog(this, true);
    }

    /**
     * Shows the same overlay dialog as the instant-messaging switch, but declining only closes it
     * and leaves the switch and stored flag unchanged. After acceptance the result goes through
     * onActivityResult. Below API 23 this handler does nothing.
     */
    public void instantMessagePermission(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            GetSystemData.showMessagePurchase(
                    this,
                    getString(R.string.allow_display_over_for_Instant_messages),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, APP_PERMISSION_REQUEST);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }


    }

    /**
     * Goes through miuiPermission, which falls back to the call-log request when the flag is
     * false.
     */
    public void askMiuiPermission(View view) {
        miuiPermission();
    }

    public void selectCountry(View view) {
        showCountryCode();
    }

    /**
     * COUNTRY_PICKER is the tag for the dialog fragment in the support fragment manager.
     */
    void showCountryCode() {
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    }

    /**
     * Reads the property through reflection on android.os.SystemProperties.get, which is outside
     * the public SDK, hence the lint suppression. invoke is given the class as target, and a
     * static method ignores its target. The flag turns true only for a non-empty value; the caught
     * reflection exceptions are printed and leave the flag false.
     */
    void isMiuiPhone() {

        try {
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String miui = (String) get.invoke(c, "ro.miui.ui.version.code");
            if (!miui.isEmpty()) {
                this.isMiuiPhone = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }


    /**
     * The positive button sets WAMM_CALL_MOBILE_IS_ALREADY_RUN to true before it opens this app's
     * details page in system settings. Cancel only closes the dialog. When the flag is false, the
     * call-log request runs instead.
     */
    void miuiPermission() {
        if (this.isMiuiPhone) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.miuiPermissionText));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_ALREADY_RUN, true);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } else

            GetSystemData.enableCallLog(this, true);
    }


    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen; other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * save cool down days
     *
     * @param view
     */
    public void saveCoolDownDays(View view) {



        // At most three characters are accepted, so the largest value is 999 and parseInt cannot
        // overflow. Example: "1000" shows daysUptoLimit and stores nothing.
        String coolDownValue = coolDownDays.getText().toString();
        if (!coolDownValue.equals("")) {
            if (coolDownValue.length() > 3) {
                Toast.makeText(this, getString(R.string.daysUptoLimit), Toast.LENGTH_LONG).show();

            } else {

                int currentCoolDown = Integer.parseInt(coolDownDays.getText().toString());
                // The cool-down table is cleared only when the value changes. Example: with 7
                // stored, "14" clears the table and stores 14, while "7" keeps the entries and
                // just saves 7 again.
                if (currentCoolDown != sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS)) {
                    // Other screens and backupData close the shared connection, so it is opened again.
                    dbHandler = DatabaseHandler.openConnection(getApplicationContext());
                    dbHandler.clearCoolDownTable();
                }
                sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS, currentCoolDown);
                Toast.makeText(this, getString(R.string.daysSaved), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.coolDownValidation), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Save MessageSending delay in sharedPreferences;
     *
     * @param view
     */
    public void saveSendDelay(View view) {
        // Empty and out-of-range input get the same sendDelayLimit toast. Example: "0" and "11"
        // are refused and "5" is stored.
        String sendDelayValue = sendDelay.getText().toString();
        if (!sendDelayValue.equals("")) {
            int currentDelay = Integer.parseInt(sendDelay.getText().toString());
            if (currentDelay > 10 || currentDelay < 1) {
                Toast.makeText(this, getString(R.string.sendDelayLimit), Toast.LENGTH_LONG).show();
            } else {
                sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_SEND_DELAY, currentDelay);
                Toast.makeText(this, getString(R.string.sendDelaySaved), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.sendDelayLimit), Toast.LENGTH_LONG).show();
        }
    }

    public void saveMobilePrefixes(View view){
        String mobilePrefixes = mobilePrefixesEditText.getText().toString();
        // The pattern accepts runs of digits, each followed by any number of commas, and nothing
        // else. "91,92" and "91,,92," pass; "91 92" and "+91" fail on the space and the plus. The
        // text is stored exactly as typed.
        if(mobilePrefixes.matches("^([0-9]+[,]*)*$")) {
            this.sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_MOBILE_PREFIXES, mobilePrefixes);
            Toast.makeText(this, getString(R.string.mobile_prefixes_success), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, getString(R.string.mobile_prefixes_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void saveDigitalCard(View view) {

    }

    /**
     * A click writes both flags, leaving them in one of the three states that
     * setInitialWhatsApptype decodes: WHATSAPP true and GB false, WHATSAPP false and GB true, or
     * both false for the business app. A view that is not checked writes nothing.
     */
    public void onRadioButtonClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.whatsAppId:
                if (checked) {
                    sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE, true);
                    sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE, false);
                }
                break;
            case R.id.whatsAppGbId:
                if (checked) {
                    sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE, false);
                    sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE, true);
                }
                break;
            case R.id.whatsAppBusinessId:
                if (checked) {
                    sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE, false);
                    sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE, false);
                }
                break;
        }
    }

    /**
     * Stores the group's constant only for the button that is now checked, and setFirstValues maps
     * the same constants back to buttons. onFireMessageClicked and onDualSimClicked follow the
     * same pattern.
     */
    public void onPostCallClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.pcpBoth:
                if (checked)
                    sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_POST_CALL_PREFERENCES, SharedData.POST_CALL_PREFERENCES_BOTH);
                    break;

            case R.id.pcpInbound:
                if (checked)
                    sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_POST_CALL_PREFERENCES, SharedData.POST_CALL_PREFERENCES_INBOUND);
                    break;

            case R.id.pcpOutbound:
                if (checked)
                    sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_POST_CALL_PREFERENCES, SharedData.POST_CALL_PREFERENCES_OUTBOUND);
                    break;
        }
    }

    public void onFireMessageClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.fmBoth:
                if (checked)
                    sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_FIRE_MESSAGE_PREFERENCES, SharedData.FIRE_MESSAGE_BOTH);
                break;

            case R.id.fmInstant:
                if (checked)
                    sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_FIRE_MESSAGE_PREFERENCES, SharedData.FIRE_MESSAGE_INSTANT);
                break;

            case R.id.fmPostCall:
                if (checked)
                    sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_FIRE_MESSAGE_PREFERENCES, SharedData.FIRE_MESSAGE_POST_CALL);
                break;
        }
    }

    public void onDualSimClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.dsBoth:
                if (checked)
                    sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_DUAL_SIM_PREFERENCES, SharedData.DUAL_SIM_BOTH);
                break;

            case R.id.dsSim1:
                if (checked)
                    sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_DUAL_SIM_PREFERENCES, SharedData.DUAL_SIM_1);
                break;

            case R.id.dsSim2:
                if (checked)
                    sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_DUAL_SIM_PREFERENCES, SharedData.DUAL_SIM_2);
                break;
        }
    }

    /**
     * A confirmation that cannot be cancelled; only OK opens the system screen for a new
     * lock-screen credential through DevicePolicyManager.ACTION_SET_NEW_PASSWORD. Nothing is
     * stored, and no result is read back.
     */
    public void turnOffScreenPermission(View view) {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.attention))
                .setMessage(getString(R.string.lockScreenSecurity))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Marks the request so the next onResume shows the toast and re-checks exemption. Below API 23
     * this handler does nothing and the flag stays false.
     */
    public void disableBatteryOptimization(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isBatteryOptimAsked = true;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }

    }

    /**
     * Takes every SharedData entry except the serial number, IMEI, login and MAC address keys,
     * adds the extracted contacts, and writes both as Gson JSON to a new file in the public
     * Downloads folder. The file name starts with the current milliseconds, so each backup gets
     * its own file.
     */
    public void backupData(View view){
        Map<String, ?> backupdata = sharedData.backupData();
        backupdata.remove(SharedData.WAMM_CALL_MOBILE_SERIAL_NO);
        backupdata.remove(SharedData.WAMM_CALL_MOBILE_IMEI);
        backupdata.remove(SharedData.WAMM_CALL_MOBILE_ISLOGIN);
        backupdata.remove(SharedData.WAMM_CALL_MOBILE_SERIA_MAC_ADDRESS);

        // This local handler shadows the static field; it is opened and closed around the single
        // read.
        DatabaseHandler dbHandler = DatabaseHandler.openConnection(this);
        ArrayList<FinalPayload> contacts = dbHandler.getExtractedMembersData();
        dbHandler.closeConnection();
        SettingsData settingData = new SettingsData(backupdata,contacts);

        String json = new Gson().toJson(settingData);


        // Get the directory where the file should be saved
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);


        // Create a file with the given JSON data
        File file = new File(directory, System.currentTimeMillis()+"_responder.json");

        try {
            // A write failure shows backup_failed and nothing is shared. On success the file is
            // shared through FileProvider, and the authority string must match a provider declared
            // for this app or getUriForFile throws.
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(json.getBytes());
            outputStream.close();
            Toast.makeText(this, getString(R.string.backup_success), Toast.LENGTH_SHORT).show();
            // Create a share intent with the file as the attachment
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.dalvavan.mobile.provider", file));
            shareIntent.setType("application/json");

            // Start the share activity
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_backup_file)));

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
        }

    }

    public void restoreData(View view){
        // The Downloads path is set as intent data together with the JSON type, and the chosen
        // document comes back to activityResultLauncher.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri mUri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
        intent.setDataAndType(mUri, "application/json");
        activityResultLauncher.launch(intent);
    }

    // Open files
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Registered as a field initializer, so registration happens before the activity
                // starts, as the result API requires. A cancelled pick does nothing, and a chosen
                // document is read only after the user confirms the overwrite dialog.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Uri data = result.getData().getData();

                    if (data != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.restore_backup));
                        builder.setMessage(getString(R.string.are_you_sure_you_want_to_restore_the_backup_your_current_app_settings_will_be_overwritten));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The whole document is read line by line and the lines are
                                    // joined without separators. JSON allows no raw line breaks
                                    // inside strings, so only whitespace between tokens is lost.
                                    InputStream inputStream = getContentResolver().openInputStream(data);
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                                    StringBuilder stringBuilder = new StringBuilder();
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        stringBuilder.append(line);
                                    }
                                    reader.close();
                                    inputStream.close();

                                    // Read JSON data from the stringBuilder and store it in the jsonData variable
                                    String jsonData = stringBuilder.toString();

                                    // Parse the string into a SettingData objects using Gson
                                    Gson gson = new Gson();
                                    // Malformed JSON raises JsonSyntaxException, a subclass of
                                    // JsonParseException, so it reaches the same catch as read
                                    // errors and shows restore_failed.
                                    SettingsData settingsData = gson.fromJson(jsonData, SettingsData.class);
                                    // An empty file, or one without settings or contacts, is no
                                    // backup: nothing is changed.
                                    if (settingsData == null || settingsData.getSettings() == null || settingsData.getContacts() == null)
                                        throw new JsonParseException("not a backup file");
                                    // Settings are written first. Contacts are then replaced as a
                                    // whole: the table is cleared and each backed-up contact is
                                    // added in file order.
                                    sharedData.restoreData(settingsData.getSettings());

                                    DatabaseHandler dbHandler = DatabaseHandler.openConnection(SettingActivity.this);
                                    dbHandler.clearExtractedContacts();
                                    for(FinalPayload contact : settingsData.getContacts()){
                                        dbHandler.addExtractedContacts(contact);
                                    }
                                    // Closes the screen, whose widgets still show the values from
                                    // before the restore.
                                    finish();
                                } catch (IOException | JsonParseException e) {
                                    e.printStackTrace();
                                    Toast.makeText(SettingActivity.this, getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();


                    }
                }
            });

    /**
     * Also called from the trigger switch's listener, with that switch as the view. Positive
     * requests listener access through notificationListenerPermissionLauncher and marks it asked,
     * so onResume re-syncs as well. Negative unchecks the trigger switch, which re-enters its
     * listener, hides the area and stores false.
     */
    public void askNotificationPermission(View view) {
        NotificationListenerUtil notificationListenerUtil = new NotificationListenerUtil(this);
        // open a alertDialog;
        PermissionDialog permissionDialog = new PermissionDialog(this);
        Bundle bundle = new Bundle();
        bundle.putString(PermissionDialog.PERMISSION_DIALOG_MSG, getString(R.string.permission_dialog_msg));
        permissionDialog.showDialog(bundle, (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Ask Notification permission;
                    notificationListenerUtil.requestNotificationListenerPermission(notificationListenerPermissionLauncher);
                    isNotificationPermissionAsked = true;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    enableWhatsAppTrigger.setChecked(false);
                    dialog.dismiss();
                    break;
            }
        });
    }
    // Sync the trigger switch with the notification listener permission on return
    private final ActivityResultLauncher<Intent> notificationListenerPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Runs when the user returns from the listener permission screen, whatever the
                // result code. The switch's own listener reacts if its state changes, and the next
                // line stores the flag directly for the case where it did not change.
                enableWhatsAppTrigger.setChecked(notificationListenerUtils.isNotificationServiceEnabled());
                this.sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED, notificationListenerUtils.isNotificationServiceEnabled());
            });
}
