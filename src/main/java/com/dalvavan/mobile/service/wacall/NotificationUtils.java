package com.dalvavan.mobile.service.wacall;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

/**
 * Reads the title and text of a posted notification; each is null when absent.
 */
public class NotificationUtils {

    public static String getTitleRaw(StatusBarNotification sbn) {
        CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        return title == null ? null : title.toString();
    }

    /**
     * The title without the invisible direction marks WhatsApp puts around numbers.
     */
    public static String getTitle(StatusBarNotification sbn) {
        String title = getTitleRaw(sbn);
        return title == null ? null : title.replaceAll("[\\u200E\\u200F\\u202A-\\u202E\\u2066-\\u2069]", "");
    }

    public static String getMessage(StatusBarNotification sbn) {
        CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }
}
