/*
 * Wraps the dual_hdim_info layout so callers get typed references to its root LinearLayout and two
 * TextViews instead of looking them up by id. Either inflate overload builds the view tree and
 * passes it to bind, which checks that both TextViews exist and throws naming the first one
 * absent. bind can also be called directly on a view inflated elsewhere.
 */
package com.renmeren.rosedualservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renmeren.rosedualservice.R;

public final class DualHdimInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root itself rather than looking it
   * up by id.
   */
  @NonNull
  public final LinearLayout llDisplayInfo;

  @NonNull
  public final TextView tvDisplaySetting;

  @NonNull
  public final TextView tvDisplaySize;

  private DualHdimInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llDisplayInfo, @NonNull TextView tvDisplaySetting,
      @NonNull TextView tvDisplaySize) {
    this.rootView = rootView;
    this.llDisplayInfo = llDisplayInfo;
    this.tvDisplaySetting = tvDisplaySetting;
    this.tvDisplaySize = tvDisplaySize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualHdimInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a parent and the
    // caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DualHdimInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here still lets parent supply layout params, and attaching happens separately
    // below. When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.dual_hdim_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualHdimInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException, never with the missing-view error.
      LinearLayout llDisplayInfo = (LinearLayout) rootView;

      id = R.id.tv_display_setting;
      TextView tvDisplaySetting = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplaySetting == null) {
        break missingId;
      }

      id = R.id.tv_display_size;
      TextView tvDisplaySize = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplaySize == null) {
        break missingId;
      }

      return new DualHdimInfoBinding((LinearLayout) rootView, llDisplayInfo, tvDisplaySetting,
          tvDisplaySize);
    }
    // Example: if tv_display_setting is found but tv_display_size is not, id still holds
    // R.id.tv_display_size here, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
