/*
 * Binds the dual_video_screen layout, exposing its subtitle TextView, a media3 PlayerView, a
 * loading ProgressBar and the project's own VideoView as typed fields. bind looks up the four ids
 * under the root in that order, stops at the first one absent and throws with its resource name.
 * Only when all four resolve does it build the binding around the root.
 */
package com.renmeren.rosedualservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renmeren.rosedualservice.R;
import com.renmeren.rosedualservice.dualvideoscreen.VideoView;

public final class DualVideoScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView MoviePlayerSubtitle;

  /**
   * The lookup result is cast to PlayerView, so a view under exo_player_view that is of another
   * class fails with ClassCastException.
   */
  @NonNull
  public final PlayerView exoPlayerView;

  @NonNull
  public final ProgressBar loadingVideoView;

  /**
   * Declared as the VideoView from the dualvideoscreen package, not android.widget.VideoView, so
   * the view with id vv_vpu must be of that class for the cast to succeed.
   */
  @NonNull
  public final VideoView vvVpu;

  private DualVideoScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView MoviePlayerSubtitle, @NonNull PlayerView exoPlayerView,
      @NonNull ProgressBar loadingVideoView, @NonNull VideoView vvVpu) {
    this.rootView = rootView;
    this.MoviePlayerSubtitle = MoviePlayerSubtitle;
    this.exoPlayerView = exoPlayerView;
    this.loadingVideoView = loadingVideoView;
    this.vvVpu = vvVpu;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualVideoScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a parent and the
    // caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DualVideoScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. When attachToParent is true, parent must be non-null for the
    // addView that follows.
    View root = inflater.inflate(R.layout.dual_video_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualVideoScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.MoviePlayer_Subtitle;
      TextView MoviePlayerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (MoviePlayerSubtitle == null) {
        break missingId;
      }

      id = R.id.exo_player_view;
      PlayerView exoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayerView == null) {
        break missingId;
      }

      id = R.id.loadingVideoView;
      ProgressBar loadingVideoView = ViewBindings.findChildViewById(rootView, id);
      if (loadingVideoView == null) {
        break missingId;
      }

      id = R.id.vv_vpu;
      VideoView vvVpu = ViewBindings.findChildViewById(rootView, id);
      if (vvVpu == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups, so a root that is not a RelativeLayout
      // throws ClassCastException at this point.
      return new DualVideoScreenBinding((RelativeLayout) rootView, MoviePlayerSubtitle,
          exoPlayerView, loadingVideoView, vvVpu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
