/*
 * Guides the user through the runtime permissions and system settings the app relies on, showing
 * each as a checkbox row. HomeActivity opens only when the phone, contacts, SMS, call log, battery
 * and accessibility boxes are all checked. Runtime permissions are requested in a chain through
 * TedPermission: each grant listener ticks its box and then requests the next step, going from
 * phone state to contacts, SMS, call log and finally the battery-optimization screen. Settings
 * outside the app are re-read when the user returns, through onResume, the notification launcher's
 * callback and onActivityResult. Tapping a row whose box is unchecked restarts that step, while
 * the notification row requests on every tap.
 */
package com.dalvavan.mobile.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.IntentCompat;
import androidx.core.content.PackageManagerCompat;
import androidx.core.content.UnusedAppRestrictionsConstants;

import com.google.common.util.concurrent.ListenableFuture;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.dalvavan.mobile.R;
import com.dalvavan.mobile.databinding.ActivityPermissionBinding;
import com.dalvavan.mobile.service.wacall.NotificationListenerUtil;
import com.dalvavan.mobile.service.wacall.ui.PermissionDialog;
import com.dalvavan.mobile.utility.GetSystemData;
import com.dalvavan.mobile.utility.PermissionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PermissionActivity extends AppCompatActivity {
    private ActivityPermissionBinding binding;
    private NotificationListenerUtil notificationListenerUtils;
    /**
     * Registered as a field initializer, since registerForActivityResult has to run before the
     * activity is started. Its callback runs only after onCreate has set binding and
     * notificationListenerUtils, and it ticks the box from the current listener state whatever the
     * result code.
     */
    private final ActivityResultLauncher<Intent> notificationListenerPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                binding.ckbNotification.setChecked(notificationListenerUtils.isNotificationServiceEnabled());
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPermissionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        notificationListenerUtils = new NotificationListenerUtil(this);
        // Starts the permission chain as soon as the screen is created.
        phonePermission();
        binding.tvPhonePermission.setOnClickListener(v -> {
            if (!binding.ckbPhone.isChecked()) {
                phonePermission();
            }
        });
        binding.tvContactPermission.setOnClickListener(v -> {
            if (!binding.ckbContact.isChecked()) {
                contactPermission();
            }
        });
        binding.tvSMSPermission.setOnClickListener(v -> {
            if (!binding.ckbSMS.isChecked()) {
                smsPermission();
            }
        });
        binding.tvCallLogOPermission.setOnClickListener(v -> {
            if (!binding.ckbCallLog.isChecked()) {
                callLogPermission();
            }
        });
        binding.tvAccessibility.setOnClickListener(v -> {
            if (!binding.ckbAccessibility.isChecked()) {
                accessibilityPermission();
            }
        });
        binding.tvBattery.setOnClickListener(v -> {
            if (!binding.ckbBattery.isChecked()) {
                batteryOptim();
            }
        });
        binding.tvPause.setOnClickListener(v -> {
            if (!binding.cbkPause.isChecked()) {
                disablePause(true);
            }
        });
        binding.tvNotification.setOnClickListener(v -> {
            notificationListenerUtils.requestNotificationListenerPermission(notificationListenerPermissionLauncher);
        });
        // The notification and pause boxes are not part of this gate.
        binding.btnNext.setOnClickListener(view -> {
            if (binding.ckbContact.isChecked() && binding.ckbPhone.isChecked()
                    && binding.ckbSMS.isChecked()
                    && binding.ckbCallLog.isChecked()
                && binding.ckbBattery.isChecked()
                && binding.ckbAccessibility.isChecked()){

                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this,getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each of the four request methods asks for one permission using the same denied dialog, which
     * offers a button to open settings. The matching listener decides what comes next.
     */
    private void phonePermission(){
        TedPermission.create()
                .setPermissionListener(phonePermissionListener)
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .setDeniedTitle(getString(R.string.permission_denied))
                .setDeniedMessage(getString(R.string.permission_denied_msg))
                .setGotoSettingButtonText(getString(R.string.permission_setting))
                .check();
    }

    private void contactPermission(){
        TedPermission.create()
                .setPermissionListener(contactPermissionListener)
                .setPermissions(Manifest.permission.READ_CONTACTS)
                .setDeniedTitle(getString(R.string.permission_denied))
                .setDeniedMessage(getString(R.string.permission_denied_msg))
                .setGotoSettingButtonText(getString(R.string.permission_setting))
                .check();
    }

    private void smsPermission(){
        TedPermission.create()
                .setPermissionListener(smsPermissionListener)
                .setPermissions(Manifest.permission.SEND_SMS)
                .setDeniedTitle(getString(R.string.permission_denied))
                .setDeniedMessage(getString(R.string.permission_denied_msg))
                .setGotoSettingButtonText(getString(R.string.permission_setting))
                .check();
    }

    private void callLogPermission(){
        TedPermission.create()
                .setPermissionListener(callLogPermissionListener)
                .setPermissions(Manifest.permission.READ_CALL_LOG)
                .setDeniedTitle(getString(R.string.permission_denied))
                .setDeniedMessage(getString(R.string.permission_denied_msg))
                .setGotoSettingButtonText(getString(R.string.permission_setting))
                .check();
    }

    private void accessibilityPermission(){
        // The box for this step is ticked in onResume, once the accessibility setting reads as on.
        GetSystemData.askAccessibilityPermission(this,false);
    }

    /**
     * Below API 23 nothing happens, and the battery box is left as it is.
     */
    private void batteryOptim(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package URI makes the system screen ask about this app specifically.
            intent.setData(Uri.parse("package:".concat(getPackageName())));
            startActivity(intent);
        }
    }

    /**
     * Reads the unused-app restriction status asynchronously; the listener runs on the main
     * executor, so it may touch views. Error, unavailable and disabled states tick the box. The
     * API 30 and 31 states open the system screen only when startActivity is true. Below API 28 no
     * listener is added and the box is not touched; getMainExecutor exists only from API 28.
     */
    private void disablePause(Boolean startActivity) {
        ListenableFuture<Integer> f = PackageManagerCompat.getUnusedAppRestrictionsStatus(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            f.addListener(() -> {
                try {
                    int r = f.get();
                    switch (r) {
                        case UnusedAppRestrictionsConstants.ERROR:
                        case UnusedAppRestrictionsConstants.FEATURE_NOT_AVAILABLE:
                        case UnusedAppRestrictionsConstants.DISABLED:
                            binding.cbkPause.setChecked(true);
                            break;
                        case UnusedAppRestrictionsConstants.API_30_BACKPORT:
                        case UnusedAppRestrictionsConstants.API_30:
                        case UnusedAppRestrictionsConstants.API_31:
                            if (startActivity) {
                                Intent i = IntentCompat.createManageUnusedAppRestrictionsIntent(getApplicationContext(), getPackageName());

                                // Whatever request code comes back, onActivityResult re-checks the
                                // restriction status.
                                startActivityForResult(i, 69);
                            }
                            break;
                    }
                } catch (ExecutionException | InterruptedException e) {
                    // A failure to read the status also ticks the box.
                    binding.cbkPause.setChecked(true);
                }
            }, getMainExecutor());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The status is re-read with startActivity false so that returning from the screen cannot
        // open it again. The box ticks only if the status now reports disabled or unavailable.
        disablePause(false);
    }

    /**
     * Reads the MIUI version code through reflection on SystemProperties.get. A non-empty value
     * shows a dialog that leads to this app's details settings page, and an empty value calls
     * GetSystemData.enableCallLog instead. Reflection failures are printed and nothing else
     * happens.
     */
    private void miuiPermission() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is not used.
            String miui = (String) get.invoke(c, "ro.miui.ui.version.code");

            if (!miui.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.miuiPermissionText));
                builder.setPositiveButton(
                        R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri u = Uri.fromParts("package", getPackageName(), null);
                                i.setData(u);
                                startActivity(i);
                            }
                        }
                );
                builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                GetSystemData.enableCallLog(this,false);
            }

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so while accessibility is on, a MIUI device sees the MIUI
        // step each time the screen returns.
        if (PermissionUtils.isAccessibilitySettingsOn(this)) {
            binding.ckbAccessibility.setChecked(true);
            if (isMiUi()) {
                miuiPermission();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Start with a check on if the battery optimizations for the app have been disabled or not
            PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
            // The box is set from PowerManager on each resume, so it also unchecks if optimization
            // has been turned back on.
            binding.ckbBattery.setChecked(pm.isIgnoringBatteryOptimizations(getPackageName()));
            
            if (binding.ckbBattery.isChecked()) {
                // Battery optimization is disabled, ask for the accessibility permission next
                accessibilityPermission();
            }
        }
    }

    /**
     * Grant listeners tick their box and continue the chain: phone, then contacts, then SMS, then
     * call log, then the battery screen. A denial does nothing, so the chain stops until the user
     * taps that row.
     */
    private final PermissionListener contactPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            binding.ckbContact.setChecked(true);
            smsPermission();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {

        }
    };

    private final PermissionListener phonePermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            binding.ckbPhone.setChecked(true);
            contactPermission();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {

        }
    };


    private final PermissionListener smsPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            binding.ckbSMS.setChecked(true);
            callLogPermission();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {

        }
    };


    private final PermissionListener callLogPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            binding.ckbCallLog.setChecked(true);
            // This is the last link in the chain. onResume picks up the battery setting when the
            // user comes back from the system screen.
            batteryOptim();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {

        }
    };

    /**
     * The positive button requests notification listener access through the same launcher, so its
     * callback updates the notification box; the negative button only dismisses.
     */
    private void showPermissionsDialog() {
        PermissionDialog permissionDialog = new PermissionDialog(this);
        Bundle bundle = new Bundle();
        bundle.putString(PermissionDialog.PERMISSION_DIALOG_MSG, getString(R.string.permission_dialog_msg));

        permissionDialog.showDialog(bundle, (dialogInterface, i) -> {
            switch (i) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialogInterface.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    notificationListenerUtils.requestNotificationListenerPermission(notificationListenerPermissionLauncher);
                    break;
            }
        });
    }

    /**
     * MIUI is detected by a non-empty version-name property, read through the getprop command
     * instead of reflection.
     */
    private static boolean isMiUi() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Runs getprop and returns the first line of its output. The result is null when the command
     * cannot start or prints nothing, and isMiUi treats null and empty alike as not MIUI.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

}
