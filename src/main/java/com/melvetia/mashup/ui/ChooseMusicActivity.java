/*
 * Drives a song-picking screen around SongMixAdapter: the activity normalises the fetched song
 * JSON, gives it to the adapter, and reacts to the adapter's completion, selection and empty
 * listeners. Selection state is shown with three indicator cards and a pulsing start card. The
 * songs are kept in mainSongJson, selectedSongs and a request body in mashupJson, which
 * openDownloadActivity reads, so one of the two builders must run before it. When the download
 * screen returns RESULT_OK, all of this is reset and the songs are fetched again.
 */
package com.melvetia.mashup.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.analytics.sdk.EventTracker;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melvetia.mashup.AppController;
import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.AnalyticsHelper;
import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.preferences.UniqueIdManager;
import com.melvetia.mashup.ui.base.BaseActivity;
import com.melvetia.mashup.ui.adapter.SongMixAdapter;
import com.melvetia.mashup.ui.download.DownloadActivity;
import com.melvetia.mashup.ui.songselect.model.SongItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user picks one main song and three more to mix. The song list is fetched only
 * after the recycler view has a measured height, and the mashup request built from the selection
 * is handed on to DownloadActivity.
 */
public class ChooseMusicActivity extends BaseActivity implements SongMixAdapter.TimeListener {

    private RecyclerView songRecyclerView;
    private View loadingView;
    /**
     * Request code for DownloadActivity, and also the request code checked in
     * onRequestPermissionsResult. It must stay different from searchRequestCode (0), or results
     * from the two screens could not be told apart.
     */
    private int confirmRequestCode = 10;

