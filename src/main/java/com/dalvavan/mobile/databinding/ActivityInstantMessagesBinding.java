/*
 * Gives typed access to a layout whose root is a LinearLayout holding one ListView. Both inflate
 * overloads end in bind, which looks the list up by id under the root and then either builds the
 * holder or throws. Callers that already have the inflated root can call bind directly.
 */
package com.dalvavan.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavan.mobile.R;

public final class ActivityInstantMessagesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Always set, because bind throws before construction when the list is absent, so readers need
     * no null check.
     */
    @NonNull
    public final ListView instantMessageList;

    private ActivityInstantMessagesBinding(@NonNull LinearLayout rootView,
            @NonNull ListView instantMessageList) {
        this.rootView = rootView;
        this.instantMessageList = instantMessageList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityInstantMessagesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityInstantMessagesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout's own root rather than parent.
        // Attaching is done by addView instead, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_instant_messages, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityInstantMessagesBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // A failed lookup breaks out with id still holding the searched id, and the code below
        // turns that id into the exception text.
        missingId: {
            id = R.id.instantMessageList;
            ListView instantMessageList = ViewBindings.findChildViewById(rootView, id);
            if (instantMessageList == null) {
                break missingId;
            }

            // Throws ClassCastException if the given root is not a LinearLayout.
            return new ActivityInstantMessagesBinding((LinearLayout) rootView, instantMessageList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
