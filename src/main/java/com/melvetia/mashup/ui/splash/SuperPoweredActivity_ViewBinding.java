/*
 * Links SuperPoweredActivity's videoView field to the view with id video_superpowered and clears
 * it on unbind. A second call to unbind throws, so each binding can be released only once.
 */
package com.melvetia.mashup.ui.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class SuperPoweredActivity_ViewBinding implements Unbinder {
  private SuperPoweredActivity target;

  @UiThread
  public SuperPoweredActivity_ViewBinding(SuperPoweredActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a VideoView, so a layout mismatch fails during
    // binding rather than at playback.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_superpowered, "field 'videoView'", VideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuperPoweredActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
  }
}
