/*
 * Gives typed access to a layout rooted in a ScrollView with nine required child views: three
 * ImageButtons, three EditTexts, two Switches and one LinearLayout. inflate builds the views from
 * the layout and hands the root to bind. bind resolves each child by id in a fixed alphabetical
 * order and only then calls the private constructor. A holder therefore exists only when every
 * view was found, and each public field refers to the live view for as long as the caller keeps
 * the root.
 */
package com.dalvavan.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavan.mobile.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot with the narrower ScrollView type, so callers get the
     * root without a cast.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ImageButton addAwayFile;

    @NonNull
    public final ImageButton addCallSummaryFile;

    @NonNull
    public final Switch awayCaptionSwitch;

    @NonNull
    public final EditText awayMessage;

    @NonNull
    public final ImageButton btnWaamit;

    @NonNull
    public final EditText callSummary;

    @NonNull
    public final EditText customPhone;

    @NonNull
    public final LinearLayout layoutWaamit;

    @NonNull
    public final Switch summaryCaptionSwitch;

    /**
     * Arguments are positional and several share a type. Reordering two ImageButton or EditText
     * parameters would still compile but would cross the fields, so bind must pass them in this
     * same order.
     */
    private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull ImageButton addAwayFile,
            @NonNull ImageButton addCallSummaryFile, @NonNull Switch awayCaptionSwitch,
            @NonNull EditText awayMessage, @NonNull ImageButton btnWaamit,
            @NonNull EditText callSummary, @NonNull EditText customPhone,
            @NonNull LinearLayout layoutWaamit, @NonNull Switch summaryCaptionSwitch) {
        this.rootView = rootView;
        this.addAwayFile = addAwayFile;
        this.addCallSummaryFile = addCallSummaryFile;
        this.awayCaptionSwitch = awayCaptionSwitch;
        this.awayMessage = awayMessage;
        this.btnWaamit = btnWaamit;
        this.callSummary = callSummary;
        this.customPhone = customPhone;
        this.layoutWaamit = layoutWaamit;
        this.summaryCaptionSwitch = summaryCaptionSwitch;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The false argument makes inflate return the layout root itself instead of parent, which
        // bind expects, while parent still supplies layout parameters. If attachToParent is true
        // and parent is null, addView throws.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each lookup overwrites id before testing, so on the first null the break leaves id
        // naming that view. Example: if awayCaptionSwitch is absent, the first two lookups
        // succeed, the third breaks, and the message built below names awayCaptionSwitch; the
        // later ids are never tried.
        missingId: {
            id = R.id.addAwayFile;
            // The result is assigned to a typed local, so a view with this id but of another class
            // throws ClassCastException here rather than being treated as missing.
            ImageButton addAwayFile = ViewBindings.findChildViewById(rootView, id);
            if (addAwayFile == null) {
                break missingId;
            }

            id = R.id.addCallSummaryFile;
            ImageButton addCallSummaryFile = ViewBindings.findChildViewById(rootView, id);
            if (addCallSummaryFile == null) {
                break missingId;
            }

            id = R.id.awayCaptionSwitch;
            Switch awayCaptionSwitch = ViewBindings.findChildViewById(rootView, id);
            if (awayCaptionSwitch == null) {
                break missingId;
            }

            id = R.id.awayMessage;
            EditText awayMessage = ViewBindings.findChildViewById(rootView, id);
            if (awayMessage == null) {
                break missingId;
            }

            id = R.id.btn_waamit;
            ImageButton btnWaamit = ViewBindings.findChildViewById(rootView, id);
            if (btnWaamit == null) {
                break missingId;
            }

            id = R.id.callSummary;
            EditText callSummary = ViewBindings.findChildViewById(rootView, id);
            if (callSummary == null) {
                break missingId;
            }

            id = R.id.custom_phone;
            EditText customPhone = ViewBindings.findChildViewById(rootView, id);
            if (customPhone == null) {
                break missingId;
            }

            id = R.id.layout_waamit;
            LinearLayout layoutWaamit = ViewBindings.findChildViewById(rootView, id);
            if (layoutWaamit == null) {
                break missingId;
            }

            id = R.id.summaryCaptionSwitch;
            Switch summaryCaptionSwitch = ViewBindings.findChildViewById(rootView, id);
            if (summaryCaptionSwitch == null) {
                break missingId;
            }

            // The cast requires the bound root to be a ScrollView; any other root type fails here
            // only after all nine lookups pass.
            return new ActivityMainBinding((ScrollView) rootView, addAwayFile, addCallSummaryFile,
                    awayCaptionSwitch, awayMessage, btnWaamit, callSummary, customPhone,
                    layoutWaamit, summaryCaptionSwitch);
        }
        // getResourceName yields the id in package:type/entry form, which names the missing view
        // in the exception instead of showing a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
