/*
 * Tests WhatsAppAccessibilityService under Robolectric. setUp gives the service a window whose
 * root holds one node with WhatsApp's send-button id, resets WaamApplication's static flags and
 * installs a fresh global payload. Each test then fires a window-state-changed event through
 * whatsAppShowsItsScreen. It checks whether that node got ACTION_CLICK, which service is started
 * once the main looper is advanced, and which global actions the service ran. The WaamApplication
 * statics are the state the service and the tests share, so their values before the event decide
 * what the service does. The last test checks PermissionUtils.isAccessibilitySettingsOn against
 * the system's secure settings.
 */
package com.dalvavan.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dalvavan.mobile.WaamApplication;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.utility.PermissionUtils;
import com.dalvavan.mobile.utility.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/**
 * Auto-send in WhatsApp. WhatsApp's screen is a node tree with its send button, and the service
 * gets the events WhatsApp would send.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppAccessibilityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Settings are written through this SharedData on the Robolectric application before the
     * service receives any event.
     */
    private final SharedData sharedData = new SharedData(app);
    private WhatsAppAccessibilityService service;
    /**
     * Kept as a field so pressed() can read the actions performed on this exact node.
     */
    private AccessibilityNodeInfo sendButton;

    @Before
    public void setUp() {
        // The delay before the service follows up. The value 2 shows up as a 2000 ms boundary:
        // restOfTheMessageFollowsAfterTheDelay sees no start at 1900 ms and one at 2000 ms.
        sharedData.setGeneralSaveSessionInt(SharedData.WAMM_CALL_MOBILE_SEND_DELAY, 2);
        // These statics are shared with the service and outlive a single test, so each starts in
        // the nothing-pending state and a test turns on only what it exercises.
        WaamApplication.sendWhatsAppMessage = false;
        WaamApplication.shouldSendFile = false;
        WaamApplication.isInstantMessage = false;
        // A new payload every time, because fileFollowsTheMessageThenWhatsAppIsLeft ends with the
        // service setting this field to null.
        WaamApplication.finalPayloadGlobal = new FinalPayload();
        WaamApplication.finalPayloadGlobal.number = "+972501234567";
        WaamApplication.finalPayloadGlobal.message = "A";
        // Built through Robolectric so the service has a shadow whose active root window can be
        // set and whose global actions can be read back.
        service = Robolectric.buildService(WhatsAppAccessibilityService.class).create().get();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        sendButton = AccessibilityNodeInfo.obtain();
        // The root's only child, carrying WhatsApp's send-button id; the tests expect the service
        // to click this node.
        sendButton.setViewIdResourceName("com.whatsapp:id/send");
        shadowOf(root).addChild(sendButton);
        // From here on getRootInActiveWindow returns this two-node tree.
        shadowOf(service).setRootInActiveWindow(root);
    }

    /**
     * Fires the event the service reacts to: a window-state change whose package is com.whatsapp.
     */
    private void whatsAppShowsItsScreen() {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.whatsapp");
        service.onAccessibilityEvent(event);
    }

    /**
     * The shadow records actions instead of running them, so this is true once ACTION_CLICK has
     * been requested on the send node.
     */
    private boolean pressed() {
        return shadowOf(sendButton).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Test
    public void nothingPendingPressesNothing() {
        // sendWhatsAppMessage is still false from setUp, so the WhatsApp screen leads to no click.
        whatsAppShowsItsScreen();
        assertFalse(pressed());
    }

    @Test
    public void otherAppsScreenIsLeftAlone() {
        WaamApplication.sendWhatsAppMessage = true;
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // The event comes from a different package name, so there is no click and the pending flag
        // stays true.
        event.setPackageName("com.whatsapp.w4b");
        service.onAccessibilityEvent(event);
        assertFalse(pressed());
        assertTrue(WaamApplication.sendWhatsAppMessage);
    }

    @Test
    public void restOfTheMessageFollowsAfterTheDelay() {
        WaamApplication.sendWhatsAppMessage = true;
        // messageRemained is the part still to be sent; it goes out as a separate message after
        // the delay.
        WaamApplication.finalPayloadGlobal.messageRemained = "B";
        whatsAppShowsItsScreen();
        assertTrue(pressed());
        // The click consumes the pending flag; it is set again when the follow-up service is
        // started.
        assertFalse(WaamApplication.sendWhatsAppMessage);

        // 1900 ms and then 100 ms more bracket the 2000 ms delay, so the start must fall between
        // the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(SendMessageWhatapp.class.getName(), next.getComponent().getClassName());
        // The follow-up payload carries "B" as its message, so messageRemained has become the
        // message of the next send.
        assertEquals("B", ((FinalPayload) next.getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND)).message);
        // The flag is armed again so that the next WhatsApp screen clicks send for the follow-up.
        assertTrue(WaamApplication.sendWhatsAppMessage);
    }

    @Test
    public void fileFollowsTheMessageThenWhatsAppIsLeft() {
        // With the close setting on, the service is expected to press Home once everything has
        // been sent.
        sharedData.setSettingSessionForBoolean(SharedData.WAMM_CALL_MOBILE_CLOSE_WHATSAPP, true);
        WaamApplication.sendWhatsAppMessage = true;
        WaamApplication.shouldSendFile = true;
        WaamApplication.finalPayloadGlobal.file = "/data/menu.pdf";
        whatsAppShowsItsScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the message and the delay, SendFileWhatsApp is started for the file, and there is
        // no Home yet because the file is still pending.
        assertEquals(SendFileWhatsApp.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Collections.emptyList(), shadowOf(service).getGlobalActionsPerformed());

        // The share screen comes up and its send is pressed too.
        whatsAppShowsItsScreen();
        // The second click clears shouldSendFile, so nothing is left to follow.
        assertFalse(WaamApplication.shouldSendFile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedService());
        // Exactly one Home action after the file, and the global payload is dropped.
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());
        assertNull(WaamApplication.finalPayloadGlobal);
    }

    @Test
    public void whatsAppStaysOpenWhenCloseSettingIsOff() {
        // The close setting is not set here, so no global action is expected after the send.
        WaamApplication.sendWhatsAppMessage = true;
        whatsAppShowsItsScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.emptyList(), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void accessibilitySettingFollowsTheSystem() {
        // With accessibility switched off globally the check is false, whatever services are
        // listed.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(PermissionUtils.isAccessibilitySettingsOn(app));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Accessibility is on, but the list names only another service, so the check is false.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Service");
        assertFalse(PermissionUtils.isAccessibilitySettingsOn(app));
        // A colon-separated list that includes this service's flattened short name, in
        // package/.Class form, makes the check true.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Service:" + new ComponentName(app, WhatsAppAccessibilityService.class).flattenToShortString());
        assertTrue(PermissionUtils.isAccessibilitySettingsOn(app));
    }
}
