/*
 * Binds the floating_message_row layout. inflate creates the view tree and hands its root to bind,
 * which finds the single TextView by R.id.floatigMessage, throws if it is absent, and wraps it
 * with the root in an object whose fields never change.
 */
package com.dalvavan.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavan.mobile.R;

public final class FloatingMessageRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView floatigMessage;

  private FloatingMessageRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView floatigMessage) {
    this.rootView = rootView;
    this.floatigMessage = floatigMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingMessageRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingMessageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the row itself. addView below attaches it
    // when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.floating_message_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingMessageRowBinding bind(@NonNull View rootView) {
    // Declared without a value because it is assigned only on the failure path, just before the
    // throw.
    @SuppressWarnings("ConstantConditions")
    String missingId;
    int id;

    id = R.id.floatigMessage;
    TextView floatigMessage = ViewBindings.findChildViewById(rootView, id);
    if (floatigMessage == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a RelativeLayout; otherwise this cast throws ClassCastException after the
    // child was already found.
    return new FloatingMessageRowBinding((RelativeLayout) rootView, floatigMessage);
  }
}
