/*
 * Follows start-up from SplashActivity to whichever screen it opens next, then the EULA and serial
 * sign-in screens reached from there. launch() builds the splash screen, advances the main looper
 * two seconds so its delayed start runs, and returns the class name of the activity it started.
 * Each test compares that name with the SharedData flags it set. Robolectric gives each test a
 * fresh application, so every test starts with the EULA not accepted and no login.
 */
package com.dalvavan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvavan.mobile.activities.AuthActivity;
import com.dalvavan.mobile.activities.HomeActivity;
import com.dalvavan.mobile.activities.SplashActivity;
import com.dalvavan.mobile.activities.TermsActivity;
import com.dalvavan.mobile.utility.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Launch, EULA and licence sign-in, from the splash screen on.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedData sharedData = new SharedData(app);

    private String launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Throws NullPointerException if the splash screen started nothing within the two seconds.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agreeingToTheEulaSavesItAndOpensSignIn() {
        assertEquals(TermsActivity.class.getName(), launch());
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        // Agreeing stores the EULA flag, starts AuthActivity and finishes. A second launch then
        // goes to sign-in, because the EULA is accepted but the user is not signed in.
        terms.agree(null);
        assertTrue(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_EULA_ACCEPTED));
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
        assertEquals(AuthActivity.class.getName(), launch());
    }

    @Test
    public void disagreeingClosesAndTheEulaComesBack() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        // Disagreeing only finishes the activity: nothing is started and no flag is stored, so the
        // next launch shows the EULA again.
        terms.disagree(null);
        assertTrue(terms.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(TermsActivity.class.getName(), launch());
    }

    @Test
    public void signedInUserGoesStraightHome() {
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_IS_EULA_ACCEPTED, true);
        sharedData.setGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN, true);
        assertEquals(HomeActivity.class.getName(), launch());
    }

    @Test
    public void emptySerialIsRefusedWithoutARequest() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // An empty serial gives the serial_empty toast and starts nothing.
        auth.signIn(null);
        assertEquals(app.getString(R.string.serial_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void licenceServerRefusesATypedSerial() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.serialNumber)).setText("999-999-999-999");
        auth.signIn(null);
        // Waits up to 200 × 50 ms, about ten seconds, for any toast, idling so an answer posted to
        // the main thread can show it. The checks below then require the incorrect-serial toast
        // with the user still signed out.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.incorrent_serial), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertFalse(sharedData.getGeneralSaveSessionForBoolean(SharedData.WAMM_CALL_MOBILE_ISLOGIN));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
