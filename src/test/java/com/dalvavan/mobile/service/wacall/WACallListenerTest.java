/*
 * Tests WACallListener under Robolectric by feeding it StatusBarNotification objects built by
 * notification(). A posted WhatsApp missed-call notification should start SendMessageWhatapp with
 * the away message and record one cool-down row. A removed ongoing-call notification should put an
 * overlay in the window manager; its OK button sends the call-summary message and its Cancel
 * button only closes it. setUp logs in, enables the WhatsApp trigger with its missed-call and
 * audio-call options, stores both texts and installs one contact, so each test switches off only
 * the condition it checks. CallHandlingTest helpers read back the started service and the
 * cool-down count.
 */
package com.dalvavan.mobile.service.wacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;

import com.dalvavan.mobile.R;
import com.dalvavan.mobile.TestContacts;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.service.CallHandlingTest;
import com.dalvavan.mobile.service.SendMessageWhatapp;
import com.dalvavan.mobile.utility.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * WhatsApp call notifications trigger the away reply or, after a call, the call-summary overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class WACallListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedData sharedData = new SharedData(app);
    private WACallListener listener;

    @Before
    public void setUp() {
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, true);
        sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED, true);
        sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_MISSED_CALL, true);
        sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_WHATSAPP_AUDIO_CALL, true);
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_AWAY_MESSAGE, "We are away");
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_CALL_SUMMARY_MESSAGE, "Thanks for the call");
        // One saved contact; when its name is a notification title, the listener must turn it into
        // this number.
        TestContacts.install("Dana Levi", "052-333 4444");
        // Created through Robolectric so onCreate has run before any notification is delivered.
        listener = Robolectric.buildService(WACallListener.class).create().get();
    }

    private StatusBarNotification notification(String packageName, String title, String text) {
        // The title carries the caller and the text the call kind; "calls" is only the channel id
        // that Notification.Builder requires.
        Notification notification = new Notification.Builder(app, "calls").setContentTitle(title).setContentText(text).build();
        // The package name is passed as both package and op package; id, tag, user and post time
        // stay fixed, so only the package and the notification differ between tests.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    /**
     * The payload extra of the started SendMessageWhatapp intent; if no such service was started,
     * the cast succeeds on null but the getSerializableExtra call throws.
     */
    private FinalPayload sentPayload() {
        return (FinalPayload) CallHandlingTest.startedService(app, SendMessageWhatapp.class)
                .getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND);
    }

    @Test
    public void missedCallFromANumberSendsTheAwayReply() {
        // The title is wrapped in the Unicode left-to-right embedding and
        // pop-directional-formatting marks; the expected number has them stripped but keeps its
        // spaces and dashes.
        listener.onNotificationPosted(notification("com.whatsapp", "\u202A+972 50-123-4567\u202C", "Missed voice call"));
        FinalPayload payload = sentPayload();
        assertEquals("+972 50-123-4567", payload.number);
        assertEquals("We are away", payload.message);
        // One reply records exactly one cool-down row.
        assertEquals(1, CallHandlingTest.coolDownRows(app));
    }

    @Test
    public void contactNameIsResolvedToItsNumber() {
        listener.onNotificationPosted(notification("com.whatsapp", "Dana Levi", "Missed voice call"));
        // The number is sent in the contact's stored format, spaces and dash included.
        assertEquals("052-333 4444", sentPayload().number);
    }

    @Test
    public void savedOnlySettingOffRepliesToUnsavedNumbersAlone() {
        // With this setting off, the saved contact gets no reply, while an unknown number still
        // gets one.
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ALL_SAVED_NON_SAVED_MEMBERS, false);
        listener.onNotificationPosted(notification("com.whatsapp", "Dana Levi", "Missed voice call"));
        assertNull(CallHandlingTest.startedService(app, SendMessageWhatapp.class));
        listener.onNotificationPosted(notification("com.whatsapp", "+972 50-123-4567", "Missed voice call"));
        assertEquals("+972 50-123-4567", sentPayload().number);
    }

    @Test
    public void otherAppOrTriggerOffDoesNothing() {
        // A package other than com.whatsapp is ignored even with the trigger on; with the trigger
        // off, WhatsApp is ignored too, and neither case sends or records a cool-down row.
        listener.onNotificationPosted(notification("org.other.app", "+972501234567", "Missed voice call"));
        sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_WHATSAPP_TRIGGER_ENABLED, false);
        listener.onNotificationPosted(notification("com.whatsapp", "+972501234567", "Missed voice call"));
        assertNull(CallHandlingTest.startedService(app, SendMessageWhatapp.class));
        assertEquals(0, CallHandlingTest.coolDownRows(app));
    }

    private View overlay() {
        // The Robolectric window manager shadow keeps every added view; the last one is the newest
        // overlay, and the result is null when none is shown.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    @Test
    public void endedCallOverlayOkSendsTheSummary() {
        // Removal of the ongoing-call notification is what marks the call's end and brings up the
        // overlay.
        listener.onNotificationRemoved(notification("com.whatsapp", "+972501234567", "Ongoing voice call"));
        View overlay = overlay();
        overlay.findViewById(R.id.buttonOk).performClick();
        assertEquals("Thanks for the call", sentPayload().message);
        // After OK the overlay has been removed from the window manager.
        assertNull(overlay());
    }

    @Test
    public void endedCallOverlayCancelOnlyCloses() {
        listener.onNotificationRemoved(notification("com.whatsapp", "+972501234567", "Ongoing voice call"));
        overlay().findViewById(R.id.buttonCancel).performClick();
        assertNull(overlay());
        assertNull(CallHandlingTest.startedService(app, SendMessageWhatapp.class));
        // A posted ongoing call is not an ended one: no overlay.
        listener.onNotificationPosted(notification("com.whatsapp", "+972501234567", "Ongoing voice call"));
        assertNull(overlay());
    }
}
