/*
 * Tests the bubble FloatingPageInstantMessage shows during a ringing call. The service is started
 * by the RINGING broadcast, then built and started by hand, and its window view is found through
 * the shadow WindowManager. Touch events on the view test dragging against tapping, list clicks
 * test opening the chat and sending saved messages, and the close button tests teardown. setUp
 * grants overlay permission, stores one saved message and clears the static running flags, and
 * callEnds sends IDLE after each test.
 */
package com.dalvavan.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.dalvavan.mobile.R;
import com.dalvavan.mobile.WaamApplication;
import com.dalvavan.mobile.model.FinalPayload;
import com.dalvavan.mobile.utility.SharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The floating bubble offered during a call.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingBubbleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedData sharedData = new SharedData(app);

    @Before
    public void setUp() {
        // Instant messaging is on, with one saved message whose title is listed and whose
        // description is what gets sent.
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, true);
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ENABLE_INSTANT_MESSAGING, true);
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_COUNTRY_DIALCODE, "972");
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES,
                "[{\"title\":\"Address\",\"description\":\"Main street 1\",\"caption\":false,\"id\":1}]");
        // Lets the service add its overlay window.
        ShadowSettings.setCanDrawOverlays(true);
        WaamApplication.isCallRunning = false;
        WaamApplication.isInstantMessage = false;
        FloatingPageInstantMessage.isRunning = false;
    }

    @After
    public void callEnds() {
        // The receiver keeps the call's state between broadcasts: end the call the test started.
        CallHandlingTest.phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private View bubble() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The last view added to the window manager is taken as the bubble. Returns null once all
        // views are removed.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private ServiceController<FloatingPageInstantMessage> incomingCallOpensTheBubble() {
        // RINGING alone starts the bubble service and stores the caller's number for later sends.
        CallHandlingTest.phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, "050-123 4567");
        Intent start = CallHandlingTest.startedService(app, FloatingPageInstantMessage.class);
        assertNotNull(start);
        assertEquals("050-123 4567", sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES_NUMBER));
        // startCommand runs onStartCommand with flags 0 and start id 1, after which bubble() finds
        // the view.
        return Robolectric.buildService(FloatingPageInstantMessage.class, start).create().startCommand(0, 1);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, and the last argument is the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void bubbleListsLaunchThenSavedMessagesAndExpandsOnTap() {
        ServiceController<FloatingPageInstantMessage> controller = incomingCallOpensTheBubble();
        View bubble = bubble();
        ListView list = bubble.findViewById(R.id.floatingMessageList);
        // The launch entry comes first, then one entry per saved message.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.launch_wa), list.getAdapter().getItem(0).toString());
        assertEquals("Address", list.getAdapter().getItem(1).toString());

        View root = bubble.findViewById(R.id.root_container);
        // A drag moves the bubble without opening it.
        touch(root, MotionEvent.ACTION_DOWN, 10, 10);
        touch(root, MotionEvent.ACTION_MOVE, 110, 60);
        touch(root, MotionEvent.ACTION_UP, 110, 60);
        assertEquals(View.GONE, bubble.findViewById(R.id.expanded_container).getVisibility());
        // The 100-pixel horizontal move shows up as x = 100.
        assertEquals(100, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);
        // So does a drag back to the left and up.
        touch(root, MotionEvent.ACTION_DOWN, 110, 60);
        touch(root, MotionEvent.ACTION_MOVE, 10, 10);
        touch(root, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, bubble.findViewById(R.id.expanded_container).getVisibility());
        // Down at (10,10) and up at (12,11) is a move of 2 and 1 pixels, which counts as a tap:
        // the list expands and the collapsed view hides.
        touch(root, MotionEvent.ACTION_DOWN, 10, 10);
        touch(root, MotionEvent.ACTION_UP, 12, 11);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.expanded_container).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.collapse_view).getVisibility());

        // Close stops the service from within. Destroying it removes the view, so bubble() returns
        // null.
        bubble.findViewById(R.id.close_btn).performClick();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertNull(bubble());
    }


    @Test
    public void launchEntryOpensTheCallersChat() {
        incomingCallOpensTheBubble();
        ListView list = bubble().findViewById(R.id.floatingMessageList);
        // Earlier starts are cleared, so the next started activity is the one the click opens.
        shadowOf(app).clearNextStartedActivities();
        // Position 0 is the launch entry, which opens the caller's chat with empty text.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("https://api.whatsapp.com/send?phone=+972501234567&text=", chat.getDataString());
    }

    @Test
    public void savedMessageGoesByWhatsAppAndSmsToMobileNumbers() {
        // SMS is on, with 50 as the only mobile prefix.
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_SEND_TEXT_MESSAGES, true);
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_MOBILE_MOBILE_PREFIXES, "50");
        incomingCallOpensTheBubble();
        ListView list = bubble().findViewById(R.id.floatingMessageList);
        // Position 1 is the saved message, and its description, not its title, is what goes out.
        list.performItemClick(null, 1, 1);
        assertTrue(WaamApplication.isInstantMessage);
        Intent whatsApp = CallHandlingTest.startedService(app, SendMessageWhatapp.class);
        assertEquals("Main street 1", ((FinalPayload) whatsApp.getSerializableExtra(SharedData.WAMM_CALL_MOBILE_CONTACT_TO_SEND)).message);
        assertNotNull(CallHandlingTest.startedService(app, SendMessageSMS.class));

        // The number is read from preferences at click time, so a landline number still gets
        // WhatsApp but no SMS.
        sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES_NUMBER, "03-123 4567");
        list.performItemClick(null, 1, 1);
        assertNotNull(CallHandlingTest.startedService(app, SendMessageWhatapp.class));
        assertNull(CallHandlingTest.startedService(app, SendMessageSMS.class));
    }
}