    AppController appController;
    private SongMixAdapter songAdapter;
    /**
     * Holds the same array the adapter receives, already enriched by populateSongs, so
     * openSearchMusic sends the search screen the songs with their added mid, title and
     * album_cover_url keys.
     */
    private JSONArray songs;
    private Tracker tracker;
    /**
     * Height from the previous layout pass. It starts at 0, so a list that still measures 0 px
     * never triggers a fetch.
     */
    private int lastMeasuredHeight = 0;
    private View selectedSongsLayout;
    /**
     * Indicators coloured blueColor, in order, for each chosen extra song, and primaryColor
     * otherwise.
     */
    private CardView selectedSongCard1, selectedSongCard2, selectedSongCard3;
    private int primaryColor, blueColor;
    private TextView chooseSongText;
    /**
     * Request body built by onMashupReady or onSelectionChanged. openDownloadActivity reads it, so
     * it has to be set before that runs.
     */
    private JSONObject mashupJson;
    /**
     * Its view tag holds the running YoYoString pulse, so later calls can stop the animation.
     */
    private CardView startGameCard;
    /**
     * Last values reported by the adapter's listeners. openDownloadActivity sends them on, with
     * the main song first.
     */
    private JSONObject mainSongJson;
    private Map<String, JSONObject> selectedSongs;
    private int searchRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_music);
        getActivityComponent().injectChooseMusicActivity(this);
        songs = new JSONArray();

        songRecyclerView = findViewById(R.id.recylerview);
        loadingView = findViewById(R.id.spinner);
        startGameCard = findViewById(R.id.start_game_card);

        appController = (AppController) getApplication();
        tracker = AnalyticsHelper.getTracker();

        startGameCard.setOnClickListener(this::onStartGameClick);

        // Horizontal list using the slower smooth scroller defined below. It stays invisible
        // behind the spinner until showSongList runs.
        songRecyclerView.setLayoutManager(new SlowScrollLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        songRecyclerView.setVisibility(View.INVISIBLE);
        findViewById(R.id.search_music).setOnClickListener(this::openSearchMusic);
        loadingView.setVisibility(View.VISIBLE);

        selectedSongsLayout = findViewById(R.id.selected_songs_card_indicator_layout);
        selectedSongCard1 = findViewById(R.id.selected_songs_card_indicator_1);
        selectedSongCard2 = findViewById(R.id.selected_songs_card_indicator_2);
        selectedSongCard3 = findViewById(R.id.selected_songs_card_indicator_3);

        primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
        blueColor = ContextCompat.getColor(this, R.color.colorBlue);
        chooseSongText = findViewById(R.id.choose_song_you_like);

        // Fires after every layout pass. updateLayoutHeight narrows these to real height changes,
        // and the first such change starts the song fetch.
        songRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    updateLayoutHeight();
                }
        );
    }

    private void onStartGameClick(View view) {
        openDownloadActivity();
    }

    /**
     * Opens the search screen with the song array as JSON text under "songs", sharing the tapped
     * view as the "search_music" transition element on Lollipop and later. The chosen song comes
     * back through onActivityResult under searchRequestCode.
     */
    private void openSearchMusic(View view) {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("songs", songs.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(this, SearchMusicActivity.class);
                intent.putExtras(bundle);
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, view, "search_music");
                startActivityForResult(intent, searchRequestCode, options.toBundle());
            } else {
                Intent intent = new Intent(this, SearchMusicActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, searchRequestCode);
            }
            //Fade out the recycler view
            songRecyclerView.animate().alpha(0f).setDuration(300).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: the first pass measures 540 px, which differs from 0, and with no adapter yet
     * loadSongs runs. A later pass at 720 px only resizes the cards through updateCardSize. Passes
     * at an unchanged height do nothing.
     */
    private void updateLayoutHeight() {

        int newHeight = songRecyclerView.getMeasuredHeight();
        if (newHeight != lastMeasuredHeight) {
            lastMeasuredHeight = newHeight;
            //Songs are loaded once the list has been measured
            if (songAdapter == null) {
                loadSongs();
            } else {
                songAdapter.updateCardSize(newHeight);
            }
        }
    }

    /**
     * Linear layout manager whose smooth scrolls take 100 ms per inch of travel.
     */
    class SlowScrollLayoutManager extends LinearLayoutManager {

        public SlowScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return super.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel. At 480 dpi this is about 0.208 ms, so a 1000 px
                    // scroll takes about 208 ms, which is 100 ms per inch at any density.
                    return 100f / displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Before the adapter exists, back behaves normally. After that the screen only closes when
     * handleBackPress returns true, and a false return consumes the press.
     */
    @Override
    public void onBackPressed() {
        if (songAdapter == null) {
            super.onBackPressed();
        } else {
            boolean allAudioStopped = songAdapter.handleBackPress();
            if (allAudioStopped) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Reports a page start and a screen view under the class name each time the screen is shown;
     * onPause closes the page with onPageEnd.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Demo ------- " + getClass().getName());
        String name = getClass().getName();
        EventTracker.onPageStart(name);
        Log.i("SplashActivity", "Setting screen name: " + name);
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Cancel the fadeout if anything
        songRecyclerView.setAlpha(1f);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.onPageEnd(getClass().getName());
    }

    /**
     * Hides the spinner for every returning result, cancelled ones included, but acts only on
     * RESULT_OK. A search result carries one song as JSON text under "data" and is passed to the
     * adapter. Parsing errors are printed and otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        loadingView.setVisibility(View.INVISIBLE);
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == searchRequestCode) {
                    JSONObject song = new JSONObject(intent.getStringExtra("data"));
                    songAdapter.addSong(song);
                } else if (requestCode == confirmRequestCode) {
                    //Clear the selections and go back to initial view
                    startGameCard.setVisibility(View.INVISIBLE);
                    mashupJson = null;
                    loadingView.setVisibility(View.VISIBLE);
                    songRecyclerView.setVisibility(View.INVISIBLE);

                    selectedSongCard1.setCardBackgroundColor(primaryColor);
                    selectedSongCard2.setCardBackgroundColor(primaryColor);
                    selectedSongCard3.setCardBackgroundColor(primaryColor);

                    // When the fetch succeeds, populateSongs builds a new adapter. Until
                    // showSongList runs, the list stays hidden behind the spinner.
                    loadSongs();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // This branch is entered only when a permission request used confirmRequestCode. After a
        // grant the download screen opens, which needs mashupJson to be set already.
        if (requestCode == confirmRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openDownloadActivity();
            } else {
                // permission denied
                showMessage(R.string.must_allow_permissions);
            }
        }
    }

    /**
     * TimeListener callback that stores the tick unchanged in the data manager as the gameplay
     * loading start time.
     */
    @Override
    public void onTick(long tick) {
        Logger.logDebug("Game play start time: " + tick);
        getDataManager().setLoadingGameplayTimeStart(tick);
    }

    /**
     * startTime is taken before the request, so the loading time logged in populateSongs covers
     * the network wait as well as the parsing. A failure goes to onSongsLoadFailed.
     */
    private void loadSongs() {
        long startTime = System.currentTimeMillis();
        appController.stagingClient.<JSONArray>get("/songs")
                .subscribe(
                        (jsonArray) ->
                                populateSongs(startTime, jsonArray),
                        (throwable) -> onSongsLoadFailed(throwable)
                );
    }

    /**
     * Rewrites each song in place so the keys other methods read exist. For example, {"id": 42,
     * "name": "Intro"} gains "mid": "42" and "title": "Intro", and "album_cover" is copied to
     * "album_cover_url". A song without "id" makes get throw JSONException, which leaves this
     * method before any adapter is built.
     */
    private void populateSongs(long startTime, JSONArray array) throws Exception {

        this.songs = array;
        for (int i = 0; i < array.length(); i++) {
            JSONObject songJson = array.getJSONObject(i);
            songJson.put("mid", songJson.get("id").toString());
            if (songJson.has("name")) {
                songJson.put("title", songJson.getString("name"));
            }
            if (songJson.has("album_cover")) {
                songJson.put("album_cover_url", songJson.getString("album_cover"));
            }
        }

        // The mix callback swaps the list for the spinner while the adapter works on a mix, and
        // swaps it back when the mix ends.
        songAdapter = new SongMixAdapter(songRecyclerView, array, this, new SongMixAdapter.MixCallback() {

            @Override
            public void onMixStart() {
                songRecyclerView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onMixEnd() {
                songRecyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
            }
        }, this);
        songRecyclerView.setAdapter(songAdapter);


        // The list is shown 400 ms later on this thread's looper, so the listeners set below are
        // in place before it appears.
        new Handler().postDelayed(
                () -> showSongList(), 400
        );
        // Completion goes straight to onMashupReady, selection changes update the indicators, and
        // an empty selection resets the prompt.
        songAdapter.setCompletionListener(
                (mainSongJson, songs) -> onMashupReady(mainSongJson, songs)
        );
        songAdapter.setSelectionListener(
                (mainSongJson, songs) -> onSelectionChanged(mainSongJson, songs)
        );
        songAdapter.setEmptyListener(
                () -> clearSelection()
        );

        // Elapsed time from the request to the end of this setup, sent both as a string parameter
        // and, cast to int, as the event value.
        long loadTime = System.currentTimeMillis() - startTime;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("loading_time", Long.toString(loadTime));
        EventTracker.onEventValue(this, "loading_all_songs", parameters, (int) loadTime);
    }

    /**
     * Starts the slow smooth scroll towards position 6 and swaps the spinner for the list.
     */
    private void showSongList() {

        songRecyclerView.smoothScrollToPosition(6);
        songRecyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the reported songs, builds the request body and clicks the start card, which runs
     * openDownloadActivity. Example: main mid "42" with mids "7", "9", "11" gives {"mashup":
     * {"main_song_mid": 42, "other_song_mids": [7, 9, 11]}, "device_id": ...}, with the other mids
     * in the map's values() order. A mid that is not an integer makes parseInt throw; the error is
     * printed and the click is skipped.
     */
    private void onMashupReady(JSONObject mainSongJson, Map<String, JSONObject> selectedSongs) throws Exception {

        try {
            this.mainSongJson = mainSongJson;
            this.selectedSongs = selectedSongs;
            JSONObject mashup = new JSONObject();
            mashup.put("main_song_mid", Integer.parseInt(mainSongJson.getString("mid")));

            JSONArray otherSongMids = new JSONArray();
            for (JSONObject songJson : selectedSongs.values()) {
                otherSongMids.put(Integer.parseInt(songJson.getString("mid")));
            }
            mashup.put("other_song_mids", otherSongMids);

            this.mashupJson = new JSONObject();
            this.mashupJson.put("mashup", mashup);
            this.mashupJson.put("device_id", UniqueIdManager.getUniqueId(this));

            //Start the game directly
            startGameCard.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all three indicators to primaryColor and stops any running pulse before applying the
     * new state, so each call redraws from scratch.
     */
    private void onSelectionChanged(JSONObject mainSongJson, Map<String, JSONObject> selectedSongs) throws Exception {

        try {
            this.mainSongJson = mainSongJson;
            this.selectedSongs = selectedSongs;
            int size = selectedSongs.size();
            selectedSongCard1.setCardBackgroundColor(primaryColor);
            selectedSongCard2.setCardBackgroundColor(primaryColor);
            selectedSongCard3.setCardBackgroundColor(primaryColor);
            chooseSongText.setText(R.string.choose_another_three_songs_you_want_to_mix);

            startGameCard.setVisibility(View.INVISIBLE);
            if (startGameCard.getTag() != null) {
                YoYo.YoYoString yoYoString = (YoYo.YoYoString) startGameCard.getTag();
                yoYoString.stop();
                startGameCard.setTag(null);
            }
            // A size of 1, 2 or 3 colours that many indicators blue. A size of 0 or more than 3
            // leaves all three in primaryColor and the start card hidden.
            if (size == 1) {
                selectedSongCard1.setCardBackgroundColor(blueColor);
            } else if (size == 2) {
                selectedSongCard1.setCardBackgroundColor(blueColor);
                selectedSongCard2.setCardBackgroundColor(blueColor);
            } else if (size == 3) {
                selectedSongCard1.setCardBackgroundColor(blueColor);
                selectedSongCard2.setCardBackgroundColor(blueColor);
                selectedSongCard3.setCardBackgroundColor(blueColor);

                // Only a full selection of three shows the start card. Its pulse repeats until
                // stopped, so the YoYoString is kept in the card's tag for the next call or
                // clearSelection.
                startGameCard.setVisibility(View.VISIBLE);

                YoYo.YoYoString yoYoString = YoYo.with(Techniques.Pulse)
                        .duration(700)
                        .repeat(YoYo.INFINITE)
                        .playOn(startGameCard);
                startGameCard.setTag(yoYoString);


                // Builds the same body as onMashupReady. For sizes other than 3, mashupJson keeps
                // whatever value it already had.
                JSONObject mashup = new JSONObject();
                mashup.put("main_song_mid", Integer.parseInt(mainSongJson.getString("mid")));

                JSONArray otherSongMids = new JSONArray();
                for (JSONObject songJson : selectedSongs.values()) {
                    otherSongMids.put(Integer.parseInt(songJson.getString("mid")));
                }
                mashup.put("other_song_mids", otherSongMids);

                this.mashupJson = new JSONObject();
                this.mashupJson.put("mashup", mashup);
                this.mashupJson.put("device_id", UniqueIdManager.getUniqueId(this));
            }

            selectedSongsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the adapter reports an empty selection. It restores the first prompt, hides the
     * indicators and the start card, and stops the pulse through the tag. Indicator colours are
     * left as they are; onSelectionChanged resets them on its next call.
     */
    private void clearSelection() {

        try {
            chooseSongText.setText(R.string.choose_song_you_like);
            selectedSongsLayout.setVisibility(View.INVISIBLE);

            startGameCard.setVisibility(View.INVISIBLE);
            if (startGameCard.getTag() != null) {
                YoYo.YoYoString yoYoString = (YoYo.YoYoString) startGameCard.getTag();
                yoYoString.stop();
                startGameCard.setTag(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the spinner is hidden. songAdapter stays null, so the next height change seen by
     * updateLayoutHeight calls loadSongs again.
     */
    private void onSongsLoadFailed(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Nests a Bundle under "BUNDLE_SONG_LIST" that holds the request text under "data" and the
     * songs under "KEY_SONG_LIST". It then logs a song_selected event with the main song's title
     * and mid and waits for a result under confirmRequestCode. Only JSONException is caught here.
     */
    private void openDownloadActivity() {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("data", mashupJson.toString());

            // The chosen songs, main song first, take the download screen's way to the game.
            JSONArray chosenSongs = new JSONArray().put(mainSongJson);
            for (JSONObject songJson : selectedSongs.values()) chosenSongs.put(songJson);
            // Gson fills each SongItem from the JSON keys matching its fields and ignores the
            // rest. putParcelableArrayList requires SongItem to be Parcelable.
            bundle.putParcelableArrayList("KEY_SONG_LIST", new Gson().fromJson(chosenSongs.toString(), new TypeToken<ArrayList<SongItem>>() {}.getType()));
            Intent intent = DownloadActivity.createIntent(this);
            intent.putExtra("BUNDLE_SONG_LIST", bundle);

            Map<String, String> mainSongMap = new HashMap<>();
            mainSongMap.put("main_song_title", mainSongJson.getString("title"));
            mainSongMap.put("main_song_id", mashupJson
                    .getJSONObject("mashup").getString("main_song_mid"));
            EventTracker.onEvent(this, "song_selected", mainSongMap);
            Logger.logDebug("The main song map is : " + mainSongMap);
            startActivityForResult(intent, confirmRequestCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
