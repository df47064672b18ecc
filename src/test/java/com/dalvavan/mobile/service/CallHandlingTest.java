/*
 * Tests call handling end to end. phoneState sends the platform's phone-state broadcasts and runs
 * the main looper; startedHome and startedService then pull the resulting HomeActivity and
 * sender-service intents from Robolectric's started-activity and started-service queues. Sender
 * services are built by hand and their onHandleIntent called directly, so the WhatsApp chat, file
 * share and SMS they produce can be checked. setUp writes the preferences every test relies on and
 * puts WaamApplication's static flags back to known values. The helpers are static so
 * FloatingBubbleTest can drive calls the same way.
 */
package com.dalvavan.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dalvavan.mobile.TestContacts;
import com.dalvavan.mobile.WaamApplication;
import com.dalvavan.mobile.activities.HomeActivity;
import com.dalvavan.mobile.database.DatabaseHandler;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.utility.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

/**
 * Call handling from the phone-state broadcasts through CallReceiver and HomeActivity to the
 * WhatsApp and SMS senders.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHandlingTest {
    /**
     * An unsaved caller, since its digits differ from the installed contact's. With dial code 972
     * the tests expect it as +972501234567.
     */
    static final String CALLER = "050-123 4567";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedData sharedData = new SharedData(app);

    @Before
    public void setUp() {
        // Logged-in state, dial code, messages and a one-day cool-down, so a second call from the
        // same number within a test falls inside the cool-down.
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, true);
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE, "972");
        sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_COOL_DOWN_DAYS, 1);
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, "We are away");
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE, "Thanks for the call");
        // One saved contact, which the number lookup finds for +972527654321.
        TestContacts.install("Dana Levi", "052-765 4321");
        // The assertions below read these statics, so each test starts them from false and null.
        WaamApplication.sendWhatsAppMessage = false;
        WaamApplication.shouldSendFile = false;
        WaamApplication.finalPayloadGlobal = null;
    }

    /**
     * FileProvider keeps its roots in a static cache, made under the first test's own data
     * folder: each test starts it anew.
     */
    public static void resetFileProvider() throws Exception {
        // sCache is private and static, so it is reached by reflection. Clearing it makes
        // FileProvider read its roots again from the current application's files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void phoneState(Context context, String state, String number) {
        // INVALID_SIM_SLOT_INDEX marks a broadcast whose SIM slot the test does not care about.
        phoneState(context, state, number, SubscriptionManager.INVALID_SIM_SLOT_INDEX);
    }

    private static void phoneState(Context context, String state, String number, int slot) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, slot);
        // The number is left out when null, as on the IDLE broadcasts here.
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(intent);
        // Idling runs the receivers, and whatever they post, before the caller inspects the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void missedCall(Context context, String number) {
        // Ringing straight to idle, with no off-hook in between, is how a missed call reaches the
        // receiver.
        phoneState(context, TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(context, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private void answeredCall(String number) {
        // Ringing, off-hook, then idle: a call that was taken and then ended.
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(app, TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /**
     * The HomeActivity that CallReceiver started, run as Android would run it; null when nothing
     * was started.
     */
    public static HomeActivity startedHome(Application app) {
        Intent intent;
        // Each getNextStartedActivity call removes the intent from the queue. Activities started
        // before HomeActivity are dropped, and a later call sees only newer ones.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                // setup() takes the activity through create, start and resume with the intent the
                // receiver started it with.
                return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            }
        }
        return null;
    }

    public static Intent startedService(Application app, Class<?> service) {
        Intent intent;
        // Drains the started-service queue up to the first intent for the given class, discarding
        // those before it. Returns null when none is queued.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        return null;
    }

    public static int coolDownRows(Application app) {
        DatabaseHandler db = DatabaseHandler.openConnection(app);
        // Opens its own connection and closes it after counting, so tests can read the cool-down
        // table between calls.
        int rows = db.getCoolDownContact("").size();
        db.closeConnection();
        return rows;
    }

    @Test
    public void missedCallSendsTheAwayMessageByWhatsApp() {
        // The text is split at "===". The part before goes out as the chat text and the part after
        // is kept as messageRemained, as the assertions below check.
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, "We are away===Call you soon");
        missedCall(app, CALLER);
        HomeActivity home = startedHome(app);
        assertNotNull(home);
        // One missed call records one cool-down row for the caller.
        assertEquals(1, coolDownRows(app));
        assertTrue(WaamApplication.sendWhatsAppMessage);

        Intent send = startedService(app, SendMessageWhatapp.class);
        FinalPayload payload = (FinalPayload) send.getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND);
        assertEquals("We are away===Call you soon", payload.message);
        // onHandleIntent is called directly, so the send runs synchronously and the chat intent is
        // queued at once.
        SendMessageWhatapp sender = Robolectric.buildService(SendMessageWhatapp.class, send).create().get();
        sender.onHandleIntent(send);
        Intent chat = shadowOf(app).getNextStartedActivity();
        // The number is rewritten with the dial code (050-123 4567 becomes +972501234567), and the
        // space in the text is encoded as "+".
        assertEquals("https://api.whatsapp.com/send?phone=+972501234567&text=We+are+away", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("Call you soon", WaamApplication.finalPayloadGlobal.messageRemained);
        // No SMS is sent, since text messages are not turned on in setUp.
        assertNull(startedService(app, SendMessageSMS.class));

        // Within the cool-down the same caller gets nothing.
        missedCall(app, CALLER);
        // The same caller within the one-day cool-down starts no HomeActivity.
        assertNull(startedHome(app));
    }

    @Test
    public void excludedNumberGetsNothing() {
        // Stored as "0501234567", the entry still excludes a caller that rings as "050-123 4567".
        DatabaseHandler db = DatabaseHandler.openConnection(app);
        FinalPayload excluded = new FinalPayload();
        excluded.setName("Someone");
        excluded.setNumber("0501234567");
        db.addExtractedContacts(excluded);
        db.closeConnection();
        missedCall(app, CALLER);
        assertNull(startedHome(app));
    }

    @Test
    public void savedContactsFirstNameGoesIntoTheHeading() {
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_BEFORE_HEADING, true);
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_SAVE_BEFORE_TEXT, "Hi");
        // The number lookup finds Dana Levi, and only the first name goes into the heading: "Hi" +
        // " Dana" + newline + away message.
        missedCall(app, "+972527654321");
        startedHome(app);
        FinalPayload payload = (FinalPayload) startedService(app, SendMessageWhatapp.class).getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND);
        assertEquals("Hi Dana\nWe are away", payload.message);
    }

    @Test
    public void savedOnlySettingOffSkipsSavedContacts() {
        // With this off, the saved contact is skipped while the unsaved CALLER is still handled.
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ALL_SAVED_NON_SAVED_MEMBERS, false);
        missedCall(app, "+972527654321");
        assertNull(startedHome(app));
        missedCall(app, CALLER);
        assertNotNull(startedHome(app));
    }

    @Test
    public void endedCallAsksFirstAndCancelSendsNothing() {
        answeredCall(CALLER);
        HomeActivity home = startedHome(app);
        // After an answered call, HomeActivity shows a dialog before sending anything.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancel finishes the activity without recording a cool-down row or starting a sender.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertEquals(0, coolDownRows(app));
        assertNull(startedService(app, SendMessageWhatapp.class));
    }

    @Test
    public void endedCallAskedOkRecordsAndSendsTheSummary() {
        answeredCall(CALLER);
        startedHome(app);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, coolDownRows(app));
        FinalPayload payload = (FinalPayload) startedService(app, SendMessageWhatapp.class).getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND);
        assertEquals("Thanks for the call", payload.message);
    }

    @Test
    public void postCallDirectionPreferenceIsObeyed() {
        // With asking off and the outbound-only preference, an incoming call that was answered
        // starts nothing.
        sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ASK_USER_TO_SEND, false);
        sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_POST_CALL_PREFERENCES, SharedData.POST_CALL_PREFERENCES_OUTBOUND);
        answeredCall(CALLER);
        assertNull(startedHome(app));

        // This broadcast supplies the outgoing number, and the phoneState calls that follow idle
        // the looper. Off-hook then idle, with no ringing, makes it an outgoing call.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, CALLER));
        phoneState(app, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNotNull(startedHome(app));
        assertNotNull(startedService(app, SendMessageWhatapp.class));
    }

    @Test
    public void simSlotPreferenceIsObeyed() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // Two GSM slots with the first SIM preferred. A call on slot 1 is ignored and one on slot
        // 0 is handled, so DUAL_SIM_1 corresponds to slot index 0.
        sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_DUAL_SIM_PREFERENCES, SharedData.DUAL_SIM_1);
        missedCallOnSlot(1);
        assertNull(startedHome(app));
        missedCallOnSlot(0);
        assertNotNull(startedHome(app));
    }

    private void missedCallOnSlot(int slot) {
        // Both broadcasts carry the same slot.
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, CALLER, slot);
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null, slot);
    }

    @Test
    public void smsGoesOutPartByPartOnlyToMobilePrefixes() throws Exception {
        // SMS is on and WhatsApp off, with mobile prefixes 50 and 52. A call from 03-123 4567
        // starts no SMS sender, while one from 050-123 4567 does.
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES, true);
        sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_WHATS_APP_MESSAGES, false);
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_MOBILE_PREFIXES, "50,52");
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, "We are away===Call you soon");

        missedCall(app, "03-123 4567");
        startedHome(app);
        assertNull(startedService(app, SendMessageSMS.class));

        missedCall(app, CALLER);
        startedHome(app);
        Intent sms = startedService(app, SendMessageSMS.class);
        assertNull(startedService(app, SendMessageWhatapp.class));
        // Registered before the service runs, since SmsManager asks this service for the
        // subscription to send from.
        enableSms();
        Robolectric.buildService(SendMessageSMS.class, sms).create().get().onHandleIntent(sms);
        assertEquals(CALLER, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // Only the text after "===" is sent, as a single part, to the number exactly as it rang.
        assertEquals(Arrays.asList("Call you soon"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
    }

    /**
     * The phone's SMS service: SmsManager asks it for the subscription to send from.
     */
    @SuppressWarnings("unchecked")
    static void enableSms() throws Exception {
        // ISms is loaded by name at run time rather than imported.
        Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
        // Every call gets an answer: asBinder returns a fresh Binder, int methods return 1,
        // boolean methods return false, and everything else returns null.
        Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[]{isms},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        // Registered under "isms" so the telephony lookup finds the proxy.
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) isms, (IInterface) service);
    }

    @Test
    public void fileWithCaptionIsSharedToTheCallersJid() throws Exception {
        // Cleared first, since the cache may hold roots under an earlier test's folder.
        resetFileProvider();
        File file = new File(app.getFilesDir(), "menu.pdf");
        // Written so the shared file exists under the files folder with some content.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("pdf");
        }
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_PATH, file.getAbsolutePath());
        // With caption on, the away message travels as the share's EXTRA_TEXT.
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_AWAY_FILE_CAPTION, true);
        missedCall(app, CALLER);
        startedHome(app);
        assertTrue(WaamApplication.shouldSendFile);
        Intent share = startedService(app, SendFileWhatsApp.class);
        Robolectric.buildService(SendFileWhatsApp.class, share).create().get().onHandleIntent(share);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The jid is the dial code plus the number's digits without the leading zero, followed by
        // "@s.whatsapp.net".
        assertEquals("972501234567@s.whatsapp.net", sent.getStringExtra("jid"));
        assertEquals("We are away", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri under the app's FileProvider authority.
        assertEquals("com.dalvavan.mobile.provider", stream.getAuthority());
        assertFalse(stream.toString().isEmpty());
    }

    @Test
    public void archiveIsSharedAsAnArchive() throws Exception {
        resetFileProvider();
        File file = new File(app.getFilesDir(), "menu.zip");
        assertTrue(file.createNewFile());
        FinalPayload payload = new FinalPayload();
        payload.number = CALLER;
        payload.file = file.getAbsolutePath();
        // A hand-built payload skips the call flow. Only the number and the file are set.
        Intent share = new Intent(app, SendFileWhatsApp.class).putExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND, payload);
        Robolectric.buildService(SendFileWhatsApp.class, share).create().get().onHandleIntent(share);
        // A .zip file is shared with the archive MIME type.
        assertEquals("application/zip", shadowOf(app).getNextStartedActivity().getType());
    }
}
