/*
 * Gives typed access to a ConstraintLayout-rooted screen holding thirty-one required views: one
 * Button, ten AppCompatCheckBoxes, ten nested ConstraintLayouts and ten AppCompatTextViews. Either
 * inflate overload creates the views and delegates to bind. bind walks the ids one by one, in the
 * same alphabetical order the fields are declared, and stops at the first id it cannot find. Only
 * when all thirty-one resolve does bind call the private constructor, so a holder never has an
 * unset field. The holder keeps references only; it neither reads nor changes view state.
 */
package com.dalvavan.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavan.mobile.R;

public final class ActivityPermissionBinding implements ViewBinding {
    /**
     * Private and reached through getRoot, which returns it as a ConstraintLayout so callers need
     * no cast.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from R.id.btn_next. Field names drop underscores and capitalise the next letter, so
     * searching the code by id and by field name needs both spellings.
     */
    @NonNull
    public final Button btnNext;

    /**
     * Its cbk prefix, shared with its id, sorts it ahead of every ckb field, which is why it is
     * looked up second.
     */
    @NonNull
    public final AppCompatCheckBox cbkPause;

    /**
     * The nine ckb checkboxes below, together with cbkPause, are found under ids of the same
     * names. Each must be an AppCompatCheckBox, or the typed assignment in bind throws
     * ClassCastException.
     */
    @NonNull
    public final AppCompatCheckBox ckbAccessibility;

    @NonNull
    public final AppCompatCheckBox ckbBattery;

    @NonNull
    public final AppCompatCheckBox ckbCallLog;

    @NonNull
    public final AppCompatCheckBox ckbContact;

    @NonNull
    public final AppCompatCheckBox ckbDrawOver;

    @NonNull
    public final AppCompatCheckBox ckbNotification;

    @NonNull
    public final AppCompatCheckBox ckbPhone;

    @NonNull
    public final AppCompatCheckBox ckbSMS;

    @NonNull
    public final AppCompatCheckBox ckbStorage;

    /**
     * These ten ConstraintLayout fields are children found below the root and are separate from
     * the root ConstraintLayout, which the child lookup never returns.
     */
    @NonNull
    public final ConstraintLayout clAccessibility;

    @NonNull
    public final ConstraintLayout clBattery;

    @NonNull
    public final ConstraintLayout clCalLog;

    @NonNull
    public final ConstraintLayout clContact;

    @NonNull
    public final ConstraintLayout clDrawOver;

    @NonNull
    public final ConstraintLayout clNotification;

    @NonNull
    public final ConstraintLayout clPauseApp;

    @NonNull
    public final ConstraintLayout clPhone;

    @NonNull
    public final ConstraintLayout clSMS;

    @NonNull
    public final ConstraintLayout clStorage;

    /**
     * The ten text views are AppCompatTextViews. Four use camel-case ids and six use underscore
     * ids such as tv_accessibility, yet every field is camel case.
     */
    @NonNull
    public final AppCompatTextView tvAccessibility;

    @NonNull
    public final AppCompatTextView tvBattery;

    @NonNull
    public final AppCompatTextView tvCallLogOPermission;

    @NonNull
    public final AppCompatTextView tvContactPermission;

    @NonNull
    public final AppCompatTextView tvDrawOver;

    @NonNull
    public final AppCompatTextView tvNotification;

    @NonNull
    public final AppCompatTextView tvPause;

    @NonNull
    public final AppCompatTextView tvPhonePermission;

    @NonNull
    public final AppCompatTextView tvSMSPermission;

    @NonNull
    public final AppCompatTextView tvStorage;

