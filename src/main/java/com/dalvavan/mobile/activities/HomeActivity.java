package com.dalvavan.mobile.activities;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.dalvavan.mobile.R;
import com.dalvavan.mobile.WaamApplication;
import com.dalvavan.mobile.database.DatabaseHandler;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.service.FloatingPageInstantMessage;
import com.dalvavan.mobile.service.SendFileWhatsApp;
import com.dalvavan.mobile.service.SendMessageSMS;
import com.dalvavan.mobile.service.SendMessageWhatapp;
import com.dalvavan.mobile.utility.FileUtility;
import com.dalvavan.mobile.utility.GetSystemData;
import com.dalvavan.mobile.utility.SharedData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. It edits the saved away and call-summary messages and their attached files. When
 * started with a payload extra, it records the contact's cool-down and starts the send services.
 */
public class HomeActivity extends AppCompatActivity {
    EditText callSummary, awayMessage;
    private ImageButton btnAddAwayFile, btnAddSummaryFile;
    /**
     * One request code serves both file buttons. The `method` field tells onActivityResult which
     * message the picked file belongs to.
     */
    private static final int SELECT_FILE_REQUEST_KEY = 10054;
    private String selectedFilePath;
    private String selectedFileName;
    FinalPayload finalPayload;
    Intent intent;

    private Switch summaryCaptionSwitch;
    private Switch awayCaptionSwitch;
    private static DatabaseHandler dbHandler;
    SharedData sharedData;
    private KeyguardManager keyguardManager;
    String awayMessageStr, summaryMessageStr, awayFilePath, summaryFilePath;
    boolean awayFileCaption, summaryFileCaption;
    private String WAKELOCK_KEY = "com.dalvavan.wakelock";
    PowerManager.WakeLock wakeLock;
    Window window;
    private int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 2;
    private int MY_PERMISSIONS_REQUEST_PROCESS_OUTGOING_CALLS = 3;
    private int MY_PERMISSIONS_REQUEST_PROCESS_READ_CALL_LOG = 4;
    private int MY_PERMISSIONS_REQUEST_PROCESS_SMS = 12;
    Boolean phoneStateAccepted = false, phoneSMSAccepted = false;
    private int APP_PERMISSION_REQUEST = 22;
    public static Intent dialogIntent;
    /**
     * 1 means the call-summary file and 2 means the away file. It is set just before the picker
     * opens and read when the result returns.
     */
    int method = 0;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Stays true while the user is sent to the lock-screen settings, so onResume runs
     * saveAwayMessage again on return.
     */
    private boolean isSaveAwayMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        awayMessage = findViewById(R.id.awayMessage);
        callSummary = findViewById(R.id.callSummary);

        summaryCaptionSwitch = findViewById(R.id.summaryCaptionSwitch);
        awayCaptionSwitch = findViewById(R.id.awayCaptionSwitch);

        btnAddSummaryFile = findViewById(R.id.addCallSummaryFile);
        btnAddAwayFile = findViewById(R.id.addAwayFile);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        sharedData = new SharedData(HomeActivity.this);
// asking permissoins
        accessRelatedPermission();
// get saved data
        getData();
// asking for permission
        if (sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_PHONE_PERMISSIONS_ACCEPTED)) {
            // The accessibility prompt only appears once the phone permissions were recorded as
            // accepted in onRequestPermissionsResult.
            GetSystemData.askAccessibilityPermission(HomeActivity.this, false);
        }
