/*
 * Binds the floating-widget layout to typed fields. inflate loads the layout without attaching it,
 * adds it to the parent itself when asked, and hands the root to bind. bind looks up seven child
 * views by ID in a fixed order and builds an instance only when every one is found. The first ID
 * that is not found stops the lookup and is reported by its resource name in a
 * NullPointerException. The root is cast to FrameLayout, so the layout's top element must be one.
 */
package com.dalvavan.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvavan.mobile.R;

/**
 * Holds the root FrameLayout and final references to the widget's buttons, images, containers and
 * message list, each set once by the private constructor.
 */
public final class LayoutFloatingWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final RelativeLayout collapseView;

  @NonNull
  public final ImageView collapsedIv;

  @NonNull
  public final ImageView detailLogo;

  @NonNull
  public final LinearLayout expandedContainer;

  @NonNull
  public final ListView floatingMessageList;

  @NonNull
  public final RelativeLayout rootContainer;

  private LayoutFloatingWidgetBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeBtn,
      @NonNull RelativeLayout collapseView, @NonNull ImageView collapsedIv,
      @NonNull ImageView detailLogo, @NonNull LinearLayout expandedContainer,
      @NonNull ListView floatingMessageList, @NonNull RelativeLayout rootContainer) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.collapseView = collapseView;
    this.collapsedIv = collapsedIv;
    this.detailLogo = detailLogo;
    this.expandedContainer = expandedContainer;
    this.floatingMessageList = floatingMessageList;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root comes back detached, and no parent-derived layout
    // params are applied to it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so inflate returns the layout's own root rather than the
    // parent, and bind receives that root.
    View root = inflater.inflate(R.layout.layout_floating_widget, parent, false);
    // attachToParent must be false when parent is null, because addView is called on parent
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingWidgetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before each lookup, so when a break leaves this block it still holds the ID of
    // the view that was not found.
    missingId: {
      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.collapse_view;
      RelativeLayout collapseView = ViewBindings.findChildViewById(rootView, id);
      if (collapseView == null) {
        break missingId;
      }

      id = R.id.collapsed_iv;
      ImageView collapsedIv = ViewBindings.findChildViewById(rootView, id);
      if (collapsedIv == null) {
        break missingId;
      }

      id = R.id.detailLogo;
      ImageView detailLogo = ViewBindings.findChildViewById(rootView, id);
      if (detailLogo == null) {
        break missingId;
      }

      id = R.id.expanded_container;
      LinearLayout expandedContainer = ViewBindings.findChildViewById(rootView, id);
      if (expandedContainer == null) {
        break missingId;
      }

      id = R.id.floatingMessageList;
      ListView floatingMessageList = ViewBindings.findChildViewById(rootView, id);
      if (floatingMessageList == null) {
        break missingId;
      }

      id = R.id.root_container;
      RelativeLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      // This is reached only when all seven lookups succeeded; the cast throws a
      // ClassCastException if the root view is not a FrameLayout.
      return new LayoutFloatingWidgetBinding((FrameLayout) rootView, closeBtn, collapseView,
          collapsedIv, detailLogo, expandedContainer, floatingMessageList, rootContainer);
    }
    // Example: if collapse_view is absent, id still holds R.id.collapse_view, and the message ends
    // with its full resource name in the form package:id/collapse_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