    /**
     * Thirty-two parameters come in runs of the same type. Swapping two within a run compiles
     * cleanly but binds each field to the other's view, so bind's argument list must mirror this
     * order exactly.
     */
    private ActivityPermissionBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnNext,
            @NonNull AppCompatCheckBox cbkPause, @NonNull AppCompatCheckBox ckbAccessibility,
            @NonNull AppCompatCheckBox ckbBattery, @NonNull AppCompatCheckBox ckbCallLog,
            @NonNull AppCompatCheckBox ckbContact, @NonNull AppCompatCheckBox ckbDrawOver,
            @NonNull AppCompatCheckBox ckbNotification, @NonNull AppCompatCheckBox ckbPhone,
            @NonNull AppCompatCheckBox ckbSMS, @NonNull AppCompatCheckBox ckbStorage,
            @NonNull ConstraintLayout clAccessibility, @NonNull ConstraintLayout clBattery,
            @NonNull ConstraintLayout clCalLog, @NonNull ConstraintLayout clContact,
            @NonNull ConstraintLayout clDrawOver, @NonNull ConstraintLayout clNotification,
            @NonNull ConstraintLayout clPauseApp, @NonNull ConstraintLayout clPhone,
            @NonNull ConstraintLayout clSMS, @NonNull ConstraintLayout clStorage,
            @NonNull AppCompatTextView tvAccessibility, @NonNull AppCompatTextView tvBattery,
            @NonNull AppCompatTextView tvCallLogOPermission,
            @NonNull AppCompatTextView tvContactPermission, @NonNull AppCompatTextView tvDrawOver,
            @NonNull AppCompatTextView tvNotification, @NonNull AppCompatTextView tvPause,
            @NonNull AppCompatTextView tvPhonePermission, @NonNull AppCompatTextView tvSMSPermission,
            @NonNull AppCompatTextView tvStorage) {
        // Plain assignment of references; the views stay owned by the view tree under rootView.
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.cbkPause = cbkPause;
        this.ckbAccessibility = ckbAccessibility;
        this.ckbBattery = ckbBattery;
        this.ckbCallLog = ckbCallLog;
        this.ckbContact = ckbContact;
        this.ckbDrawOver = ckbDrawOver;
        this.ckbNotification = ckbNotification;
        this.ckbPhone = ckbPhone;
        this.ckbSMS = ckbSMS;
        this.ckbStorage = ckbStorage;
        this.clAccessibility = clAccessibility;
        this.clBattery = clBattery;
        this.clCalLog = clCalLog;
        this.clContact = clContact;
        this.clDrawOver = clDrawOver;
        this.clNotification = clNotification;
        this.clPauseApp = clPauseApp;
        this.clPhone = clPhone;
        this.clSMS = clSMS;
        this.clStorage = clStorage;
        this.tvAccessibility = tvAccessibility;
        this.tvBattery = tvBattery;
        this.tvCallLogOPermission = tvCallLogOPermission;
        this.tvContactPermission = tvContactPermission;
        this.tvDrawOver = tvDrawOver;
        this.tvNotification = tvNotification;
        this.tvPause = tvPause;
        this.tvPhonePermission = tvPhonePermission;
        this.tvSMSPermission = tvSMSPermission;
        this.tvStorage = tvStorage;
    }

    /**
     * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type and returns the
     * same object bind received.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's own layout attributes get no parent to generate
        // layout parameters from until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument stays false even when attaching, so inflate returns the layout root
        // that bind casts. Attachment follows via addView, which needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_permission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPermissionBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Every lookup first stores its id, so a break leaves id naming the first missing view,
        // and the lines after the block report it. Example: if the checkbox with R.id.ckbContact
        // is absent, the first five lookups succeed, the sixth breaks, and none of the remaining
        // twenty-five is attempted.
        missingId: {
            id = R.id.btn_next;
            // Matched by class, so any Button subclass passes while a view of another type throws
            // ClassCastException.
            Button btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.cbkPause;
            AppCompatCheckBox cbkPause = ViewBindings.findChildViewById(rootView, id);
            if (cbkPause == null) {
                break missingId;
            }

            id = R.id.ckbAccessibility;
            AppCompatCheckBox ckbAccessibility = ViewBindings.findChildViewById(rootView, id);
            if (ckbAccessibility == null) {
                break missingId;
            }

            id = R.id.ckbBattery;
            AppCompatCheckBox ckbBattery = ViewBindings.findChildViewById(rootView, id);
            if (ckbBattery == null) {
                break missingId;
            }

            id = R.id.ckbCallLog;
            AppCompatCheckBox ckbCallLog = ViewBindings.findChildViewById(rootView, id);
            if (ckbCallLog == null) {
                break missingId;
            }

            id = R.id.ckbContact;
            AppCompatCheckBox ckbContact = ViewBindings.findChildViewById(rootView, id);
            if (ckbContact == null) {
                break missingId;
            }

            id = R.id.ckbDrawOver;
            AppCompatCheckBox ckbDrawOver = ViewBindings.findChildViewById(rootView, id);
            if (ckbDrawOver == null) {
                break missingId;
            }

            id = R.id.ckbNotification;
            AppCompatCheckBox ckbNotification = ViewBindings.findChildViewById(rootView, id);
            if (ckbNotification == null) {
                break missingId;
            }

            id = R.id.ckbPhone;
            AppCompatCheckBox ckbPhone = ViewBindings.findChildViewById(rootView, id);
            if (ckbPhone == null) {
                break missingId;
            }

            id = R.id.ckbSMS;
            AppCompatCheckBox ckbSMS = ViewBindings.findChildViewById(rootView, id);
            if (ckbSMS == null) {
                break missingId;
            }

            // This is the last checkbox; once it passes, all eleven views looked up so far are
            // known to be present.
            id = R.id.ckbStorage;
            AppCompatCheckBox ckbStorage = ViewBindings.findChildViewById(rootView, id);
            if (ckbStorage == null) {
                break missingId;
            }

            // From here the lookups move to the ConstraintLayout children; a missing one reports
            // its cl id even when every checkbox was found.
            id = R.id.clAccessibility;
            ConstraintLayout clAccessibility = ViewBindings.findChildViewById(rootView, id);
            if (clAccessibility == null) {
                break missingId;
            }

            id = R.id.clBattery;
            ConstraintLayout clBattery = ViewBindings.findChildViewById(rootView, id);
            if (clBattery == null) {
                break missingId;
            }

            id = R.id.clCalLog;
            ConstraintLayout clCalLog = ViewBindings.findChildViewById(rootView, id);
            if (clCalLog == null) {
                break missingId;
            }

            id = R.id.clContact;
            ConstraintLayout clContact = ViewBindings.findChildViewById(rootView, id);
            if (clContact == null) {
                break missingId;
            }

            id = R.id.clDrawOver;
            ConstraintLayout clDrawOver = ViewBindings.findChildViewById(rootView, id);
            if (clDrawOver == null) {
                break missingId;
            }

            id = R.id.clNotification;
            ConstraintLayout clNotification = ViewBindings.findChildViewById(rootView, id);
            if (clNotification == null) {
                break missingId;
            }

            id = R.id.clPauseApp;
            ConstraintLayout clPauseApp = ViewBindings.findChildViewById(rootView, id);
            if (clPauseApp == null) {
                break missingId;
            }

            id = R.id.clPhone;
            ConstraintLayout clPhone = ViewBindings.findChildViewById(rootView, id);
            if (clPhone == null) {
                break missingId;
            }

            id = R.id.clSMS;
            ConstraintLayout clSMS = ViewBindings.findChildViewById(rootView, id);
            if (clSMS == null) {
                break missingId;
            }

            // Twenty-first lookup and last layout; a failure here reports clStorage and never
            // reaches any text view.
            id = R.id.clStorage;
            ConstraintLayout clStorage = ViewBindings.findChildViewById(rootView, id);
            if (clStorage == null) {
                break missingId;
            }

            // The text view lookups follow, ordered as the field names sort rather than as the ids
            // do, so tv_accessibility and tv_battery come before tvCallLogOPermission.
            id = R.id.tv_accessibility;
            AppCompatTextView tvAccessibility = ViewBindings.findChildViewById(rootView, id);
            if (tvAccessibility == null) {
                break missingId;
            }

            id = R.id.tv_battery;
            AppCompatTextView tvBattery = ViewBindings.findChildViewById(rootView, id);
            if (tvBattery == null) {
                break missingId;
            }

            id = R.id.tvCallLogOPermission;
            AppCompatTextView tvCallLogOPermission = ViewBindings.findChildViewById(rootView, id);
            if (tvCallLogOPermission == null) {
                break missingId;
            }

            id = R.id.tvContactPermission;
            AppCompatTextView tvContactPermission = ViewBindings.findChildViewById(rootView, id);
            if (tvContactPermission == null) {
                break missingId;
            }

            id = R.id.tv_draw_over;
            AppCompatTextView tvDrawOver = ViewBindings.findChildViewById(rootView, id);
            if (tvDrawOver == null) {
                break missingId;
            }

            id = R.id.tv_notification;
            AppCompatTextView tvNotification = ViewBindings.findChildViewById(rootView, id);
            if (tvNotification == null) {
                break missingId;
            }

            id = R.id.tv_pause;
            AppCompatTextView tvPause = ViewBindings.findChildViewById(rootView, id);
            if (tvPause == null) {
                break missingId;
            }

            id = R.id.tvPhonePermission;
            AppCompatTextView tvPhonePermission = ViewBindings.findChildViewById(rootView, id);
            if (tvPhonePermission == null) {
                break missingId;
            }

            id = R.id.tvSMSPermission;
            AppCompatTextView tvSMSPermission = ViewBindings.findChildViewById(rootView, id);
            if (tvSMSPermission == null) {
                break missingId;
            }

            // Last lookup: reaching the constructor below requires this view and all thirty
            // earlier views to be present.
            id = R.id.tv_storage;
            AppCompatTextView tvStorage = ViewBindings.findChildViewById(rootView, id);
            if (tvStorage == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout for this cast; a different root type
            // throws ClassCastException only after every lookup succeeds.
            return new ActivityPermissionBinding((ConstraintLayout) rootView, btnNext, cbkPause,
                    ckbAccessibility, ckbBattery, ckbCallLog, ckbContact, ckbDrawOver,
                    ckbNotification, ckbPhone, ckbSMS, ckbStorage, clAccessibility, clBattery,
                    clCalLog, clContact, clDrawOver, clNotification, clPauseApp, clPhone, clSMS,
                    clStorage, tvAccessibility, tvBattery, tvCallLogOPermission,
                    tvContactPermission, tvDrawOver, tvNotification, tvPause, tvPhonePermission,
                    tvSMSPermission, tvStorage);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the
        // NullPointerException text, so the log names the exact view absent from the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