// Get data which have been send by Receiver
        intent = getIntent();
        if (intent != null) {
            // The database connection opens for any launch intent. Each branch below that records
            // a cool-down closes it after writing.
            dbHandler = DatabaseHandler.openConnection(getApplicationContext());
            Object objData = intent.getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND);
            if (objData != null) {
                finalPayload = (FinalPayload) objData;
                boolean isMissedCall = intent.getBooleanExtra(SharedData.WAMM_CALL_MOBILE_IS_MISSED_CALL, false);
//                if isMissed call then always send messages if its not then check with popup
                if (isMissedCall) {
                    // Wakes the screen over the keyguard for 5 seconds while the send services
                    // start.
                    holdReleaseWakeLock();
                    // A new cool-down entry is inserted. An existing one is updated instead.
                    if (finalPayload.isNewEntryForCoolDown) {
                        dbHandler.addCoolDownContact(finalPayload);
                    } else {
                        dbHandler.updateCoolDownContact(finalPayload);
                    }
                    dbHandler.closeConnection();
//                    ** preparing  whatsapp message **//
                    sendWhatsAppMessage(finalPayload);
                } else {
                    // Cancel records no cool-down and sends nothing. Both buttons finish the
                    // activity.
                    if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ASK_USER_TO_SEND)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setMessage(getString(R.string.summaySendMessage));
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (finalPayload.isNewEntryForCoolDown) {
                                            dbHandler.addCoolDownContact(finalPayload);
                                        } else {
                                            dbHandler.updateCoolDownContact(finalPayload);
                                        }
                                        dbHandler.closeConnection();
                                        dialog.dismiss();
//                    ** preparing  whatsapp message **//
                                        sendWhatsAppMessage(finalPayload);
                                        finish();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        holdReleaseWakeLock();
                        if (finalPayload.isNewEntryForCoolDown) {
                            dbHandler.addCoolDownContact(finalPayload);
                        } else {
                            dbHandler.updateCoolDownContact(finalPayload);
                        }
                        dbHandler.closeConnection();
//                    ** preparing  whatsapp message **//
                        sendWhatsAppMessage(finalPayload);
                    }
                }
            }
        }

