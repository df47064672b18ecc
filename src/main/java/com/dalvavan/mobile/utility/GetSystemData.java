package com.dalvavan.mobile.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalvavan.mobile.R;
import com.dalvavan.mobile.model.FinalPayload;
import com.github.tamir7.contacts.Contact;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

/**
 * Helpers over the phone's contacts, numbers, installed apps and permission prompts.
 */
public class GetSystemData {

    /**
     * The display name saved for the number in the phone's contacts, or null when there is none.
     */
    public static String getContactName(String number, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        String name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * The number without separators. A number typed with "+" keeps it. Otherwise a leading trunk 0
     * becomes the dial code, and a number that does not start with the dial code gets it in front;
     * no "+" is added. For example "050-123 4567" with "972" gives "972501234567".
     */
    public static String formatNumber(String number, String dialCode) {
        String digits = number.replaceAll("[^0-9]", "");
        if (number.trim().startsWith("+")) {
            return "+" + digits;
        }
        if (dialCode == null || dialCode.isEmpty()) {
            return digits;
        }
        if (digits.startsWith("0")) {
            return dialCode + digits.substring(1);
        }
        return digits.startsWith(dialCode) ? digits : dialCode + digits;
    }

    /**
     * A message dialog whose OK and Cancel buttons call the two listeners.
     */
    public static void showMessagePurchase(Context context, String message, DialogInterface.OnClickListener onOk,
                                           DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onOk)
                .setNegativeButton(R.string.cancel, onCancel)
                .show();
    }

    public static boolean isAppInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Leads to the accessibility settings when the app's service is off, or always when asked.
     */
    public static void askAccessibilityPermission(Activity activity, boolean always) {
        if (always || !PermissionUtils.isAccessibilitySettingsOn(activity)) {
            showMessagePurchase(activity, activity.getString(R.string.accessibility_permission), (dialog, which) -> {
                dialog.dismiss();
                activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }, (dialog, which) -> dialog.dismiss());
        }
    }

    /**
     * Asks for the call-log permission when it is missing, or always when asked.
     */
    public static void enableCallLog(Activity activity, boolean always) {
        if (always || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            TedPermission.create().setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                        }
                    })
                    .setPermissions(Manifest.permission.READ_CALL_LOG)
                    .setDeniedTitle(activity.getString(R.string.permission_denied))
                    .setDeniedMessage(activity.getString(R.string.permission_denied_msg))
                    .setGotoSettingButtonText(activity.getString(R.string.permission_setting))
                    .check();
        }
    }

    /**
     * The excluded-contact row for a phone contact: its name and its number without separators.
     */
    public static FinalPayload getFinalPayload(Contact contact) {
        FinalPayload payload = new FinalPayload();
        payload.setName(contact.getDisplayName());
        payload.setNumber(PhoneNumberUtils.stripSeparators(getActualNumber(contact)));
        return payload;
    }

    public static String getActualNumber(Contact contact) {
        return contact.getPhoneNumber().getNumber();
    }
}
