/*
 * Connects the three view fields of a SongCardRecyclerAdapter.ViewHolder to child views looked up
 * by id in a source view, and sets them back to null on unbind. Unbind works only once per
 * binding.
 */
package com.melvetia.mashup.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class SongCardRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SongCardRecyclerAdapter.ViewHolder target;

  @UiThread
  public SongCardRecyclerAdapter$ViewHolder_ViewBinding(SongCardRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted string names the field in the error Butterknife raises when the id is missing or
    // the view has another type.
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.image_song_art, "field 'ivCover'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.text_song_title, "field 'tvTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.text_song_artist, "field 'tvArtist'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SongCardRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so a second unbind call throws
    // instead of clearing again.
    this.target = null;

    target.ivCover = null;
    target.tvTitle = null;
    target.tvArtist = null;
  }
}