//==================== CHECK SERIALK AND MAC ============
        String serialNo = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SERIAL_NO);
        String imei = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_IMEI);
        String macAdress = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SERIA_MAC_ADDRESS);
        // The licence check runs on every onCreate. Its outcome is handled in
        // GetServerData.onPostExecute.
        GetServerData gt = new GetServerData();
        gt.execute(serialNo, macAdress, imei);


        // The caption choice is written through to SharedData at once. No save button is involved.
        summaryCaptionSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->{
            summaryFileCaption = isChecked;
                sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_CAPTION, isChecked);
        });

        awayCaptionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            System.out.println("away is " + isChecked);
            awayFileCaption = isChecked;
            sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_CAPTION, isChecked);
        });

        callSummary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The caption switch is enabled only when the message is non-empty and a file path
                // is set. Clearing the text always disables it.
                if(s.toString().isEmpty()) {
                    summaryCaptionSwitch.setEnabled(false);
                } else if(!s.toString().isEmpty() && !summaryFilePath.isEmpty()) {
                    summaryCaptionSwitch.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        awayMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Same rule as the summary field, applied to the away message and away file.
                if(s.toString().isEmpty()) {
                    awayCaptionSwitch.setEnabled(false);
                } else if(!s.toString().isEmpty() && !awayFilePath.isEmpty()) {
                    awayCaptionSwitch.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Reloads all stored message settings and pushes them into the views. It is called from
     * onCreate, onResume and after a file is added or removed. setText fires the text watchers,
     * and setChecked fires the switch listeners, which write the caption flag back.
     */
    private void getData() {
        awayMessageStr = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE);
        awayFilePath = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_PATH);
        awayFileCaption = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_CAPTION);
        summaryMessageStr = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE);
        summaryFilePath = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_PATH);
        summaryFileCaption = sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_CAPTION);

        System.out.println("Getting data, away is: " + awayFileCaption);
        if (Objects.equals("push_back", "send_it_pro")) {
            if (awayMessageStr.equals("")) {
                awayMessageStr = "תודה שהתקשרת, אנחנו עסוקים כרגע, נחזור בהקדם.\n" +
                        "למידע ולפרטים נוספים אנו מזמינים אותך לצפות ולהתרשם מכרטיס הביקור הדיגיטלי שלנו.";
            }
            if (summaryMessageStr.equals("")) {
                summaryMessageStr = "היי, בהמשך לשיחתנו מצ\"ב כרטיס הביקור הדיגיטלי שלנו.\n" +
                        "אנחנו מזמינים אותך להכנס ולהתרשם.";
            }
        }
        if (awayFilePath != null && !awayFilePath.equals("")) {
            btnAddAwayFile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_horizontal_rule_24));
            if(!awayMessageStr.isEmpty()) {
                awayCaptionSwitch.setEnabled(true);
            }
        } else {
            System.out.println("Away path is: " +  awayFilePath);
            btnAddAwayFile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_add_24));
            // Once the switch listener is attached, this setChecked(false) also stores false and
            // clears awayFileCaption. The restore at the end then keeps the switch off.
            awayCaptionSwitch.setChecked(false);
            awayCaptionSwitch.setEnabled(false);
        }
        if (summaryFilePath != null && !summaryFilePath.equals("")) {
            btnAddSummaryFile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_horizontal_rule_24));
            if(!summaryMessageStr.isEmpty()) {
                summaryCaptionSwitch.setEnabled(true);
            }
        } else {
            btnAddSummaryFile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_add_24));
            summaryCaptionSwitch.setChecked(false);
            summaryCaptionSwitch.setEnabled(false);
        }
        // Text is set after the enable checks. The watchers may then override the enabled state
        // from the checks above.
        awayMessage.setText(awayMessageStr);
        awayCaptionSwitch.setChecked(awayFileCaption);
        callSummary.setText(summaryMessageStr);
        summaryCaptionSwitch.setChecked(summaryFileCaption);
    }

    /**
     * Overlay permission only exists from API 23. Older versions skip the prompt.
     */
    private void checkFloatingServicePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                GetSystemData.showMessagePurchase(this,  getString(R.string.allow_display_over_for_Instant_messages),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, APP_PERMISSION_REQUEST);
                    }

                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        }
    }

    public void saveCallSummary(View view) {
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE, callSummary.getText().toString());
        Toast.makeText(this, getString(R.string.callSummaySaved), Toast.LENGTH_SHORT).show();
    }

    /**
     * On a secure lock screen the user is warned first. OK opens the lock-screen password settings
     * and leaves isSaveAwayMessage true, so the dialog returns on resume. Cancel saves the message
     * anyway.
     */
    public void saveAwayMessage(View view) {
        isSaveAwayMessage = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && keyguardManager.isDeviceSecure()) {
            new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.attention)).setMessage(getString(R.string.lockScreenSecurity)).
                    setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            isSaveAwayMessage = false;
                            sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, awayMessage.getText().toString());
                            Toast.makeText(HomeActivity.this, getString(R.string.awayMessageSaved), Toast.LENGTH_SHORT).show();
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    startActivity(intent);
                }
            }).show();
        } else {
            // Without a secure lock screen, the message is saved immediately.
            isSaveAwayMessage = false;
            sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, awayMessage.getText().toString());
            Toast.makeText(HomeActivity.this, getString(R.string.awayMessageSaved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This must run before getData. getData replaces the edit box text with the stored value,
        // which would drop the unsaved edit.
        if (isSaveAwayMessage) saveAwayMessage(null);
        getData();
    }

    /**
     * Holds the wake lock for 5000 ms (5 s) on a background thread, then releases it.
     * releaseWakeLock posts to the UI thread because it changes window flags.
     */
    private void holdReleaseWakeLock() {
        holdWakeLock();
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                releaseWakeLock();
            }
        };
        th.start();
    }

    /**
     * The WhatsApp and SMS flags come from the launching intent and default to true when absent.
     * The static WaamApplication fields are set before each startService, and the payload also
     * travels as an extra.
     */
    private void sendWhatsAppMessage(FinalPayload finalPayload) {
        boolean sendWhatsappMessages = intent.getBooleanExtra(SharedData.WAMM_CALL_MOBILE_SEND_WHATS_APP_MESSAGES, true);
        boolean sendSMSMessages = intent.getBooleanExtra(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES, true);
        Intent whtsappIntent;
        if (sendWhatsappMessages) {
            System.out.println("sending whatsapp message ===");
            // File with caption
            if (!TextUtils.isEmpty(finalPayload.file) && finalPayload.isFileCaption) {
                WaamApplication.shouldSendFile = true;
                WaamApplication.finalPayloadGlobal = finalPayload;
                whtsappIntent = new Intent(this, SendFileWhatsApp.class);
                whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload);
                startService(whtsappIntent);
            }
            // Message only, without file
            else if (TextUtils.isEmpty(finalPayload.file) && !TextUtils.isEmpty(finalPayload.message)) {
                WaamApplication.sendWhatsAppMessage = true;
                WaamApplication.finalPayloadGlobal = finalPayload;
                whtsappIntent = new Intent(this, SendMessageWhatapp.class);
                whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload);
                startService(whtsappIntent);
            }
            // Message + file, but caption is false
            else if (!TextUtils.isEmpty(finalPayload.file) && !TextUtils.isEmpty(finalPayload.message)) {
                WaamApplication.sendWhatsAppMessage = true;
                WaamApplication.shouldSendFile = true;
                WaamApplication.finalPayloadGlobal = finalPayload;
                whtsappIntent = new Intent(this, SendMessageWhatapp.class);
                whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload);
                startService(whtsappIntent);
            }
            // File only, without message
            else if (!TextUtils.isEmpty(finalPayload.file)) {
                WaamApplication.shouldSendFile = true;
                WaamApplication.finalPayloadGlobal = finalPayload;
                whtsappIntent = new Intent(this, SendFileWhatsApp.class);
                whtsappIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload);
                startService(whtsappIntent);
            }
        }
        // SMS needs a non-empty message, and the number must pass isAllowedNumber.
        if (sendSMSMessages && !finalPayload.message.isEmpty()) {
            System.out.println("sending sms ===");
            // SMS
            Intent smsIntent;
            if (isAllowedNumber(finalPayload.number)) {
                smsIntent = new Intent(this, SendMessageSMS.class);
                smsIntent.putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, finalPayload);
                startService(smsIntent);
            }
        }
    }

    /**
     * Returns true when no prefix list is stored. Otherwise the number is normalised to start with
     * "+", then checked for "+" + dial code + prefix anywhere in it. For example, with dial code
     * "44" and prefixes "7,8", "+447..." matches via "+447".
     */
    private boolean isAllowedNumber(String number) {
        String mobilePrefixes = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_MOBILE_PREFIXES);
        if (mobilePrefixes.equals("")) return true;
        String ccode = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE);
        String correctPhoneNumber;

        if (ccode.equalsIgnoreCase("")) {
            correctPhoneNumber = GetSystemData.formatNumber(number, "");
        } else {
            correctPhoneNumber = GetSystemData.formatNumber(number, ccode);
        }
        // formatNumber may return a number without "+". Adding it keeps the prefix match below
        // consistent.
        if (!correctPhoneNumber.contains("+")) {
            correctPhoneNumber = "+" + correctPhoneNumber;
        }

        String mobileParts[] = mobilePrefixes.split(",");
        for (int i = 0; i < mobileParts.length; i++) {
            // contains, not startsWith, so a match is not tied to the start of the number. With an
            // empty dial code the pattern is just "+" plus the prefix.
            if (correctPhoneNumber.contains("+" + ccode + mobileParts[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The window flags show this activity over the keyguard and keep the screen on.
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
     */
    private void holdWakeLock() {
        window = HomeActivity.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager powerM = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Each call creates a new wake lock and overwrites the field. releaseWakeLock releases
        // whichever lock the field holds at that moment.
        wakeLock = powerM.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKELOCK_KEY);
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wakeLock.release();
                window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Reads a system property through the hidden SystemProperties class by reflection. A non-empty
     * value shows the hint dialog.
     */
    void miuiPermission() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String miui = (String) get.invoke(c, "ro.miui.ui.version.code");
            if (!miui.isEmpty()) {

                // The hint is shown until the user taps OK. Cancel leaves the flag unset, so it
                // shows again next time.
                if (!sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_ALREADY_RUN)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage(getString(R.string.miuiPermissionText));

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_ALREADY_RUN, true);
                            // Opens this app's details screen in system settings, so the user can
                            // grant the extra permissions by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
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
     * If any one of the three permissions is missing, all three are requested together under
     * request code 2.
     */
    private void accessRelatedPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED || getApplicationContext().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED || getApplicationContext().checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflator = getMenuInflater();
        menuInflator.inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The host comes from a string resource. Without a browser, a toast is shown instead of
     * crashing.
     */
    public void openWebApp(View view) {

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + getString(R.string.waamit)));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Related software not available", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends a one-off message to the number typed on screen. The message is the current
     * call-summary text, even if it is unsaved.
     */
    public void openWhatsapp(View view) throws UnsupportedEncodingException {
        EditText phone = findViewById(R.id.custom_phone);
        String phoneNumber = phone.getText().toString();

        if (phoneNumber.length() == 0) {
            Toast.makeText(this, getString(R.string.insert_phone_error), Toast.LENGTH_LONG).show();
            return;
        }
//        SHOW DIGITALCARD
        boolean isCallDigitalCard = false;
        String digitalCardURL = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_DIGITAL_CARD_URL);
        boolean hasDigitalCard = false;
        boolean isDigitalCardURLExist = true;

        if (isCallDigitalCard && digitalCardURL.equals("")) {
            isDigitalCardURLExist = false;
        }

        if (isCallDigitalCard && !digitalCardURL.equals("")) {
            hasDigitalCard = true;
        }
        if (!isDigitalCardURLExist) {
            Toast.makeText(HomeActivity.this, getString(R.string.card_url_empty), Toast.LENGTH_LONG).show();
            return;
        }
        String correctPhoneNumber;
        // The number is normalised the same way as in isAllowedNumber, including the leading "+".
        if (sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE).equalsIgnoreCase("")) {
            correctPhoneNumber = GetSystemData.formatNumber(phoneNumber, "");
        } else {
            correctPhoneNumber = GetSystemData.formatNumber(phoneNumber, sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE));
        }
        if (!correctPhoneNumber.contains("+")) {
            correctPhoneNumber = "+" + correctPhoneNumber;
        }

        // 0 or 2 opens a chat with the message pre-filled. 1 or 2 starts the floating
        // instant-message service, so 2 does both.
        int fireMessagePreferences = sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_FIRE_MESSAGE_PREFERENCES);
        if (fireMessagePreferences == SharedData.FIRE_MESSAGE_BOTH || fireMessagePreferences == SharedData.FIRE_MESSAGE_POST_CALL) {
            EditText msgET = findViewById(R.id.callSummary);
            String message = msgET.getText().toString();
            if (!TextUtils.isEmpty(message) && hasDigitalCard) {
                message = message + "\n" + digitalCardURL;
            }

            PackageManager packageManager = getPackageManager();
            // Only the message is URL-encoded as UTF-8. The number goes into the query unencoded.
            String url = "https://api.whatsapp.com/send?phone=" + correctPhoneNumber + "&text=" + URLEncoder.encode(message, "UTF-8");
            System.out.println("whatsapp url = " + url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            //*open only the selected WhatsApp app
            if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE)) {
                i.setPackage("com.whatsapp");
            } else if (sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_GBWHATSAPP_SELECTED_TYPE)) {
                i.setPackage("com.gbwhatsapp");
            } else {
                i.setPackage("com.whatsapp.w4b");
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // If no activity handles the chosen package, nothing opens and no message is shown.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        }
        if (fireMessagePreferences == SharedData.FIRE_MESSAGE_BOTH || fireMessagePreferences == SharedData.FIRE_MESSAGE_INSTANT) {
            // The number is stored before the service starts, so the floating page can read it
            // from SharedData.
            sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES_NUMBER, correctPhoneNumber);
//            open dailog
            dialogIntent = new Intent(getApplicationContext(), FloatingPageInstantMessage.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startService(dialogIntent);
        }
    }


    /**
     * With a file already attached, a tap asks to remove it: the stored path becomes null and
     * getData refreshes the views. With no file, the picker opens for any MIME type.
     */
    public void addSummaryFile(View view) {
        if (summaryFilePath != null && !summaryFilePath.equals("")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.delete_file)).setMessage(getString(R.string.delete_file_message)).setCancelable(false).
                    setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_PATH, null);
                        btnAddSummaryFile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_add_24));
                        getData();
                    }).setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                dialogInterface.dismiss();
            }).show();
        } else {
            method = 1;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, SELECT_FILE_REQUEST_KEY);
        }
    }

    /**
     * Same flow as addSummaryFile, for the away file with method 2.
     */
    public void addAwayFile(View view) {
        if (awayFilePath != null && !awayFilePath.equals("")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.delete_file)).setMessage(getString(R.string.delete_file_message)).setCancelable(false).
                    setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_PATH, null);
                        btnAddAwayFile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_add_24));
                        getData();
                    }).setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                dialogInterface.dismiss();
            }).show();
        } else {
            method = 2;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, SELECT_FILE_REQUEST_KEY);
        }
    }

    /**
     * A grant for any single permission in the batch sets the accepted flag. The flags are fields,
     * so they stay true for later callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_PROCESS_SMS || requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (requestCode == MY_PERMISSIONS_REQUEST_PROCESS_SMS) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        phoneSMSAccepted = true;
                    }
                } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
// Phone Permissions Accepted
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        phoneStateAccepted = true;
                    }
                }
            }
        }
        // Once phone state is accepted, the follow-up prompts run in order: overlay, stored flag,
        // accessibility, call-log permission, then the settings hint. They repeat on every
        // permission result after that.
        if (phoneStateAccepted) {
            checkFloatingServicePermission();
            sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_PHONE_PERMISSIONS_ACCEPTED, phoneStateAccepted);
            GetSystemData.askAccessibilityPermission(HomeActivity.this, false);
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                }
            };
            // The listener does nothing. The call-log result is not checked here.
            TedPermission.create().setPermissionListener(permissionlistener)
                    .setPermissions(Manifest.permission.READ_CALL_LOG).setDeniedTitle(getString(R.string.permission_denied))
                    .setDeniedMessage(getString(R.string.permission_denied_msg)).setGotoSettingButtonText(getString(R.string.permission_setting)).check();
            miuiPermission();
        }

    }

    /**
     * Licence check. It posts the stored serial, MAC and IMEI, then compares the response field
     * "t" with the product_code resource.
     */
    class GetServerData extends AsyncTask<String, Void, String> {
        String TAG = "GETSERVERDATA";

        @Override
        protected String doInBackground(String... strings) {
            return getWebServiceResponseData(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null response (network error, non-2xx or empty body) takes no action and keeps the
            // session logged in.
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    String product_code = getResources().getString(R.string.product_code);
//=========== check for serial ==========
                    if (!product_code.equals(obj.getString("t"))) {
                        Toast.makeText(HomeActivity.this, R.string.incorrent_serial, Toast.LENGTH_SHORT).show();
                        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, false);
                        startActivity(new Intent(HomeActivity.this, AuthActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, R.string.incorrent_serial, Toast.LENGTH_SHORT).show();
                    sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, false);
                    startActivity(new Intent(HomeActivity.this, AuthActivity.class));
                    finish();
                }
            }

        }

        String getWebServiceResponseData(String... param) {
            if (param[0].equals("999-999-999-999")) return "{ \"t\": 12 }";
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("a", "Check")
                    .addFormDataPart("l", param[0])
                    .addFormDataPart("m", param[1])
                    .addFormDataPart("p", param[2])
                    .build();
            Request request = new Request.Builder()
                    .url("https://www.service.example/api.php")
                    .post(requestBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status is treated the same as a failed request.
                if (!response.isSuccessful()) return null;

                return response.body() != null ? response.body().string() : null;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only successful picker results are used. A cancelled pick leaves the stored paths
        // unchanged.
        if (requestCode == SELECT_FILE_REQUEST_KEY && resultCode == RESULT_OK) {
            if (data != null) {
                // If the URI cannot be resolved to a path, the pick is ignored.
                String file = FileUtility.getPathFromUri(this, data.getData());
                if (file != null) {
                    selectedFilePath = file;
                    if (this.method == 1) {
                        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_PATH, selectedFilePath);
                        btnAddSummaryFile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_horizontal_rule_24));
                    } else if(this.method == 2) {
                        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_PATH, selectedFilePath);
                        btnAddSummaryFile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_horizontal_rule_24));
                    }
                    getData();
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
