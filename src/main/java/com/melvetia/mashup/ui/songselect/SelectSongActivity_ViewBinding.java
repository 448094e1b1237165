/*
 * Connects the activity's layout to its fields and click handlers. The constructor looks up each
 * view by id and casts it into the matching field. For the four slot images and the legal notice
 * text, it also attaches a debounced listener that calls the activity's handler. unbind reverses
 * this by nulling the fields and removing the listeners, and it can run only once per binding.
 */
package com.melvetia.mashup.ui.songselect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class SelectSongActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; null means the binding has already been
     * cleared.
     */
    private SelectSongActivity target;

    /**
     * Kept so unbind can remove the listeners after the activity's fields have been nulled.
     */
    private View viewFirstSong;
    private View viewSecondSong;
    private View viewThirdSong;
    private View viewFourthSong;
    private View viewLegalNotices;

    @UiThread
    public SelectSongActivity_ViewBinding(SelectSongActivity target, View source) {
        this.target = target;

        // findRequiredView throws when the id is absent from the layout, so every listed view must
        // exist.
        target.recyclerViewSongs = Utils.findRequiredViewAsType(source, R.id.list_songs, "field 'recyclerViewSongs'", RecyclerView.class);
        target.songsDeck = Utils.findRequiredView(source, R.id.component_songs_deck, "field 'songsDeck'");
        View view;
        view = Utils.findRequiredView(source, R.id.image_selected_first_song, "field 'ivFirstSong' and method 'onFirstSongClick'");
        // The same view serves as both the field and the click source, so it is looked up once and
        // cast separately.
        target.ivFirstSong = Utils.castView(view, R.id.image_selected_first_song, "field 'ivFirstSong'", ImageView.class);
        viewFirstSong = view;
        // DebouncingOnClickListener ignores clicks that follow the previous one too quickly, so a
        // fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFirstSongClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_selected_second_song, "field 'ivSecondSong' and method 'onSecondSongClick'");
        target.ivSecondSong = Utils.castView(view, R.id.image_selected_second_song, "field 'ivSecondSong'", ImageView.class);
        viewSecondSong = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSecondSongClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_selected_third_song, "field 'ivThirdSong' and method 'onThirdSongClick'");
        target.ivThirdSong = Utils.castView(view, R.id.image_selected_third_song, "field 'ivThirdSong'", ImageView.class);
        viewThirdSong = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onThirdSongClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_selected_fourth_song, "field 'ivFourthSong' and method 'onFourthSongClick'");
        target.ivFourthSong = Utils.castView(view, R.id.image_selected_fourth_song, "field 'ivFourthSong'", ImageView.class);
        viewFourthSong = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFourthSongClick();
            }
        });
        target.tvSelectFirstSongTitle = Utils.findRequiredViewAsType(source, R.id.label_select_first_song_title, "field 'tvSelectFirstSongTitle'", TextView.class);
        target.tvSelect3Songs = Utils.findRequiredViewAsType(source, R.id.text_select_3_songs, "field 'tvSelect3Songs'", TextView.class);
        view = Utils.findRequiredView(source, R.id.text_legal_notices, "field 'tvLegalNotices' and method 'onLegalNoticesClick'");
        target.tvLegalNotices = Utils.castView(view, R.id.text_legal_notices, "field 'tvLegalNotices'", TextView.class);
        viewLegalNotices = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLegalNoticesClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectSongActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the check above catches any later call.
        this.target = null;

        target.recyclerViewSongs = null;
        target.songsDeck = null;
        target.ivFirstSong = null;
        target.ivSecondSong = null;
        target.ivThirdSong = null;
        target.ivFourthSong = null;
        target.tvSelectFirstSongTitle = null;
        target.tvSelect3Songs = null;
        target.tvLegalNotices = null;

        // The listeners are removed so these views no longer call into the activity after
        // unbinding.
        viewFirstSong.setOnClickListener(null);
        viewFirstSong = null;
        viewSecondSong.setOnClickListener(null);
        viewSecondSong = null;
        viewThirdSong.setOnClickListener(null);
        viewThirdSong = null;
        viewFourthSong.setOnClickListener(null);
        viewFourthSong = null;
        viewLegalNotices.setOnClickListener(null);
        viewLegalNotices = null;
    }
}
