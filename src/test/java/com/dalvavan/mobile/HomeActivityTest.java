/*
 * Drives HomeActivity through Robolectric with the EULA accepted and the user signed in. It checks
 * the two saved messages, file attachments picked through ACTION_OPEN_DOCUMENT, the one-off send
 * as either a chat intent or a floating service, the menu and web button, and the licence
 * re-check. Each test builds a fresh activity with start() and reads results from SharedData,
 * toasts, dialogs, or the shadow application's queues of started activities and services.
 * clickDialog and waitForBackground are static and package-visible so other tests can share them.
 */
package com.dalvavan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.dalvavan.mobile.activities.AuthActivity;
import com.dalvavan.mobile.activities.HomeActivity;
import com.dalvavan.mobile.activities.SettingActivity;
import com.dalvavan.mobile.service.FloatingPageInstantMessage;
import com.dalvavan.mobile.utility.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * The home screen: the two messages, their files and captions, the one-off send, the menu, the
 * web app button and the licence re-check.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application as the activity, so values written here are the ones the
     * activity reads, and the activity's writes are visible here.
     */
    private final SharedData sharedData = new SharedData(app);

    @Before
    public void signIn() {
        // Sets both flags that LaunchTest shows must be true before the splash screen goes
        // straight home.
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_EULA_ACCEPTED, true);
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, true);
    }

    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void savedMessagesAreShownOnTheNextStart() {
        HomeActivity home = start();
        ((EditText) home.findViewById(R.id.callSummary)).setText("Thanks for calling");
        // The click handlers are called directly with a null View, since the tests never hand them
        // a real one.
        home.saveCallSummary(null);
        ((EditText) home.findViewById(R.id.awayMessage)).setText("We are away");
        home.saveAwayMessage(null);
        // Only the away message's toast can be checked, because it is the latest one shown.
        assertEquals(app.getString(R.string.awayMessageSaved), ShadowToast.getTextOfLatestToast());

        // A second activity must load both texts from storage.
        HomeActivity again = start();
        assertEquals("Thanks for calling", ((EditText) again.findViewById(R.id.callSummary)).getText().toString());
        assertEquals("We are away", ((EditText) again.findViewById(R.id.awayMessage)).getText().toString());
    }

    @Test
    public void secureLockScreenWarnsBeforeSavingTheAwayMessage() {
        // With a secure lock screen, saving the away message first asks in a dialog. The value
        // stays empty until the negative button is pressed, and only then is it stored.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        HomeActivity home = start();
        ((EditText) home.findViewById(R.id.awayMessage)).setText("Back soon");
        home.saveAwayMessage(null);
        assertEquals("", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Back soon", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE));
    }

    @Test
    public void attachingAndRemovingFiles() throws Exception {
        // Summary text is stored before start so its caption switch can turn on once a file is
        // attached. The away message has no text, so its switch cannot.
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE, "Summary");
        HomeActivity home = start();
        File picked = new File(app.getCacheDir(), "card.pdf");
        try (FileWriter writer = new FileWriter(picked)) {
            writer.write("pdf");
        }
        Switch summaryCaption = home.findViewById(R.id.summaryCaptionSwitch);
        Switch awayCaption = home.findViewById(R.id.awayCaptionSwitch);
        // With no file attached, the caption switch starts disabled.
        assertFalse(summaryCaption.isEnabled());

        home.addSummaryFile(null);
        // After the picker answers, the stored path must name a file that exists, and the add
        // button's icon changes to the horizontal rule.
        pick(home, picked);
        String summaryPath = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_PATH);
        assertTrue(new File(summaryPath).exists());
        assertEquals(R.drawable.baseline_horizontal_rule_24, iconOf(home, R.id.addCallSummaryFile));
        assertTrue(summaryCaption.isEnabled());

        // The away message has no text, so its caption stays off.
        home.addAwayFile(null);
        pick(home, picked);
        assertFalse(sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_PATH).isEmpty());
        assertEquals(R.drawable.baseline_horizontal_rule_24, iconOf(home, R.id.addAwayFile));
        assertFalse(awayCaption.isEnabled());

        // With a file already attached, the same button opens a confirm dialog instead of the
        // picker. The positive answer clears the path, restores the add icon and disables the
        // caption again.
        home.addSummaryFile(null);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE_FILE_PATH));
        assertEquals(R.drawable.baseline_add_24, iconOf(home, R.id.addCallSummaryFile));
        assertFalse(summaryCaption.isEnabled());
    }

    /**
     * Fails unless the activity's most recent startActivityForResult was an ACTION_OPEN_DOCUMENT
     * request. It then answers that request with RESULT_OK and a file Uri for the given file.
     */
    private void pick(Activity activity, File file) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Compares icons by the resource id Robolectric records for the drawable, not by pixels.
     */
    private int iconOf(Activity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void oneOffSendNeedsANumber() throws Exception {
        HomeActivity home = start();
        // With no number typed, the only effect the test checks is the insert_phone_error toast.
        home.openWhatsapp(null);
        assertEquals(app.getString(R.string.insert_phone_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneOffSendOpensTheChatWithTheSummary() throws Exception {
        // Registers an activity in the WhatsApp package that accepts https VIEW intents, so the
        // chat intent has something to resolve to. Clearing the queue drops activities started
        // during setup.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE, "972");
        HomeActivity home = start();
        shadowOf(app).clearNextStartedActivities();
        ((EditText) home.findViewById(R.id.callSummary)).setText("Thanks for calling");
        ((EditText) home.findViewById(R.id.custom_phone)).setText("050-123 4567");
        home.openWhatsapp(null);
        Intent chat = shadowOf(app).getNextStartedActivity();
        // Worked number: dial code 972 plus "050-123 4567" with the dash, space and leading zero
        // removed gives +972501234567. The summary's spaces are encoded as '+'.
        assertEquals("https://api.whatsapp.com/send?phone=+972501234567&text=Thanks+for+calling", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
        // With the default fire preference, no service is started.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void oneOffSendWithInstantPreferenceOpensTheBubble() throws Exception {
        // With the instant preference, the send goes to the FloatingPageInstantMessage service
        // instead of a chat. "+44 7700 900123" is already international, so only its spaces are
        // removed before it is stored for the service.
        sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_FIRE_MESSAGE_PREFERENCES, SharedData.FIRE_MESSAGE_INSTANT);
        HomeActivity home = start();
        shadowOf(app).clearNextStartedActivities();
        ((EditText) home.findViewById(R.id.custom_phone)).setText("+44 7700 900123");
        home.openWhatsapp(null);
        assertEquals(FloatingPageInstantMessage.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("+447700900123", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES_NUMBER));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuOpensSettingsAndWebButtonOpensTheBrowser() {
        HomeActivity home = start();
        shadowOf(app).clearNextStartedActivities();
        // Choosing settings returns true and starts SettingActivity.
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.settings)));
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_waamit).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://" + app.getString(R.string.waamit), browser.getDataString());
    }

    @Test
    public void licenceRecheckKeepsUserWhenServerIsUnreachable() throws Exception {
        // With a serial stored but no usable answer from the licence check, the activity must stay
        // open and the login flag must stay set.
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SERIAL_NO, "1234-5678");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitForBackground();
        assertFalse(controller.get().isFinishing());
        assertTrue(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN));
    }

    @Test
    public void licenceRecheckSignsOutOnAWrongAnswer() throws Exception {
        // This serial is answered in the code itself, with a product code that is not this app's.
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SERIAL_NO, "999-999-999-999");
        HomeActivity home = start();
        waitForBackground();
        // A wrong answer finishes the activity, clears the login flag and starts AuthActivity. The
        // loop skips any activities started earlier, and fails on null if AuthActivity was never
        // started.
        assertTrue(home.isFinishing());
        assertFalse(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN));
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
            assertNotNull(next);
        } while (!AuthActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    /**
     * Presses a button on the most recent dialog, which must be an AppCompat AlertDialog or the
     * cast fails. Idling the main looper afterwards lets posted work finish before the caller
     * asserts.
     */
    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForBackground() throws InterruptedException {
        // Waits 40 × 50 ms, about two seconds of real time, idling the main looper after each
        // sleep. Results posted from another thread only run when the looper is idled.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
