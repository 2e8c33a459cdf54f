/*
 * Gives typed access to the 26 views of the dual_state_new_screen layout: ten ImageViews, one
 * LinearLayout, one ProgressBar, six RelativeLayouts and eight TextViews. The inflate overloads
 * create the tree and pass it to bind. bind resolves 25 of the views by id under the root, takes
 * rlContent from the root itself, then hands all of them in a fixed order to the private
 * constructor. A failed lookup stops bind at that point and raises an exception naming the missing
 * id, so a binding object exists only when every view is present.
 */
package com.renmeren.rosedualservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renmeren.rosedualservice.R;

public final class DualStateNewScreenBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind also stores this same root as rlContent, so both fields refer to one
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivAlbumArt;

  @NonNull
  public final ImageView ivAlbumArtBg;

  @NonNull
  public final ImageView ivAudioQuality;

  @NonNull
  public final ImageView ivDim;

  @NonNull
  public final ImageView ivFuncIcon;

  @NonNull
  public final ImageView ivHires;

  @NonNull
  public final ImageView ivPlayType;

  @NonNull
  public final ImageView ivQualityLabel;

  @NonNull
  public final ImageView ivTidalTag;

  @NonNull
  public final ImageView liveIcon;

  @NonNull
  public final LinearLayout llTitleLayout;

  @NonNull
  public final ProgressBar playProgress;

  @NonNull
  public final RelativeLayout rlAlbumArt;

  /**
   * Unlike the other fields, this one is not found by id; it is the root view cast to
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rlContent;

  @NonNull
  public final RelativeLayout rlLiveProgressBody;

  @NonNull
  public final RelativeLayout rlProgress;

  @NonNull
  public final RelativeLayout rlProgressBody;

  @NonNull
  public final RelativeLayout rlTrack;

  @NonNull
  public final TextView tvAlbumName;

  @NonNull
  public final TextView tvArtistName;

  @NonNull
  public final TextView tvDurationTime;

  @NonNull
  public final TextView tvPlayTime;

  @NonNull
  public final TextView tvThumbNm;

  @NonNull
  public final TextView tvTrackInfo;

  @NonNull
  public final TextView tvTrackInfoOrg;

  @NonNull
  public final TextView tvTrackName;

  /**
   * Arguments are positional and many share a type. Swapping two ImageViews or two TextViews here,
   * or in the call in bind, would still compile but would bind fields to the wrong views.
   */
  private DualStateNewScreenBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivAlbumArt,
      @NonNull ImageView ivAlbumArtBg, @NonNull ImageView ivAudioQuality, @NonNull ImageView ivDim,
      @NonNull ImageView ivFuncIcon, @NonNull ImageView ivHires, @NonNull ImageView ivPlayType,
      @NonNull ImageView ivQualityLabel, @NonNull ImageView ivTidalTag,
      @NonNull ImageView liveIcon, @NonNull LinearLayout llTitleLayout,
      @NonNull ProgressBar playProgress, @NonNull RelativeLayout rlAlbumArt,
      @NonNull RelativeLayout rlContent, @NonNull RelativeLayout rlLiveProgressBody,
      @NonNull RelativeLayout rlProgress, @NonNull RelativeLayout rlProgressBody,
      @NonNull RelativeLayout rlTrack, @NonNull TextView tvAlbumName,
      @NonNull TextView tvArtistName, @NonNull TextView tvDurationTime,
      @NonNull TextView tvPlayTime, @NonNull TextView tvThumbNm, @NonNull TextView tvTrackInfo,
      @NonNull TextView tvTrackInfoOrg, @NonNull TextView tvTrackName) {
    this.rootView = rootView;
    this.ivAlbumArt = ivAlbumArt;
    this.ivAlbumArtBg = ivAlbumArtBg;
    this.ivAudioQuality = ivAudioQuality;
    this.ivDim = ivDim;
    this.ivFuncIcon = ivFuncIcon;
    this.ivHires = ivHires;
    this.ivPlayType = ivPlayType;
    this.ivQualityLabel = ivQualityLabel;
    this.ivTidalTag = ivTidalTag;
    this.liveIcon = liveIcon;
    this.llTitleLayout = llTitleLayout;
    this.playProgress = playProgress;
    this.rlAlbumArt = rlAlbumArt;
    this.rlContent = rlContent;
    this.rlLiveProgressBody = rlLiveProgressBody;
    this.rlProgress = rlProgress;
    this.rlProgressBody = rlProgressBody;
    this.rlTrack = rlTrack;
    this.tvAlbumName = tvAlbumName;
    this.tvArtistName = tvArtistName;
    this.tvDurationTime = tvDurationTime;
    this.tvPlayTime = tvPlayTime;
    this.tvThumbNm = tvThumbNm;
    this.tvTrackInfo = tvTrackInfo;
    this.tvTrackInfoOrg = tvTrackInfoOrg;
    this.tvTrackName = tvTrackName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualStateNewScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout params from a parent and the
    // caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DualStateNewScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, with parent used only for its layout params. If
    // attachToParent is true and parent is null, the call fails at addView.
    View root = inflater.inflate(R.layout.dual_state_new_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the expected ids, such as one inflated elsewhere.
   * Lookups run in the order listed and stop at the first null, so only one missing id is reported
   * even when several are absent.
   */
  @NonNull
  public static DualStateNewScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      // Example: if iv_album_art is absent, the block exits right here with id equal to
      // R.id.iv_album_art, and none of the 24 later lookups run.
      id = R.id.iv_album_art;
      ImageView ivAlbumArt = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbumArt == null) {
        break missingId;
      }

      id = R.id.iv_album_art_bg;
      ImageView ivAlbumArtBg = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbumArtBg == null) {
        break missingId;
      }

      id = R.id.iv_audio_quality;
      ImageView ivAudioQuality = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioQuality == null) {
        break missingId;
      }

      id = R.id.iv_dim;
      ImageView ivDim = ViewBindings.findChildViewById(rootView, id);
      if (ivDim == null) {
        break missingId;
      }

      id = R.id.iv_func_icon;
      ImageView ivFuncIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFuncIcon == null) {
        break missingId;
      }

      id = R.id.iv_hires;
      ImageView ivHires = ViewBindings.findChildViewById(rootView, id);
      if (ivHires == null) {
        break missingId;
      }

      id = R.id.iv_play_type;
      ImageView ivPlayType = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayType == null) {
        break missingId;
      }

      id = R.id.iv_quality_label;
      ImageView ivQualityLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivQualityLabel == null) {
        break missingId;
      }

      id = R.id.iv_tidal_tag;
      ImageView ivTidalTag = ViewBindings.findChildViewById(rootView, id);
      if (ivTidalTag == null) {
        break missingId;
      }

      id = R.id.live_icon;
      ImageView liveIcon = ViewBindings.findChildViewById(rootView, id);
      if (liveIcon == null) {
        break missingId;
      }

      id = R.id.ll_title_layout;
      LinearLayout llTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (llTitleLayout == null) {
        break missingId;
      }

      id = R.id.play_progress;
      // The generic lookup result is cast to ProgressBar on assignment, so a view with this id
      // that is of another class fails with ClassCastException rather than the missing-view error.
      ProgressBar playProgress = ViewBindings.findChildViewById(rootView, id);
      if (playProgress == null) {
        break missingId;
      }

      id = R.id.rl_album_art;
      RelativeLayout rlAlbumArt = ViewBindings.findChildViewById(rootView, id);
      if (rlAlbumArt == null) {
        break missingId;
      }

      // The root is cast here, after thirteen lookups have passed. A root that is not a
      // RelativeLayout therefore surfaces as ClassCastException only once those thirteen ids have
      // all been found.
      RelativeLayout rlContent = (RelativeLayout) rootView;

      id = R.id.rl_live_progress_body;
      RelativeLayout rlLiveProgressBody = ViewBindings.findChildViewById(rootView, id);
      if (rlLiveProgressBody == null) {
        break missingId;
      }

      id = R.id.rl_progress;
      RelativeLayout rlProgress = ViewBindings.findChildViewById(rootView, id);
      if (rlProgress == null) {
        break missingId;
      }

      id = R.id.rl_progress_body;
      RelativeLayout rlProgressBody = ViewBindings.findChildViewById(rootView, id);
      if (rlProgressBody == null) {
        break missingId;
      }

      id = R.id.rl_track;
      RelativeLayout rlTrack = ViewBindings.findChildViewById(rootView, id);
      if (rlTrack == null) {
        break missingId;
      }

      id = R.id.tv_album_name;
      TextView tvAlbumName = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumName == null) {
        break missingId;
      }

      id = R.id.tv_artist_name;
      TextView tvArtistName = ViewBindings.findChildViewById(rootView, id);
      if (tvArtistName == null) {
        break missingId;
      }

      id = R.id.tv_duration_time;
      TextView tvDurationTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationTime == null) {
        break missingId;
      }

      id = R.id.tv_play_time;
      TextView tvPlayTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayTime == null) {
        break missingId;
      }

      id = R.id.tv_thumb_nm;
      TextView tvThumbNm = ViewBindings.findChildViewById(rootView, id);
      if (tvThumbNm == null) {
        break missingId;
      }

      id = R.id.tv_track_info;
      TextView tvTrackInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackInfo == null) {
        break missingId;
      }

      id = R.id.tv_track_info_org;
      TextView tvTrackInfoOrg = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackInfoOrg == null) {
        break missingId;
      }

      // tv_track_name is the last check; passing it means all 25 id lookups succeeded.
      id = R.id.tv_track_name;
      TextView tvTrackName = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackName == null) {
        break missingId;
      }

      // The root is cast again for the rootView field. It is the same object as rlContent, which
      // is passed in its own slot between rlAlbumArt and rlLiveProgressBody.
      return new DualStateNewScreenBinding((RelativeLayout) rootView, ivAlbumArt, ivAlbumArtBg,
          ivAudioQuality, ivDim, ivFuncIcon, ivHires, ivPlayType, ivQualityLabel, ivTidalTag,
          liveIcon, llTitleLayout, playProgress, rlAlbumArt, rlContent, rlLiveProgressBody,
          rlProgress, rlProgressBody, rlTrack, tvAlbumName, tvArtistName, tvDurationTime,
          tvPlayTime, tvThumbNm, tvTrackInfo, tvTrackInfoOrg, tvTrackName);
    }
    // getResourceName turns the int id into its full resource name for the message. For an id it
    // cannot resolve, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as NullPointerException, so callers that handle a missing view must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
