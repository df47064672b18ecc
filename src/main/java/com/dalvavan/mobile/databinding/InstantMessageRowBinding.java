/*
 * Binds the instant_message_row layout to two ImageView and two TextView fields. inflate builds
 * the tree and delegates to bind, which looks up each child by its R.id in turn and throws on the
 * first one missing. A returned instance therefore always has all four views and a RelativeLayout
 * root.
 */
package com.dalvavan.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavan.mobile.R;

/**
 * The fields are final references to views inside the row, so setting text or click handlers on
 * them acts on the displayed row directly.
 */
public final class InstantMessageRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteInstant;

  @NonNull
  public final ImageView editInstant;

  @NonNull
  public final TextView instantDesc;

  @NonNull
  public final TextView instantTitle;

  private InstantMessageRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deleteInstant, @NonNull ImageView editInstant,
      @NonNull TextView instantDesc, @NonNull TextView instantTitle) {
    this.rootView = rootView;
    this.deleteInstant = deleteInstant;
    this.editInstant = editInstant;
    this.instantDesc = instantDesc;
    this.instantTitle = instantTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstantMessageRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstantMessageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is left to addView, so the view returned is
    // the row rather than parent. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.instant_message_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstantMessageRowBinding bind(@NonNull View rootView) {
    // Assigned only right before a throw; the suppression covers it being unset on the normal
    // path.
    @SuppressWarnings("ConstantConditions")
    String missingId;
    int id;

    // Lookups run deleteInstant, editInstant, instantDesc, then instantTitle. If both editInstant
    // and instantTitle are missing, the exception names only editInstant, since it is checked
    // first.
    id = R.id.deleteInstant;
    ImageView deleteInstant = ViewBindings.findChildViewById(rootView, id);
    if (deleteInstant == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.editInstant;
    ImageView editInstant = ViewBindings.findChildViewById(rootView, id);
    if (editInstant == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.instantDesc;
    TextView instantDesc = ViewBindings.findChildViewById(rootView, id);
    if (instantDesc == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.instantTitle;
    TextView instantTitle = ViewBindings.findChildViewById(rootView, id);
    if (instantTitle == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast happens last, so a root that is not a RelativeLayout is detected only once all four
    // children are found.
    return new InstantMessageRowBinding((RelativeLayout) rootView, deleteInstant, editInstant,
        instantDesc, instantTitle);
  }
}
