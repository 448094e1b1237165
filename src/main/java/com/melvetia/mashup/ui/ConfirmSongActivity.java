/*
 * Shows four chosen songs, each with cover art, title and artist, from a Parcelable list nested in
 * the launching intent. The go button forwards that same list to DownloadActivity. ButterKnife
 * binds the four row containers; their inner views are then looked up in bindSongViews, so the
 * bind call has to come first.
 */
package com.melvetia.mashup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.analytics.sdk.EventTracker;
import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.ui.base.BaseActivity;
import com.melvetia.mashup.ui.download.DownloadActivity;
import com.melvetia.mashup.ui.songselect.model.SongItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfirmSongActivity extends BaseActivity {

  /**
   * The rows reuse one item layout, so their art, title and artist views share ids and are looked
   * up inside each row.
   */
  @BindView(R.id.view_confirm_song_1) View song1;
  @BindView(R.id.view_confirm_song_2) View song2;
  @BindView(R.id.view_confirm_song_3) View song3;
  @BindView(R.id.view_confirm_song_4) View song4;
  ImageView song1Art;
  TextView song1Title, song1Artist;
  ImageView song2Art;
  TextView song2Title, song2Artist;
  ImageView song3Art;
  TextView song3Title, song3Artist;
  ImageView song4Art;
  TextView song4Title, song4Artist;
  /**
   * Filled from the intent in populateSongs; trackSongSelected treats element 0 as the main song.
   */
  private ArrayList<SongItem> songList;

  public static Intent createIntent(Context context) {
    return new Intent(context, ConfirmSongActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_confirm_song);

    getActivityComponent().injectConfirmSongActivity(this);

    ButterKnife.bind(this);

    populateSongs();
  }

  /**
   * Reads the bundle under "BUNDLE_SONG_LIST" and the list under "KEY_SONG_LIST", the keys
   * startDownload writes again. Indices 0 to 3 fill the rows, so a list of fewer than four songs
   * throws IndexOutOfBoundsException. A missing bundle or key leaves the rows as laid out and
   * songList null.
   */
  private void populateSongs() {

    bindSongViews();
    Intent callingIntent = getIntent();
    Bundle bundle = callingIntent.getBundleExtra("BUNDLE_SONG_LIST");
    if (bundle != null && bundle.containsKey("KEY_SONG_LIST")) {
        songList = bundle.getParcelableArrayList("KEY_SONG_LIST");
        if (songList != null) {
          Logger.logDebug(songList.toString());
          SongItem song = songList.get(0);
          // Picasso loads each cover asynchronously into its ImageView.
          Picasso.get().load(song.getAlbumCover()).into(song1Art);
          song1Title.setText(song.getTitle());
          song1Artist.setText(song.getArtist());
          song = songList.get(1);
          Picasso.get().load(song.getAlbumCover()).into(song2Art);
          song2Title.setText(song.getTitle());
          song2Artist.setText(song.getArtist());
          song = songList.get(2);
          Picasso.get().load(song.getAlbumCover()).into(song3Art);
          song3Title.setText(song.getTitle());
          song3Artist.setText(song.getArtist());
          song = songList.get(3);
          Picasso.get().load(song.getAlbumCover()).into(song4Art);
          song4Title.setText(song.getTitle());
          song4Artist.setText(song.getArtist());
        }
    }
  }

  @OnClick(R.id.button_lets_go) public void onLetsGoClick() {
    startDownload();
  }

  private void bindSongViews() {
    song1Art = song1.findViewById(R.id.image_confirm_song_art);
    song1Title = song1.findViewById(R.id.text_confirm_song_title);
    song1Artist = song1.findViewById(R.id.text_confirm_song_artist);

    song2Art = song2.findViewById(R.id.image_confirm_song_art);
    song2Title = song2.findViewById(R.id.text_confirm_song_title);
    song2Artist = song2.findViewById(R.id.text_confirm_song_artist);

    song3Art = song3.findViewById(R.id.image_confirm_song_art);
    song3Title = song3.findViewById(R.id.text_confirm_song_title);
    song3Artist = song3.findViewById(R.id.text_confirm_song_artist);

    song4Art = song4.findViewById(R.id.image_confirm_song_art);
    song4Title = song4.findViewById(R.id.text_confirm_song_title);
    song4Artist = song4.findViewById(R.id.text_confirm_song_artist);
  }

  /**
   * Passes songList on unchanged under the same keys and logs the event. It then finishes, so
   * going back from the download screen skips this one.
   */
  private void startDownload() {
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList("KEY_SONG_LIST",songList);
    Intent downloadActivityIntent = DownloadActivity.createIntent(this);
    downloadActivityIntent.putExtra("BUNDLE_SONG_LIST",bundle);
    trackSongSelected();
    startActivity(downloadActivityIntent);
    finish();
  }

  /**
   * Reads title and id from element 0, so songList must hold at least one song.
   */
  private void trackSongSelected(){
    Map<String, String> mainSongMap = new HashMap<String, String>();
    mainSongMap.put("main_song_title", songList.get(0).getTitle());
    mainSongMap.put("main_song_id", String.valueOf(songList.get(0).getId()));
    EventTracker.onEvent(this, "song_selected", mainSongMap);
    Logger.logDebug("The main song map is : " + mainSongMap);
  }
}
