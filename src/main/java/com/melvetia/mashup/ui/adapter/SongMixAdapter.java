/*
 * Drives a RecyclerView of song cards where a tap on a song fetches the songs mixable with it and
 * lets the user pick up to three of them. groupSongs splits the JSON song list into SongGroup
 * items. A group with no lead song binds to a three-card SongRowViewHolder row, and the group with
 * a lead binds to a SelectedViewHolder that shows the lead plus up to six suggested songs. Card
 * clicks, addSong and handleBackPress all go through toggleSong, which reports changes through
 * MixCallback and the selection, completion and empty listeners. The mixable response is reshaped
 * on a worker thread in buildMixable and applied on the UI thread in applyMixable, and
 * selectedSong, selectedSongs, mixing and groups are the shared state each path reads and resets.
 */
package com.melvetia.mashup.ui.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvetia.mashup.AppController;
import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongMixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One adapter item: a row of plain songs when leadSong is null, or a mix group whose songs are
     * the candidates for leadSong. getItemViewType picks the holder from that null check alone.
     */
    class SongGroup {
        public SongGroup(@Nullable JSONObject leadSong) {
            this.leadSong = leadSong;
            this.songs = new ArrayList<>();
        }

        /**
         * Returns the same group, so addToGroups can create and fill a group in one expression.
         */
        public SongGroup addSong(JSONObject song) {
            this.songs.add(song);
            return this;
        }

        final JSONObject leadSong;
        final List<JSONObject> songs;
    }

    /**
     * Tall lists use fixed 100 dp cards. Short ones fit three cards beside 60 dp of spacing. For
     * example, at 1000 px tall with 60 dp equal to 150 px, each card is (1000 - 150) / 3 = 283 px.
     */
    public void updateCardSize(int recyclerViewHeight) {
        if (recyclerViewHeight > heightThreshold) {
            this.cardSize = ViewUtils.dpToPixels(this.activity, 100);
        } else {
            this.cardSize = (recyclerViewHeight - ViewUtils.dpToPixels(this.activity, 60)) / 3;
        }

        // Rebinding every item is what applies the new size, since onBindViewHolder calls
        // setCardSize on each card it binds.
        notifyDataSetChanged();
    }

    /**
     * Receives the wall-clock time in milliseconds at the moment a tap starts a new mix.
     */
    public interface TimeListener {
        public void onTick(long time);
    }

    /**
     * Holder for the mix group: selectedCard shows the lead song, and card1 to card6 show its
     * candidates at indices 0 to 5 of the group's songs. Its animators map holds running YoYo
     * animations per view so toggleSong and onViewRecycled can stop them.
     */
    class SelectedViewHolder extends RecyclerView.ViewHolder {
        private CardView card1;
        private CardView card2;
        private CardView card3;
        private CardView card4;
        private CardView card5;
        private CardView card6;
        private CardView selectedCard;
        private Map<View, YoYo.YoYoString> animators = new HashMap<>();

        public SelectedViewHolder(View itemView) {
            super(itemView);
            this.card1 = itemView.findViewById(R.id.card_1);
            this.card2 = itemView.findViewById(R.id.card_2);
            this.card3 = itemView.findViewById(R.id.card_3);
            this.card4 = itemView.findViewById(R.id.card_4);
            this.card5 = itemView.findViewById(R.id.card_5);
            this.card6 = itemView.findViewById(R.id.card_6);
            this.selectedCard = itemView.findViewById(R.id.selected_card);


            // Tapping the lead card passes the lead song to toggleSong; its mid matches
            // selectedSong, so the mix is closed and the plain list restored.
            this.selectedCard.setOnClickListener(v -> onSelectedClick(v));

            // Each card reads the song at its own index from the group at the holder's current
            // adapter position, so clicks follow the data after items move.
            this.card1.setOnClickListener(v -> onCard1Click(v));
            this.card2.setOnClickListener(v -> onCard2Click(v));
            this.card3.setOnClickListener(v -> onCard3Click(v));

            this.card4.setOnClickListener(v -> onCard4Click(v));
            this.card5.setOnClickListener(v -> onCard5Click(v));
            this.card6.setOnClickListener(v -> onCard6Click(v));
        }

        /**
         * If the holder has no adapter position, getAdapterPosition returns -1 and groups.get
         * throws. The catch turns that into a logged no-op, as in every click handler here.
         */
        private void onCard1Click(View v) {
            try {
                toggleSong((CardView) v, v.findViewById(R.id.dim_view), groups.get(getAdapterPosition()).songs.get(0),
                        this.animators);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onCard2Click(View v) {
            try {
                toggleSong((CardView) v,
                        v.findViewById(R.id.dim_view),
                        groups.get(getAdapterPosition()).songs.get(1),
                        this.animators);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onSelectedClick(View v) {
            try {
                toggleSong((CardView) v, v.findViewById(R.id.dim_view), groups.get(getAdapterPosition()).leadSong, this.animators);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onCard3Click(View v) {
            try {
                toggleSong((CardView) v, v.findViewById(R.id.dim_view), groups.get(getAdapterPosition()).songs.get(2), this.animators);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        private void onCard4Click(View v) {
            try {
                toggleSong((CardView) v, v.findViewById(R.id.dim_view), groups.get(getAdapterPosition()).songs.get(3), this.animators);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        private void onCard5Click(View v) {
            try {
                toggleSong((CardView) v, v.findViewById(R.id.dim_view), groups.get(getAdapterPosition()).songs.get(4), this.animators);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        private void onCard6Click(View v) {
            try {
                toggleSong((CardView) v, v.findViewById(R.id.dim_view), groups.get(getAdapterPosition()).songs.get(5), this.animators);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Holder for a plain row of up to three song cards. rowLayout is the item view itself, and
     * onBindViewHolder starts one looping animation per child of it, tracked in animators.
     */
    class SongRowViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rowLayout;
        private CardView card1;
        private CardView card2;
        private CardView card3;

        private Map<View, YoYo.YoYoString> animators;

        public SongRowViewHolder(View itemView) {
            super(itemView);
            this.rowLayout = (LinearLayout) itemView;
            this.animators = new HashMap<>();
            this.card1 = itemView.findViewById(R.id.song_card_1);
            this.card2 = itemView.findViewById(R.id.song_card_2);
            this.card3 = itemView.findViewById(R.id.song_card_3);

            // The three cards map to indices 0, 1 and 2 of the group's songs. A tap either starts
            // a mix with that song or, while a mix is open, toggles it as one of the picks.
            this.card1.setOnClickListener(v -> onSongCard1Click(v));
            this.card2.setOnClickListener(v -> onSongCard2Click(v));
            this.card3.setOnClickListener(v -> onSongCard3Click(v));
        }

        private void onSongCard1Click(View v) {
            try {
                toggleSong((CardView) v, v.findViewById(R.id.dim_view), groups.get(getAdapterPosition()).songs.get(0), this.animators);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onSongCard2Click(View v) {
            try {
                toggleSong((CardView) v, v.findViewById(R.id.dim_view), groups.get(getAdapterPosition()).songs.get(1), this.animators);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onSongCard3Click(View v) {
            try {
                toggleSong((CardView) v, v.findViewById(R.id.dim_view), groups.get(getAdapterPosition()).songs.get(2), this.animators);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alpha used to hide album art and the dim overlay; zero makes them fully transparent.
     */
    private final float hiddenAlpha = 0.0f;

    private AppController appController;
    private RecyclerView recyclerView;
    /**
     * Full song list shown when no mix is open; addSong appends to it and toggleSong regroups from
     * it when a mix is closed.
     */
    private JSONArray songs;
    private Activity activity;
    private TimeListener timeListener;
    /**
     * Adapter items in display order, rebuilt by groupSongs and extended by addToGroups and
     * applyMixable. Its size is the item count.
     */
    private List<SongGroup> groups;
    private Techniques[] animations;
    /**
     * Side length in pixels of a plain card; the lead card uses 1.5 times this.
     */
    private int cardSize;
    /**
     * Outer margin in pixels, given only to the first and last items.
     */
    private int cardMargin;
    /**
     * 360 dp in pixels; lists taller than this use fixed 100 dp cards.
     */
    private final int heightThreshold;

    /**
     * True while a mix group with candidates is on screen; it controls row animations, addSong
     * behaviour and handleBackPress.
     */
    private boolean mixing = false;
    private Runnable emptyListener;
    /**
     * Set when a mix starts and cleared by the first bind of a mix group, so the entrance
     * animation plays once per mix.
     */
    private boolean animateEntrance = false;

    public void setEmptyListener(Runnable emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Lead song of the open or loading mix, null when there is none; toggleSong branches on this
     * first.
     */
    private JSONObject selectedSong;
    /**
     * Songs picked for the mix, keyed by mid. toggleSong and addSong stop adding at three entries,
     * and this same map object is passed to the listeners.
     */
    final private HashMap<String, JSONObject> selectedSongs = new HashMap<>();
    private BiConsumer<JSONObject, Map<String, JSONObject>> selectionListener;
    private BiConsumer<JSONObject, Map<String, JSONObject>> completionListener;
    private MixCallback callback;
    /**
     * View type ids: 0 for plain rows, 2 for the mix group.
     */
    private int songRowViewType = 0;
    private int mixGroupViewType = 2;

    /**
     * Card size uses the height the RecyclerView has measured when the adapter is built; later
     * height changes go through updateCardSize. The first groups come from the full song list with
     * nothing excluded.
     */
    public SongMixAdapter(RecyclerView recyclerView, JSONArray songs, Activity activity, @NonNull MixCallback callback, TimeListener timeListener) {
        this.callback = callback;
        int recyclerViewHeight = recyclerView.getMeasuredHeight();
        this.activity = activity;
        this.appController = (AppController) this.activity.getApplication();
        this.heightThreshold = ViewUtils.dpToPixels(activity, 360);
        // Same size rule as updateCardSize: fixed 100 dp above the threshold, otherwise three
        // cards beside 60 dp of spacing.
        if (recyclerViewHeight > heightThreshold) {
            this.cardSize = ViewUtils.dpToPixels(this.activity, 100);
        } else {
            this.cardSize = (recyclerViewHeight - ViewUtils.dpToPixels(this.activity, 60)) / 3;
        }
        try {
            this.recyclerView = recyclerView;
            this.songs = songs;
            cardMargin = ViewUtils.dpToPixels(this.activity, 50);
            // Candidate looping animations for row cards, chosen between by pickRandomAnimation.
            animations = new Techniques[]{Techniques.Bounce, Techniques.Pulse};
            this.groups = new ArrayList<>();
            // Any JSON error while grouping is only logged, leaving groups filled as far as it
            // got.
            groupSongs(null, this.songs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.timeListener = timeListener;

    }

    /**
     * Math.random is in [0, 1), so with two techniques the product truncates to index 0 or 1 with
     * equal odds.
     */
    private Techniques pickRandomAnimation() {
        return animations[(int) (Math.random() * animations.length)];
    }

    /**
     * Handles a tap on a song. With no lead it starts a mix, tapping the lead again closes it, and
     * tapping a picked song unpicks it. Tapping another song picks it while fewer than three are
     * picked and otherwise does nothing. card, dimView and animators are null when the call comes
     * from addSong or handleBackPress, so then only the state changes.
     */
    private void toggleSong(
            @Nullable CardView card,
            @Nullable View dimView,
            JSONObject song,
            @Nullable Map<View, YoYo.YoYoString> animators) {
        try {
            String mid = song.getString("mid");
            if (this.selectedSong == null) {
                // onMixStart fires before the request; applyMixable, finishMixing or onMixError
                // report the matching onMixEnd.
                timeListener.onTick(System.currentTimeMillis());
                animateEntrance = true;

                // Setting the lead before the request returns means further taps during loading
                // fall into the branches below instead of starting a second request.
                this.selectedSong = song;
                callback.onMixStart();
                // Asks the staging client for the songs mixable with this one; the result goes to
                // startMixableLoad and failures go to onMixError.
                this.appController.stagingClient.<JSONObject>get("/songs/" + this.selectedSong.getString("mid") + "/mixable")
                        .subscribe(mixableResponse -> {
                                    startMixableLoad(mid, song, mixableResponse);
                                },
                                e -> onMixError(e));
            } else if (mid.equals(this.selectedSong.getString("mid"))) {
                // Closing the mix clears the lead and picks and rebuilds the list from the full
                // song list, undoing the filtered list that applyMixable built.
                this.selectedSong = null;
                this.selectedSongs.clear();
                groupSongs(null, this.songs);
                notifyDataSetChanged();
                mixing = false;
                if (emptyListener != null) {
                    this.emptyListener.run();
                }
            } else if (this.selectedSongs.containsKey(mid)) {
                // Unpicking fades the dim overlay and hides the album art over 500 ms, and stops
                // any animation still tracked for this card.
                this.selectedSongs.remove(mid);
                if (dimView != null) {
                    dimView.animate().alpha(hiddenAlpha).setDuration(500).start();
                }
                if (card != null) {
                    card.findViewById(R.id.song_album_art).animate().setDuration(500).alpha(hiddenAlpha).start();
                }
                if (animators != null && card != null && animators.containsKey(card)) {
                    animators.remove(card).stop();
                }
                if (selectionListener != null) {
                    this.selectionListener.accept(this.selectedSong, this.selectedSongs);
                }
            } else if (this.selectedSongs.size() < 3) {
                this.selectedSongs.put(mid, song);
                if (dimView != null) {
                    dimView.animate().alpha(hiddenAlpha).setDuration(500).start();
                }
                if (card != null) {
                    card.findViewById(R.id.song_album_art).animate().setDuration(500).alpha(1).start();
                }
                if (animators != null && card != null) {
                    if (animators.containsKey(card)) {
                        animators.remove(card).stop();
                    }

                    updateSelection(song, card, animators);
                }
                if (selectionListener != null) {
                    this.selectionListener.accept(this.selectedSong, this.selectedSongs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the reshaping and shuffling of the response onto a new thread; buildMixable posts its
     * result back to the UI thread itself.
     */
    private void startMixableLoad(String mid, JSONObject song, JSONObject mixableResponse) throws Exception {
        try {
            new Thread(() -> {
                buildMixable(mixableResponse, mid, song);
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each entry's id into mid, name into title and album_cover into album_cover_url, in
     * place, so the entries carry the keys the rest of the adapter reads. It then shuffles the
     * entries and keeps up to six whose mid differs from the lead's, recording those ids plus the
     * lead's in groupIds. For example, eight entries of which one is the lead yield six picks and
     * seven ids.
     */
    private void buildMixable(JSONObject mixableResponse, String mid, JSONObject song) {
        try {
            JSONArray mixable = mixableResponse.getJSONArray("mixable_song_ids");

            for (int i = 0; i < mixable.length(); ++i) {
                JSONObject sound = mixable.getJSONObject(i);
                // get returns the raw value, so toString turns a numeric id into the string form
                // used as mid.
                sound.put("mid", sound.get("id").toString());
                if (sound.has("name")) {
                    sound.put("title", sound.getString("name"));
                }

                if (sound.has("album_cover")) {
                    sound.put("album_cover_url", sound.getString("album_cover"));
                }
            }

            HashSet<String> groupIds = new HashSet<>();
            groupIds.add(mid);

            SongGroup group = new SongGroup(song);
            List<JSONObject> mixSongs = group.songs;
            List<JSONObject> possibilities = new ArrayList<>();
            for (int i = 0; i < mixable.length(); ++i) {
                possibilities.add(mixable.getJSONObject(i));
            }

            // Shuffling a separate list leaves mixable in response order for groupSongs.
            Collections.shuffle(possibilities);

            int index = 0;
            while (index < possibilities.size() && mixSongs.size() < 6) {
                JSONObject possibility = possibilities.get(index);
                String possibilityId = possibility.getString("mid");
                if (!mid.equals(possibilityId)) {
                    mixSongs.add(possibility);
                    groupIds.add(possibilityId);
                }
                ++index;
            }

            // Adapter state and views are changed on the UI thread, so the result is applied
            // there. runSafely logs any failure instead of letting it escape the posted task.
            activity.runOnUiThread(() -> {
                runSafely(() -> applyMixable(mixSongs, groupIds, mixable, group));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exactly three candidates leaves nothing to choose, so all three are picked, reported through
     * completionListener and the state reset, and finishMixing runs 500 ms later. Any other count
     * opens the mix: the remaining mixable songs are regrouped, and the mix group is placed in the
     * middle.
     */
    private void applyMixable(List<JSONObject> mixSongs, HashSet<String> groupIds, JSONArray mixable, SongGroup group) throws Exception {
        if (mixSongs.size() == 3) {
            for (JSONObject mixedSong : mixSongs) {
                this.selectedSongs.put(mixedSong.getString("mid"), mixedSong);
            }
            this.completionListener.accept(this.selectedSong, this.selectedSongs);
            this.selectedSong = null;
            // The map is cleared right after the call, so a listener that kept the reference sees
            // it empty.
            this.selectedSongs.clear();

            new Handler().postDelayed(this::finishMixing, 500);
        } else {
            mixing = true;
            // From here the list shows only mixable songs that are not in the mix group, not the
            // original song list.
            groupSongs(groupIds, mixable);
            notifyDataSetChanged();

            // Scroll to the center.
            int position = this.groups.size() / 2;
            // Integer division picks the middle index. With five row groups the position is 2, so
            // the mix group then sits between the second and third rows.
            this.recyclerView.scrollToPosition(position);

            // Insert the mix group.
            this.groups.add(position, group);
            notifyItemInserted(position);
            if (selectionListener != null) {
                this.selectionListener.accept(this.selectedSong, this.selectedSongs);
            }
            // Ends the loading state that onMixStart reported.
            this.callback.onMixEnd();
        }
    }

    /**
     * Runs 500 ms after an instant three-song completion. mixing stays false and the lead is null,
     * so the unchanged list rebinds with all album art hidden again.
     */
    private void finishMixing() {
        this.callback.onMixEnd();
        notifyDataSetChanged();
    }

    /**
     * Lets lambdas that throw run in one place, logging the failure instead of passing it on.
     */
    private static void runSafely(Action runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Balances the earlier onMixStart and clears the lead song, so the next tap starts a mix again.
     */
    private void onMixError(Throwable e) throws Exception {
        this.selectedSong = null;
        this.callback.onMixEnd();
    }

    /**
     * Rebuilds groups from songs, skipping any song whose mid is in groupIds, in sizes that
     * alternate three then two: after a group reaches three, the next one closes at two. For
     * example, eight songs give groups of 3, 2 and 3, and seven give 3, 2 and 2 because the list
     * ends. A null groupIds skips nothing.
     */
    private void groupSongs(@Nullable HashSet<String> groupIds, JSONArray songs) throws Exception {
        groups.clear();
        // index -1 means the next kept song opens a new group; addSong records that the previous
        // group closed at three.
        int index = -1;
        boolean addSong = false;
        for (int i = 0; i < songs.length(); ++i) {
            JSONObject song = songs.getJSONObject(i);
            // Ignore songs in this mix group.
            if (groupIds != null && groupIds.contains(song.getString("mid"))) {
                continue;
            }
            if (index == -1) {
                this.groups.add(new SongGroup(null));
                index = this.groups.size() - 1;
            }

            List<JSONObject> groupedSongs = this.groups.get(index).songs;

            groupedSongs.add(song);
            if (groupedSongs.size() >= 3) {
                index = -1;
                addSong = true;
            } else if (addSong && groupedSongs.size() == 2) {
                index = -1;
                addSong = false;
            }
        }
    }

    /**
     * Called with the lead and the pick map whenever a pick changes or a mix group opens.
     */
    public void setSelectionListener(BiConsumer<JSONObject, Map<String, JSONObject>> listener) {
        this.selectionListener = listener;
    }

    /**
     * Called with the lead and all three picks when applyMixable completes a mix at once.
     */
    public void setCompletionListener(BiConsumer<JSONObject, Map<String, JSONObject>> listener) {
        this.completionListener = listener;
    }

    /**
     * Appends a song to the last group while that group has fewer than three songs, otherwise
     * starts a new group. This differs from the three-two pattern of groupSongs.
     */
    private void addToGroups(JSONObject song) {
        if (this.groups.isEmpty()) {
            this.groups.add(new SongGroup(null).addSong(song));
        } else {
            SongGroup lastGroup = this.groups.get(this.groups.size() - 1);
            if (lastGroup.songs.size() < 3) {
                lastGroup.addSong(song);
            } else {
                this.groups.add(new SongGroup(null).addSong(song));
            }
        }
    }

    /**
     * Adds a song from outside the list, appending it to songs only if no song with the same mid
     * is already there. While mixing, the song is also shown, picked if fewer than three are
     * picked, and scrolled to. Otherwise it goes through toggleSong as if tapped, which with no
     * lead starts a mix from it.
     */
    public void addSong(JSONObject song) throws Exception {
        boolean songsWasContained = false;
        for (int i = 0; i < this.songs.length(); ++i) {
            JSONObject checkSong = this.songs.getJSONObject(i);
            if (checkSong.getString("mid").equals(song.getString("mid"))) {
                songsWasContained = true;
                break;
            }
        }
        if (!songsWasContained) {
            this.songs.put(song);
        }

        if (mixing) {
            if (!songsWasContained) {
                addToGroups(song);
            }
            if (selectedSongs.size() < 3) {
                this.selectedSongs.put(song.getString("mid"), song);
                selectionListener.accept(this.selectedSong, this.selectedSongs);
            }
            notifyDataSetChanged();
            if (!songsWasContained) {
                // Only a newly added song gets a scroll, to the last group, where addToGroups put
                // it.
                this.recyclerView.smoothScrollToPosition(this.groups.size() - 1);
            }
        } else {
            toggleSong(null, null, song, null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return this.groups.get(position).leadSong == null ? this.songRowViewType : this.mixGroupViewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type other than the row type inflates the mix group layout.
        if (viewType == this.songRowViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_name_linear_layout, parent, false);
            return new SongRowViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_song_recycler_item, parent, false);
            return new SelectedViewHolder(v);
        }
    }

    /**
     * Fills a card's title and loads its image, preferring album_cover_url over artist_cover_url.
     * With neither, the image view keeps whatever it showed before.
     */
    private void bindSongViews(View card, TextView songName, ImageView albumArt, JSONObject song, Map<View, YoYo.YoYoString> animators) throws
            Exception {
        songName.setText(song.has("title") ? song.getString("title") : "");
        if (song.has("album_cover_url")) {
            Picasso.get().load(song.getString("album_cover_url")).into(albumArt);
        } else if (song.has("artist_cover_url")) {
            Picasso.get().load(song.getString("artist_cover_url")).into(albumArt);
        }

        updateSelection(song, card, animators);
    }

    /**
     * Shows the card when index is inside the group; otherwise it stays INVISIBLE, so it still
     * takes up space. While a lead exists, album art is opaque only for picked songs, and with no
     * lead all art and overlays are hidden.
     */
    private void bindCard(int index,
                          List<JSONObject> group,
                          ImageView albumArt,
                          TextView songName,
                          View card,
                          Map<View, YoYo.YoYoString> animators,
                          View dim) {
        try {
            if (index < group.size()) {
                card.setVisibility(View.VISIBLE);
                JSONObject song = group.get(index);
                bindSongViews(card, songName, albumArt, song, animators);

                if (this.selectedSong != null) {
                    if (song != this.selectedSong) {
                        albumArt.setAlpha(this.selectedSongs.containsKey(song.getString("mid")) ? 1 : hiddenAlpha);
                        dim.setAlpha(hiddenAlpha);
                    }
                } else {
                    albumArt.setAlpha(hiddenAlpha);
                    dim.setAlpha(hiddenAlpha);
                }
            } else {
                card.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            SongGroup songGroup = this.groups.get(position);
            List<JSONObject> group = songGroup.songs;
            if (songGroup.leadSong == null) {
                SongRowViewHolder songRowHolder = (SongRowViewHolder) holder;
                // Row cards loop a random Bounce or Pulse only when no mix is open, at 3000 ms per
                // run and 1000 repeats.
                if (!mixing) {
                    songRowHolder.animators.clear();

                    for (int i = 0; i < songRowHolder.rowLayout.getChildCount(); ++i) {
                        YoYo.YoYoString anim = YoYo.with(this.pickRandomAnimation())
                                .duration(3000)
                                .repeat(1000)
                                .playOn(songRowHolder.rowLayout.getChildAt(i));
                        songRowHolder.animators.put(songRowHolder.rowLayout.getChildAt(i), anim);
                    }
                }

                setCardSize(songRowHolder.card1, cardSize);
                setCardSize(songRowHolder.card2, cardSize);
                setCardSize(songRowHolder.card3, cardSize);

                bindCard(0, group, songRowHolder.card1.findViewById(R.id.song_album_art), songRowHolder.card1.findViewById(R.id
                        .song_name), songRowHolder.card1, songRowHolder.animators, songRowHolder.card1.findViewById(R.id.dim_view));
                bindCard(1, group, songRowHolder.card2.findViewById(R.id.song_album_art), songRowHolder.card2.findViewById(R.id
                        .song_name), songRowHolder.card2, songRowHolder.animators, songRowHolder.card2.findViewById(R.id.dim_view));
                bindCard(2, group, songRowHolder.card3.findViewById(R.id.song_album_art), songRowHolder.card3.findViewById(R.id
                        .song_name), songRowHolder.card3, songRowHolder.animators, songRowHolder.card3.findViewById(R.id.dim_view));

                // A row of two hides card three with GONE, so the row narrows; a row of one hides
                // card two as well.
                songRowHolder.rowLayout.findViewById(R.id.song_card_3).setVisibility(group.size() == 3 ? View.VISIBLE : View.GONE);
                songRowHolder.rowLayout.findViewById(R.id.song_card_2).setVisibility(group.size() >= 2 ? View.VISIBLE : View.GONE);

                for (int j = 0; j < group.size(); ++j) {
                    View dimView = holder.itemView.findViewById(R.id.dim_view);
                    if (mixing && this.selectedSongs.containsKey(group.get(j).getString("mid"))) {
                        dimView.setAlpha(0);
                    } else {
                        dimView.setAlpha(0);
                    }
                }
            } else {
                SelectedViewHolder selectedViewHolder = (SelectedViewHolder) holder;

                ViewGroup.LayoutParams params = selectedViewHolder.itemView.getLayoutParams();
                // The mix group is as wide as three cards, 60 dp of spacing and the 1.5-times lead
                // card. With cardSize 283 px and 60 dp equal to 150 px, this is 849 + 150 + 424 =
                // 1423 px.
                params.width = cardSize * 3 + ViewUtils.dpToPixels(this.activity, 60) + (int) (cardSize * 1.5);
                selectedViewHolder.itemView.setLayoutParams(params);


                bindCard(0, group, selectedViewHolder.card1.findViewById(R.id.song_album_art), selectedViewHolder.card1.findViewById(R.id
                        .song_name), selectedViewHolder.card1, selectedViewHolder.animators, selectedViewHolder.card1.findViewById(R.id
                        .dim_view));
                bindCard(1, group, selectedViewHolder.card2.findViewById(R.id.song_album_art), selectedViewHolder.card2.findViewById(R.id
                        .song_name), selectedViewHolder.card2, selectedViewHolder.animators, selectedViewHolder.card2.findViewById(R.id
                        .dim_view));
                bindCard(2, group, selectedViewHolder.card3.findViewById(R.id.song_album_art), selectedViewHolder.card3.findViewById(R.id
                        .song_name), selectedViewHolder.card3, selectedViewHolder.animators, selectedViewHolder.card3.findViewById(R.id
                        .dim_view));
                bindCard(3, group, selectedViewHolder.card4.findViewById(R.id.song_album_art), selectedViewHolder.card4.findViewById(R.id
                        .song_name), selectedViewHolder.card4, selectedViewHolder.animators, selectedViewHolder.card4.findViewById(R.id
                        .dim_view));
                bindCard(4, group, selectedViewHolder.card5.findViewById(R.id.song_album_art), selectedViewHolder.card5.findViewById(R.id
                        .song_name), selectedViewHolder.card5, selectedViewHolder.animators, selectedViewHolder.card5.findViewById(R.id
                        .dim_view));
                bindCard(5, group, selectedViewHolder.card6.findViewById(R.id.song_album_art), selectedViewHolder.card6.findViewById(R.id
                        .song_name), selectedViewHolder.card6, selectedViewHolder.animators, selectedViewHolder.card6.findViewById(R.id
                        .dim_view));

                setCardSize(selectedViewHolder.card1, cardSize);
                setCardSize(selectedViewHolder.card2, cardSize);
                setCardSize(selectedViewHolder.card3, cardSize);
                setCardSize(selectedViewHolder.card4, cardSize);
                setCardSize(selectedViewHolder.card5, cardSize);
                setCardSize(selectedViewHolder.card6, cardSize);

                bindSongViews(
                        selectedViewHolder.selectedCard,
                        selectedViewHolder.selectedCard.findViewById(R.id.song_name),
                        selectedViewHolder.selectedCard.findViewById(R.id.song_album_art),
                        songGroup.leadSong, selectedViewHolder.animators);

                // The lead card is half again as large as the others, for example 150 px when the
                // other cards are 100 px.
                setCardSize(selectedViewHolder.selectedCard, (int) (cardSize * 1.5));

                // Consuming the flag on the first bind keeps later rebinds of the same group from
                // replaying the entrance.
                if (animateEntrance) {
                    animateEntrance = false;
                    YoYo.with(Techniques.BounceIn).duration(1500).onEnd(animator -> onEntranceEnd(songGroup, selectedViewHolder, animator)).playOn
                            (selectedViewHolder.selectedCard);

                    // Each candidate card starts transparent so animateCardIn can fade it in
                    // alongside its bounce.
                    selectedViewHolder.card1.setAlpha(0);
                    animateCardIn(selectedViewHolder.card1);

                    selectedViewHolder.card2.setAlpha(0);
                    animateCardIn(selectedViewHolder.card2);

                    selectedViewHolder.card3.setAlpha(0);
                    animateCardIn(selectedViewHolder.card3);

                    selectedViewHolder.card4.setAlpha(0);
                    animateCardIn(selectedViewHolder.card4);

                    selectedViewHolder.card5.setAlpha(0);
                    animateCardIn(selectedViewHolder.card5);

                    selectedViewHolder.card6.setAlpha(0);
                    animateCardIn(selectedViewHolder.card6);
                }
            }
            // Only the first and last items get the outer margin, which leaves space at both ends
            // of the list. A single item gets none, and middle items are reset because holders are
            // reused.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (this.groups.size() > 1) {
                if (position == 0) {
                    lp.setMarginStart(this.cardMargin);
                    lp.setMarginEnd(0);
                } else if (position == this.groups.size() - 1) {
                    lp.setMarginStart(0);
                    lp.setMarginEnd(this.cardMargin);
                } else {
                    lp.setMarginStart(0);
                    lp.setMarginEnd(0);
                }
            } else {
                lp.setMarginStart(0);
                lp.setMarginEnd(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the lead card's entrance bounce ends.
     */
    private void onEntranceEnd(SongGroup group, SelectedViewHolder selectedViewHolder, Animator animator) {
        try {
            updateSelection(group.leadSong, selectedViewHolder.selectedCard, selectedViewHolder.animators);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades a view to full alpha over 500 ms while a 2000 ms BounceIn plays on it.
     */
    private static void animateCardIn(View view) throws Exception {
        view.animate().alpha(1).setDuration(500).start();
        YoYo.with(Techniques.BounceIn).duration(2000).playOn(view);
    }

    private void updateSelection(JSONObject song, View card, Map<View, YoYo.YoYoString> animators) throws Exception {
        if (mixing) {
            this.selectedSongs.containsKey(song.getString("mid"));
        }
    }

    /**
     * Makes a card square and sets its corner radius to half its side, which draws it as a circle;
     * a 100 px card gets a 50 px radius.
     */
    private void setCardSize(CardView card, int cardSize) {
        ViewGroup.LayoutParams params = card.getLayoutParams();
        params.height = cardSize;
        params.width = cardSize;
        card.setLayoutParams(params);
        card.setRadius(cardSize / 2);
    }

    /**
     * While a mix is open, this closes it through the lead-matching branch of toggleSong and
     * returns false. It returns true only when no mix was open, leaving the press to the caller.
     */
    public boolean handleBackPress() {
        if (this.mixing) {
            toggleSong(null, null, this.selectedSong, null);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops each animation a holder tracked before the holder is reused, so looping row animations
     * do not keep running on views rebound to other groups.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        try {
            Map<View, YoYo.YoYoString> animators;
            if (holder.getItemViewType() == this.songRowViewType) {
                animators = ((SongRowViewHolder) holder).animators;
            } else {
                animators = ((SelectedViewHolder) holder).animators;
            }

            // Each stop is guarded on its own, so one failing animation does not leave the rest
            // running.
            for (Map.Entry<View, YoYo.YoYoString> entry : animators.entrySet()) {
                try {
                    entry.getValue().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            animators.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    /**
     * onMixStart is called when a mix request begins, and onMixEnd when the mix group is shown,
     * completes at once, or the request fails.
     */
    public interface MixCallback {
        void onMixStart();

        void onMixEnd();
    }
}
