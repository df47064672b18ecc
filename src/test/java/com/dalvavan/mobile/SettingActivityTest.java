/*
 * Drives SettingActivity through Robolectric with the user signed in, checking each setting
 * against what SharedData holds and what a newly opened activity shows. The helpers click views or
 * dialog buttons and then idle the main looper, so posted handlers have run before the assertions.
 * Cool-down and excluded-contact rows are written straight through DatabaseHandler to see how
 * saving settings and restoring a backup change them. The backup tests point public Downloads at
 * Robolectric's external storage and read the written file back.
 */
package com.dalvavan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvavan.mobile.activities.SettingActivity;
import com.dalvavan.mobile.database.DatabaseHandler;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.service.CallHandlingTest;
import com.dalvavan.mobile.service.wacall.WACallListener;
import com.dalvavan.mobile.utility.SharedData;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The settings screen: every setting is stored and shown again, the validated fields, the
 * country picker, the system prompts, and backup and restore.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedData sharedData = new SharedData(app);

    @Before
    public void setUp() {
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, true);
        // Overlay drawing is reported as allowed unless a test turns it off, as
        // promptsLeadToTheirSystemScreens does.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Idles after the click so any dialog it opens or any write it posts is done before the caller
     * asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Presses a button on the last dialog shown; it throws if no dialog was shown or the last one
     * is not an AppCompat AlertDialog.
     */
    private static void dialogButton(int which) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((AlertDialog) shown.get(shown.size() - 1)).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everySettingIsStoredAndShownOnReopen() {
        // Installs a package under the business variant's name so whatsAppBusinessId can be
        // chosen. It also lists WACallListener as a notification listener, so the WhatsApp trigger
        // switch turns on without the notification-access prompt seen in
        // promptsLeadToTheirSystemScreens.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.whatsapp.w4b"));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, WACallListener.class).flattenToString());
        SettingActivity settings = open();
        for (int id : new int[]{R.id.enableAwayMessage, R.id.sendWhatsAppMessages, R.id.askUserToSend, R.id.enableBeforeName,
                R.id.enableAfterName, R.id.savedMembers, R.id.closeWhatsApp, R.id.enableInstantMessages,
                R.id.enable_whatsapp_trigger, R.id.whatsapp_trigger_audio, R.id.whatsapp_trigger_video,
                R.id.whatsapp_trigger_missed, R.id.pcpInbound, R.id.fmBoth, R.id.whatsAppBusinessId}) {
            // Clicks each view once. The checks after reopening show which ones started on: for
            // example enableAwayMessage ends false, so it started checked. pcpInbound and fmBoth
            // select their options.
            click(settings, id);
        }
        ((EditText) settings.findViewById(R.id.beforeEditText)).setText("Hi");
        ((EditText) settings.findViewById(R.id.afterEditText)).setText("thanks");

        // The stored values are checked right after the clicks, before any reopen, so each click
        // must be saved as it happens.
        assertFalse(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_AWAY_MESSAGE));
        assertFalse(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_SELECTED_TYPE));
        assertEquals(SharedData.POST_CALL_PREFERENCES_INBOUND, sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_POST_CALL_PREFERENCES));
        assertEquals(SharedData.FIRE_MESSAGE_BOTH, sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_FIRE_MESSAGE_PREFERENCES));
        assertTrue(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_MISSED_CALL, false));

        // A fresh activity must show every stored choice and both name texts.
        SettingActivity again = open();
        for (int id : new int[]{R.id.enableAwayMessage, R.id.sendWhatsAppMessages, R.id.askUserToSend, R.id.savedMembers}) {
            assertFalse(checked(again, id));
        }
        for (int id : new int[]{R.id.enableBeforeName, R.id.enableAfterName, R.id.closeWhatsApp, R.id.enableInstantMessages,
                R.id.enable_whatsapp_trigger, R.id.whatsapp_trigger_audio, R.id.whatsapp_trigger_video,
                R.id.whatsapp_trigger_missed, R.id.pcpInbound, R.id.fmBoth, R.id.whatsAppBusinessId}) {
            assertTrue(checked(again, id));
        }
        assertEquals("Hi", ((EditText) again.findViewById(R.id.beforeEditText)).getText().toString());
        assertEquals("thanks", ((EditText) again.findViewById(R.id.afterEditText)).getText().toString());
    }

    /**
     * Only the package name is filled in, which is enough to install it through the shadow package
     * manager.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void smsAsksFirstAndCancelTurnsItOff() {
        SettingActivity settings = open();
        click(settings, R.id.sendTextMessages);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(checked(settings, R.id.sendTextMessages));
        assertFalse(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES));
        click(settings, R.id.sendTextMessages);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES));
        assertTrue(settings.findViewById(R.id.mobilePrefLayout).isShown());
    }

    @Test
    public void askUserFollowsTheSummarySwitch() {
        SettingActivity settings = open();
        // Turning the summary off unchecks askUserToSend, makes it unclickable and stores false.
        // Turning the summary on again checks it and stores true.
        click(settings, R.id.enableSummary);
        assertFalse(checked(settings, R.id.askUserToSend));
        assertFalse(settings.findViewById(R.id.askUserToSend).isClickable());
        assertFalse(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ASK_USER_TO_SEND));
        click(settings, R.id.enableSummary);
        assertTrue(checked(settings, R.id.askUserToSend));
        assertTrue(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ASK_USER_TO_SEND));
    }

    /**
     * Writes one cool-down row with a time of "0", so the later count shows whether saving cleared
     * the table.
     */
    private void addCoolDownRow() {
        DatabaseHandler db = DatabaseHandler.openConnection(app);
        FinalPayload row = new FinalPayload();
        row.setNumber("+972501234567");
        row.setCoolDownTime("0");
        db.addCoolDownContact(row);
        db.closeConnection();
    }

    @Test
    public void coolDownDaysAreValidatedAndANewValueClearsTheTable() {
        SettingActivity settings = open();
        EditText days = settings.findViewById(R.id.coolDownDays);
        days.setText("");
        settings.saveCoolDownDays(null);
        assertEquals(app.getString(R.string.coolDownValidation), ShadowToast.getTextOfLatestToast());
        days.setText("1000");
        settings.saveCoolDownDays(null);
        assertEquals(app.getString(R.string.daysUptoLimit), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS));

        addCoolDownRow();
        days.setText("3");
        settings.saveCoolDownDays(null);
        assertEquals(3, sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS));
        assertEquals(0, CallHandlingTest.coolDownRows(app));
        addCoolDownRow();
        settings.saveCoolDownDays(null);
        assertEquals(1, CallHandlingTest.coolDownRows(app));
    }

    @Test
    public void sendDelayStaysBetweenOneAndTen() {
        SettingActivity settings = open();
        EditText delay = settings.findViewById(R.id.sendDelay);
        // The field shows 2 at first. Typed values are clamped at once, before any save: 11
        // becomes 10 and 0 becomes 1. An empty field gets the sendDelayLimit toast, and 7 is saved
        // as an int.
        assertEquals("2", delay.getText().toString());
        delay.setText("");
        settings.saveSendDelay(null);
        assertEquals(app.getString(R.string.sendDelayLimit), ShadowToast.getTextOfLatestToast());
        delay.setText("11");
        assertEquals("10", delay.getText().toString());
        delay.setText("0");
        assertEquals("1", delay.getText().toString());
        delay.setText("7");
        settings.saveSendDelay(null);
        assertEquals(7, sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_SEND_DELAY));
    }

    @Test
    public void mobilePrefixesMustBeCommaSeparatedDigits() {
        SettingActivity settings = open();
        EditText prefixes = settings.findViewById(R.id.mobilePrefixesEditText);
        // Space-separated prefixes are refused with a toast and nothing is stored; "050,052" is
        // saved exactly as typed.
        prefixes.setText("050 052");
        settings.saveMobilePrefixes(null);
        assertEquals(app.getString(R.string.mobile_prefixes_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_MOBILE_PREFIXES));
        prefixes.setText("050,052");
        settings.saveMobilePrefixes(null);
        assertEquals("050,052", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_MOBILE_PREFIXES));
    }

    @Test
    public void pickedCountrySavesAndShowsItsDialCode() {
        SettingActivity settings = open();
        // Finds the picker row whose label contains "(+972)"; if several match, the last one is
        // used, and -1 is left if none matches.
        click(settings, R.id.tv_code);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView countries = picker.getListView();
        int israel = -1;
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if (countries.getAdapter().getItem(i).toString().contains("(+972)")) israel = i;
        }
        countries.performItemClick(null, israel, israel);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a row stores both the dial code and the country code. The label shows "972"
        // right after the pick, while a newly opened screen shows " 972 " with spaces, and the
        // test holds both forms.
        assertEquals("972", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE));
        assertEquals("IL", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_CODE));
        assertEquals("972", ((TextView) settings.findViewById(R.id.tv_code)).getText().toString());
        assertEquals(" 972 ", ((TextView) open().findViewById(R.id.tv_code)).getText().toString());
    }

    @Test
    public void promptsLeadToTheirSystemScreens() {
        // The TedPermission provider is needed for the call-log request. Overlay permission and
        // notification access are turned off so those prompts appear.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.dalvavan.mobile.tedpermissionprovider");
        ShadowSettings.setCanDrawOverlays(false);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        SettingActivity settings = open();
        shadowOf(app).clearNextStartedActivities();

        // Accessibility, screen-off and overlay each ask in a dialog first, and the positive
        // answer opens the system screen. The battery request and the call-log request start their
        // screens directly.
        settings.askAccessibilityPermission(null);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        settings.turnOffScreenPermission(null);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(app).getNextStartedActivity().getAction());
        settings.disableBatteryOptimization(null);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).getNextStartedActivity().getAction());
        settings.askCallLogPermission(null);
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().startsWith("com.gun0912.tedpermission"));
        settings.instantMessagePermission(null);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        // The WhatsApp trigger needs notification access first.
        shadowOf(app).clearNextStartedActivities();
        // Turning on the WhatsApp trigger without notification access shows a dialog leading to
        // the listener settings, and the trigger stays stored as false.
        click(settings, R.id.enable_whatsapp_trigger);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(sharedData.getSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED, false));
    }

    /**
     * Writes a single excluded-contact row, so both restore tests can check whether it comes back
     * or survives.
     */
    private void excludeDana() {
        DatabaseHandler db = DatabaseHandler.openConnection(app);
        FinalPayload excluded = new FinalPayload();
        excluded.setName("Dana Levi");
        excluded.setNumber("0527654321");
        db.addExtractedContacts(excluded);
        db.closeConnection();
    }

    /**
     * Runs the full restore path: restoreData opens the picker, the picker gets this file as a
     * RESULT_OK answer, and the positive button confirms.
     */
    private static void restoreConfirmed(SettingActivity settings, File file) {
        settings.restoreData(null);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void backupAndRestoreBringSettingsAndExcludedContactsBack() throws Exception {
        // Serial, IMEI and MAC address are given values so the test can confirm the backup leaves
        // them out along with the login flag.
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SERIAL_NO, "1234-5678");
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_IMEI, "imei");
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SERIA_MAC_ADDRESS, "02:00:00:00:00:00");
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, "We are away");
        sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS, 4);
        excludeDana();

        // Downloads lies in the shared storage, as on a phone.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        CallHandlingTest.resetFileProvider();
        SettingActivity settings = open();
        shadowOf(app).clearNextStartedActivities();
        settings.backupData(null);
        // The backup is written to Downloads under a name ending in "_responder.json", and exactly
        // one such file must exist.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles((dir, name) -> name.endsWith("_responder.json"));
        assertEquals(1, files.length);
        JSONObject backup = new JSONObject(new String(Files.readAllBytes(files[0].toPath())));
        JSONObject saved = backup.getJSONObject("settings");
        assertEquals("We are away", saved.getString(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE));
        for (String secret : new String[]{SharedData.WAMM_CALL_MOBILE_SERIAL_NO, SharedData.WAMM_CALL_MOBILE_IMEI,
                SharedData.WAMM_CALL_MOBILE_ISLOGIN, SharedData.WAMM_CALL_MOBILE_SERIA_MAC_ADDRESS}) {
            assertFalse(saved.has(secret));
        }
        // After writing, the backup is offered through a chooser whose wrapped intent carries the
        // file as EXTRA_STREAM.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The settings and the excluded-contacts table are changed so the restore's effect can be
        // seen.
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, "changed");
        sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS, 9);
        DatabaseHandler db = DatabaseHandler.openConnection(app);
        db.clearExtractedContacts();
        db.closeConnection();

        restoreConfirmed(settings, files[0]);
        // A good restore finishes the activity and brings back the away message, the cool-down
        // days and the excluded contact's number.
        assertTrue(settings.isFinishing());
        assertEquals("We are away", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE));
        assertEquals(4, sharedData.getGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS));
        db = DatabaseHandler.openConnection(app);
        assertEquals("0527654321", db.getExtractedMembersData().get(0).getNumber());
        db.closeConnection();
    }

    @Test
    public void restoreOfAFileThatIsNoBackupChangesNothing() throws Exception {
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, "We are away");
        excludeDana();

        SettingActivity settings = open();
        File file = new File(app.getFilesDir(), "chosen.json");
        // Not JSON, empty, and settings without the contacts list.
        for (String content : new String[]{"not a backup", "", "{\"settings\":{\"" + SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE + "\":\"changed\"}}"}) {
            Files.write(file.toPath(), content.getBytes());
            restoreConfirmed(settings, file);
            assertEquals(app.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(settings.isFinishing());
        assertEquals("We are away", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE));
        DatabaseHandler db = DatabaseHandler.openConnection(app);
        assertEquals(1, db.getExtractedMembersData().size());
        db.closeConnection();
    }
}
