package com.dalvavan.mobile.service.wacall;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.NotificationManagerCompat;

/**
 * Whether this app's notification listener (WACallListener) is enabled, and the way to the
 * settings screen that enables it.
 */
public class NotificationListenerUtil {
    private final Context context;

    public NotificationListenerUtil(Context context) {
        this.context = context;
    }

    public boolean isNotificationServiceEnabled() {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public void requestNotificationListenerPermission(ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }
}
