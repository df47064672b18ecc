/*
 * Checks PermissionActivity's onboarding. With nothing granted, Next shows the permission_denied
 * toast and starts nothing. With every runtime permission, the battery exemption and this app's
 * accessibility service already in place, every checkbox ends up checked and Next opens
 * HomeActivity. The TedPermission content provider is registered under the app's authority before
 * each test, and its request screen is built by hand so it can report back to the chain.
 */
package com.dalvavan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.dalvavan.mobile.activities.HomeActivity;
import com.dalvavan.mobile.activities.PermissionActivity;
import com.dalvavan.mobile.service.WhatsAppAccessibilityService;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Onboarding: the permission chain and its checkboxes; Next goes on only when all required boxes
 * are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.dalvavan.mobile.tedpermissionprovider");
    }

    @Test
    public void nextIsRefusedWhileBoxesAreUnchecked() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // Drops activities started during setup, so a null afterwards shows that Next started
        // nothing.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void grantedChainChecksEveryBoxAndNextOpensHome() {
        // Grants the runtime permissions behind four of the boxes. The battery and accessibility
        // boxes are satisfied through the PowerManager shadow and the secure settings naming this
        // app's WhatsAppAccessibilityService.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CALL_LOG);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, WhatsAppAccessibilityService.class).flattenToString());

        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        // TedPermission asks through its own screen, which reports the grant to the chain.
        Intent next;
        // Drains the started-activity queue, running each TedPermissionActivity request as a real
        // activity so the grant reaches the chain. Requests it causes are picked up on later
        // rounds, and other intents are dropped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(TedPermissionActivity.class.getName())) {
                Robolectric.buildActivity(TedPermissionActivity.class, next).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The boxes are only expected to be checked after a pause and resume of the same activity.
        controller.pause().resume();
        PermissionActivity activity = controller.get();
        for (int id : new int[]{R.id.ckbPhone, R.id.ckbContact, R.id.ckbSMS, R.id.ckbCallLog, R.id.ckbBattery, R.id.ckbAccessibility}) {
            assertTrue(((CheckBox) activity.findViewById(id)).isChecked());
        }
        // With all six boxes checked, Next opens HomeActivity.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
