/*
 * Binds ConfirmSongActivity's four row views and its go button from a source view, and undoes this
 * in unbind. The button gets a debouncing listener that calls onLetsGoClick. unbind detaches the
 * listener and nulls the fields, and a second call throws IllegalStateException.
 */
package com.melvetia.mashup.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class ConfirmSongActivity_ViewBinding implements Unbinder {
  private ConfirmSongActivity target;

  private View letsGoView;

  @UiThread
  public ConfirmSongActivity_ViewBinding(final ConfirmSongActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the field when the id is not in the
    // layout.
    target.song1 = Utils.findRequiredView(source, R.id.view_confirm_song_1, "field 'song1'");
    target.song2 = Utils.findRequiredView(source, R.id.view_confirm_song_2, "field 'song2'");
    target.song3 = Utils.findRequiredView(source, R.id.view_confirm_song_3, "field 'song3'");
    target.song4 = Utils.findRequiredView(source, R.id.view_confirm_song_4, "field 'song4'");
    view = Utils.findRequiredView(source, R.id.button_lets_go, "method 'onLetsGoClick'");
    letsGoView = view;
    // Debounced so a quick double tap runs onLetsGoClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLetsGoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmSongActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.song1 = null;
    target.song2 = null;
    target.song3 = null;
    target.song4 = null;

    letsGoView.setOnClickListener(null);
    letsGoView = null;
  }
}
