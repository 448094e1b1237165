/*
 * Lets the user filter a song list, passed in as a JSON string extra, by title, artist or album
 * and send the chosen song back to the caller. Text changes call search with a 500 ms debounce,
 * and submits call it at once. Each call stamps searchTimestamp, and a timer whose stamp has since
 * been replaced is dropped before performSearch runs. performSearch filters off the UI thread and
 * hands the matches to SongAdapter on the main thread. Tapping a row returns that song's JSON
 * under the "data" extra with RESULT_OK and finishes.
 */
package com.melvetia.mashup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.analytics.sdk.EventTracker;
import com.melvetia.mashup.AppController;
import com.melvetia.mashup.R;
import com.melvetia.mashup.ui.base.BaseActivity;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMusicActivity extends BaseActivity {
  private SearchView searchView;
  private View loadingView;

  private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
    @Override
    public boolean onQueryTextSubmit(String query) {
      // Analytics errors are caught here so they never stop the search below.
      try {
        Map<String, String> properties = new HashMap<>();
        properties.put("search_query", query);
        EventTracker.onEvent(SearchMusicActivity.this, "music_search", properties);
        System.out.println("Search map is "+properties);
      } catch (Exception e){
        e.printStackTrace();
      }
      search(query, false);
      // Returning false lets the SearchView also run its default submit handling.
      return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
      search(newText, true);
      // Returning true marks the change as handled, so the SearchView shows no suggestions.
      return true;
    }
  };

  private RecyclerView recyclerView;
  /**
   * Trimmed text of the latest search; null until the first one, which onResume uses to choose
   * between opening the field and focusing the toolbar.
   */
  private String query;

  private AppController appController;
  /**
   * Stamp of the newest scheduled search; 0 means none is pending.
   */
  private long searchTimestamp = 0;
  /**
   * Full list from the launching intent; every search filters this, never the previous results.
   */
  private JSONArray songs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      setContentView(R.layout.activity_search_music);
      appController = (AppController) getApplication();
      setStatusBarColor(R.color.colorPrimary);

      searchView = findViewById(R.id.textSearch);

      // The SearchView's inner text field and plate have no public getters, so they are found by
      // framework id name and recolored.
      int searchTextViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

      TextView searchTextView = searchView.findViewById(searchTextViewId);
      searchTextView.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
      int searchPlateViewId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
      View searchPlateView = searchView.findViewById(searchPlateViewId);
      searchPlateView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
      searchView.setOnQueryTextListener(queryListener);
      loadingView = findViewById(R.id.spinner);
      recyclerView = findViewById(R.id.recycler_view);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);
      // A missing "songs" extra yields an empty list, so every search then finds nothing; a
      // missing extras bundle throws into the catch.
      songs = new JSONArray(getIntent().getExtras().getString("songs", "[]"));

      // Closing clears the results; returning false keeps the SearchView's default close handling.
      searchView.setOnCloseListener(() ->{
        recyclerView.setAdapter(null);
        return false;
      });

      findViewById(R.id.back).setOnClickListener(this::goBack);
    } catch (Exception e){
      e.printStackTrace();
      onBackPressed();
    }
  }

  private void goBack(View v) {
    onBackPressed();
  }

  private Observable<JSONArray> searchInBackground(String query){
    // Lowercased once so that filterSongs, which lowercases each field, matches
    // case-insensitively.
    final String lowercaseQuery = query.toLowerCase();
    return Observable.fromCallable(() -> filterSongs(lowercaseQuery))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Substring match on title, which must exist because getString throws without it, or on artist
   * or album when present; e.g. "love" matches title "Lovesong" or album "Glove Box".
   */
  private JSONArray filterSongs(String query) throws Exception {
    JSONArray result = new JSONArray();

    int length = songs.length();
    for(int i = 0; i < length; i++){
      JSONObject song = songs.getJSONObject(i);
      if(song.getString("title").toLowerCase().contains(query) ||
              (song.has("artist") && song.getString("artist").toLowerCase().contains(query)) ||
              (song.has("album") && song.getString("album").toLowerCase().contains(query))){
        result.put(song);
      }
    }

    return result;
  }

  private void performSearch(){
    loadingView.setVisibility(View.VISIBLE);
    // Uses the query field at fire time, which is the text of the call whose stamp passed the
    // filter.
    searchInBackground(query).subscribe(
            this::showResults,
            this::onLoadError
    );
  }

  /**
   * An empty result sets a null adapter so that no stale rows stay visible.
   */
  private void showResults(JSONArray songs) throws Exception {
    if(songs.length() > 0){
      recyclerView.setAdapter(new SongAdapter(songs));
    } else {
      recyclerView.setAdapter(null);
    }
    loadingView.setVisibility(View.INVISIBLE);
  }

  private void onLoadError(Throwable throwable) throws Exception {
    throwable.printStackTrace();
    loadingView.setVisibility(View.INVISIBLE);
  }

  public void search(String query, boolean debounce)  {
    try {

      this.query = query.trim();
      if(this.query.isEmpty()){
        // Any pending timer holds a real clock stamp, so resetting to 0 makes its filter fail; the
        // current list stays shown.
        searchTimestamp = 0;
        loadingView.setVisibility(View.INVISIBLE);
      } else {
        loadingView.setVisibility(View.VISIBLE);

        // E.g. typing "ab" at 1000 ms and then "abc" at 1200 ms: the first timer fires at 1500 ms,
        // its stamp 1000 no longer matches 1200, and it is dropped; the second fires at 1700 ms
        // and searches.
        final long requestTimestamp = System.currentTimeMillis();
        searchTimestamp = requestTimestamp;
        // The filter runs after observeOn, so stamps are compared on the main thread, where search
        // writes them.
        Observable.timer(debounce ? 500 : 0, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // skip the search if a newer query arrived in the meantime
                .filter(tick -> requestTimestamp == searchTimestamp)
                .subscribe(
                        this::onDelayElapsed,
                        this::onDebounceError,
                        SearchMusicActivity::doNothing
                );

        if (!debounce) {
          findViewById(R.id.toolbar).requestFocus();
        }
      }
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  private static void doNothing(){

  }

  private void onDelayElapsed(Long tick) throws Exception {
    performSearch();
  }

  private void onDebounceError(Throwable throwable) throws Exception {
    loadingView.setVisibility(View.GONE);
    throwable.printStackTrace();
  }


  @Override
  public void onResume() {
    super.onResume();
    // Before any search the field is expanded for input; after one, focus goes to the toolbar, as
    // it does after a submit.
    if (query == null) {
      searchView.setFocusable(true);
      searchView.setIconified(false);
    } else {
      searchView.setFocusable(true);
      findViewById(R.id.toolbar).requestFocus();
    }
  }

  @Override
  public void finishAfterTransition() {
    // The base finishAfterTransition exists only from Lollipop on, so older versions finish
    // directly.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      super.finishAfterTransition();
    } else {
      finish();
    }
  }



  private class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    /**
     * The filtered results, not the activity's full list; adapter positions index into this array.
     */
    private JSONArray songs;

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
      bindSong(holder, position);
    }

    @Override
    @NonNull
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public SongViewHolder inflateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
      return new SongViewHolder(LayoutInflater.from(parent.getContext())
              .inflate(R.layout.song_search_item, parent, false));
    }

    public void bindSong(
            @NonNull SongViewHolder holder,
            int position
    ) {
      try {
        // album and artist are read with getString, so a song without either throws, and the catch
        // only logs it, leaving the rest of the row unbound.
        JSONObject song = songs.getJSONObject(position);
        holder.titleView.setText(song.getString("title"));
        holder.albumView.setText(song.getString("album"));
        holder.artistView.setText(song.getString("artist"));
        // The album cover is preferred; the artist cover is the fallback, and with neither the
        // image view is cleared.
        if(song.has("album_cover_url")){
          Picasso.get().load(song.getString("album_cover_url")).into(holder.coverView);
        } else if(song.has("artist_cover_url")){
          Picasso.get().load(song.getString("artist_cover_url")).into(holder.coverView);
        } else {
          // Cancelling first keeps an earlier load for this recycled view from filling it after
          // the clear.
          Picasso.get().cancelRequest(holder.coverView);
          holder.coverView.setImageDrawable(null);
        }
      } catch (Exception e){
        e.printStackTrace();
      }
    }

    SongAdapter(JSONArray songs) {
      this.songs = songs;
    }

    @Override
    public int getItemCount() {
      return songs.length();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {

      private TextView titleView;
      private TextView artistView;
      private TextView albumView;
      private ImageView coverView;
      private CardView cardView;

      public SongViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.song_name);
        artistView = itemView.findViewById(R.id.song_artist);
        albumView = itemView.findViewById(R.id.song_album);
        coverView = itemView.findViewById(R.id.song_album_art);
        cardView = itemView.findViewById(R.id.select_song);
        // The card is the selection target; taps elsewhere on the row are forwarded to it by
        // onRowClick.
        cardView.setOnClickListener(this::selectSong);
        itemView.setOnClickListener(this::onRowClick);
      }

      private void selectSong(View view) {
        try {
          Intent data = new Intent();
          // If the row is no longer bound, getAdapterPosition gives NO_POSITION and the lookup
          // throws into the catch, so nothing is returned.
          data.putExtra("data", songs.getJSONObject(getAdapterPosition()).toString());
          setResult(Activity.RESULT_OK, data);
          finishAfterTransition();
        } catch (Exception e){
          e.printStackTrace();
        }
      }

      private void onRowClick(View view) {
        try {
          cardView.performClick();
        } catch (Exception e){
          e.printStackTrace();
        }
      }
    }
  }
}
