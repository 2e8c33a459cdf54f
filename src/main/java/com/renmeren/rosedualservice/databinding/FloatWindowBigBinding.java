/*
 * Binds the float_window_big layout. Its root RelativeLayout is exposed both through getRoot and
 * as bigWindowLayout, alongside one ImageView found by rl_vidoe_bg. inflate builds the tree, and
 * bind does the single lookup, throwing with the resource name when the view is missing.
 */
package com.renmeren.rosedualservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renmeren.rosedualservice.R;

public final class FloatWindowBigBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bigWindowLayout;

  @NonNull
  public final ImageView rlVidoeBg;

  private FloatWindowBigBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bigWindowLayout, @NonNull ImageView rlVidoeBg) {
    this.rootView = rootView;
    this.bigWindowLayout = bigWindowLayout;
    this.rlVidoeBg = rlVidoeBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatWindowBigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatWindowBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. It must be non-null when attachToParent is true,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.float_window_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatWindowBigBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      // The cast comes first, so a root that is not a RelativeLayout throws ClassCastException
      // before the lookup below runs.
      RelativeLayout bigWindowLayout = (RelativeLayout) rootView;

      id = R.id.rl_vidoe_bg;
      ImageView rlVidoeBg = ViewBindings.findChildViewById(rootView, id);
      if (rlVidoeBg == null) {
        break missingId;
      }

      return new FloatWindowBigBinding((RelativeLayout) rootView, bigWindowLayout, rlVidoeBg);
    }
    // Example: with rl_vidoe_bg absent, id is R.id.rl_vidoe_bg, and the exception message is the
    // fixed prefix followed by that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
