/*
 * Runs the mashup song picker in two phases: a server list of songs is shown in a two-row
 * horizontal grid to pick a first song, then songs that can be mixed with it are loaded into the
 * same list and up to three more are picked into fixed slots. The shared songs list backs the
 * adapter, and each load clears and refills it, pads it with null cards and scrolls toward its
 * middle. The selection object and the slot image tags hold the picks, and filling the last slot
 * opens the confirm screen with all four. A version check runs during setup and may show an update
 * dialog.
 */
package com.melvetia.mashup.ui.songselect;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.instabug.bug.BugReporting;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.AnalyticsHelper;
import com.melvetia.mashup.helpers.AppConfig;
import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.ui.ConfirmSongActivity;
import com.melvetia.mashup.ui.base.BaseActivity;
import com.melvetia.mashup.ui.adapter.SongCardRecyclerAdapter;
import com.melvetia.mashup.ui.licenses.LicensesActivity;
import com.melvetia.mashup.ui.songselect.model.SongItem;
import com.melvetia.mashup.ui.songselect.model.MixableSong;
import com.melvetia.mashup.ui.songselect.model.MixableSongResponse;
import com.melvetia.mashup.ui.songselect.model.MashupResponse;
import com.melvetia.mashup.ui.update.UpdateDialog;
import com.melvetia.mashup.ui.update.VersionInfo;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the adapter's click listener, so onSongClick receives every card tap from the list.
 */
public class SelectSongActivity extends BaseActivity
        implements SongCardRecyclerAdapter.OnSongClickListener {

    /**
     * Filled by ButterKnife.bind in onCreate; these stay null until then.
     */
    @BindView(R.id.list_songs)
    RecyclerView recyclerViewSongs;
    @BindView(R.id.component_songs_deck)
    View songsDeck;
    @BindView(R.id.image_selected_first_song)
    ImageView ivFirstSong;
    @BindView(R.id.image_selected_second_song)
    ImageView ivSecondSong;
    @BindView(R.id.image_selected_third_song)
    ImageView ivThirdSong;
    @BindView(R.id.image_selected_fourth_song)
    ImageView ivFourthSong;
    @BindView(R.id.label_select_first_song_title)
    TextView tvSelectFirstSongTitle;
    @BindView(R.id.text_select_3_songs)
    TextView tvSelect3Songs;
    @BindView(R.id.text_legal_notices)
    TextView tvLegalNotices;

    /**
     * Backs the adapter directly: each load mutates this same list and then notifies, so it must
     * not be replaced after setupRecyclerView. Null entries are empty spacer cards.
     */
    private List<SongItem> songs;
    /**
     * Holds the first pick through setSong and the additional picks in getSongs, in the order they
     * fill slots two to four.
     */
    private MashupResponse selection = new MashupResponse();
    private SongCardRecyclerAdapter songAdapter;
    /**
     * Sent to analytics and used as the update dialog tag; it changes as each phase loads.
     */
    private String screenName = "Song Select";

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectSongActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        // Runs before bind and setupRecyclerView, and setupRecyclerView starts loads through
        // getDataManager.
        getActivityComponent().injectSelectSongActivity(this);
        // Binding must come before setupRecyclerView, which uses recyclerViewSongs and the other
        // bound views.
        ButterKnife.bind(this);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The two constants never match, so the version check runs on every setup.
        if (!"web".equals("google")) {
            checkVersion();
        }

        songs = new ArrayList<>();
        songAdapter = new SongCardRecyclerAdapter(songs);
        songAdapter.setListener(this);
        recyclerViewSongs.setAdapter(songAdapter);
        recyclerViewSongs.setItemAnimator(new DefaultItemAnimator());
        // Two spans laid out horizontally give two rows of cards that scroll sideways; this
        // manager also slows smoothScrollToPosition.
        SlowSmoothGridLayoutManager manager = new SlowSmoothGridLayoutManager(2,StaggeredGridLayoutManager.HORIZONTAL);
        recyclerViewSongs.setLayoutManager(manager);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.item_offset);
        recyclerViewSongs.addItemDecoration(itemDecoration);
        // INVISIBLE rather than GONE keeps the list measured and laid out, so its width can be
        // read before showRecyclerViewDelayed reveals it.
        recyclerViewSongs.setVisibility(View.INVISIBLE);

        loadSongs();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen starts, bug reporting is set to open on a screenshot.
        BugReporting.setInvocationEvents(InstabugInvocationEvent.SCREENSHOT);
    }

    @OnClick(R.id.image_selected_first_song)
    public void onFirstSongClick() {
        // Tapping the first slot restarts from the full song list, but only while no additional
        // song has been picked; otherwise the tap does nothing.
        if (selection.getSongs().isEmpty()) {
            resetSelection();
        }
    }

    @OnClick(R.id.image_selected_second_song)
    public void onSecondSongClick() {
        // The tag is set when a song fills this slot and cleared by clearSecondaryImages, so null
        // means the slot is empty.
        if (ivSecondSong.getTag() != null) {
            SongItem songItem = (SongItem)ivSecondSong.getTag();
            selection.getSongs().remove(songItem);
            songAdapter.addSong(songItem);
            // Redraws the slots from the selection, so later picks shift left; for example, with
            // picks A, B, C and B removed, the slots show A, C and an empty fourth slot.
            refillSelectedImages();
        }
    }

    @OnClick(R.id.image_selected_third_song)
    public void onThirdSongClick() {
        // Same as the second slot: the song returns to the list and the remaining picks move up.
        if (ivThirdSong.getTag() != null) {
            SongItem songItem = (SongItem)ivThirdSong.getTag();
            selection.getSongs().remove(songItem);
            songAdapter.addSong(songItem);
            refillSelectedImages();
        }
    }

    @OnClick(R.id.image_selected_fourth_song)
    public void onFourthSongClick() {
        if (ivFourthSong.getTag() != null) {
            SongItem songItem = (SongItem)ivFourthSong.getTag();
            selection.getSongs().remove(songItem);
            songAdapter.addSong(songItem);
            refillSelectedImages();
        }
    }

    @OnClick(R.id.text_legal_notices)
    public void onLegalNoticesClick() {
        Intent intent = LicensesActivity.createIntent(this);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logDebug("onNewIntent()");
        super.onNewIntent(intent);

        // resetSelection clears the first pick and reloads the full list but leaves the secondary
        // slots alone, so they are cleared separately here.
        resetSelection();
        clearSecondaryImages();
    }

    @Override
    public void onSongClick(SongItem song) {
        Logger.logDebug("onSongClick: " + song.hashCode());
        // With no first song yet, this tap picks it, hides the list and swaps the title prompt for
        // the mix prompt before fetching the mixable songs.
        if (selection.getSong() == null) {
            recyclerViewSongs.setVisibility(View.GONE);
            selection.setSong(song);
            tvSelectFirstSongTitle.setVisibility(View.GONE);
            Picasso.get().load(song.getAlbumCover()).into(ivFirstSong);
            ivFirstSong.setTag(song);
            tvSelect3Songs.setVisibility(View.VISIBLE);
            tvSelect3Songs.setText(getString(R.string.select_3_songs_to_mix_with, song.getTitle()));
            tvLegalNotices.setVisibility(View.GONE);
            loadAdditionalSongs(song.getId());
        } else {
            // displayedSongs stays empty until the mixable songs arrive, so taps in that window
            // are only logged.
            if (songAdapter.displayedSongs != null && !songAdapter.displayedSongs.isEmpty()) {
                // Fills the first slot that has no drawable, checked in the order second, third,
                // fourth.
                if (ivSecondSong.getDrawable() == null) {
                    Picasso.get().load(song.getAlbumCover()).into(ivSecondSong);
                    ivSecondSong.setTag(song);
                } else if (ivThirdSong.getDrawable() == null) {
                    Picasso.get().load(song.getAlbumCover()).into(ivThirdSong);
                    ivThirdSong.setTag(song);
                } else if (ivFourthSong.getDrawable() == null) {
                    Picasso.get().load(song.getAlbumCover()).into(ivFourthSong);
                    ivFourthSong.setTag(song);
                    // The fourth slot completes the set. openConfirmSong reads the slot tags, not
                    // the selection, so it can run before the add below.
                    openConfirmSong();
                } else {
                    // All three slots are full: the tap is ignored and neither the selection nor
                    // the list changes.
                    return;
                }
                selection.getSongs().add(song);
                // Moves the song from the list into the selection; the slot click handlers reverse
                // this.
                songAdapter.removeSong(song);
            } else {
                Logger.logDebug("Wait for other songs to load into the recycler view");
            }
        }
    }

    // Loads the songs to choose the first song from
    private void loadSongs() {
        // Jumps to the start without animation, so the later smooth scroll starts from position
        // zero.
        recyclerViewSongs.scrollToPosition(0);
        getDataManager().getSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<SongItem>>() {
                    @Override
                    public void onSuccess(List<SongItem> songItems) {
                        songs.clear();
                        songs.addAll(songItems);
                        // Called before the spacers are added, so the null cards stay at both
                        // ends.
                        shuffleSongs(songs);
                        // Add an empty card at the beginning and one at the end of the list to center the songs on screen
                        songs.add(0, null);
                        songs.add(null);
                        // Adds the number of placeholders needed to display the first list songs correctly on all screen sizes
                        int numberOfCardsPerScreen = computeCardsPerScreen();
                        // Pads short lists up to one screen of cards; for example, 5 songs plus 2
                        // spacers against 9 cards per screen adds 2 placeholders.
                        if (numberOfCardsPerScreen > songs.size()) {
                            addPlaceholders(numberOfCardsPerScreen - songs.size());
                        }
                        songAdapter.notifyDataSetChanged();
                        // An empty displayed list marks the first-song phase. onSongClick checks
                        // it only after a first song exists.
                        songAdapter.setDisplayedSongs(Collections.emptyList());
                        // Targets just past the middle, counting the nulls; for example, 11 items
                        // scroll to position 7.
                        recyclerViewSongs.smoothScrollToPosition(songs.size()/2 + 2);
                        showRecyclerViewDelayed();
                        Logger.logDebug(songItems.toString());
                        screenName = "Song Select - first song";
                        AnalyticsHelper.trackScreen(screenName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the message is shown and the list is left unchanged.
                        showMessage(e.getMessage());
                        Logger.logDebugWithError(e, getClass().getSimpleName());
                    }
                });
    }

    private void loadAdditionalSongs(int id) {
        recyclerViewSongs.scrollToPosition(0);
        getDataManager().getAdditionalSongs(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<MixableSongResponse>() {
                    @Override
                    public void onSuccess(MixableSongResponse response) {
                        // Replaces the first-phase list in place, because the adapter holds this
                        // same list.
                        songs.clear();
                        for (MixableSong mixableSong : response.getMixableSongs()) {
                            // Each mixable song is copied into a SongItem, the same type the first
                            // list uses, with its id, title, artist and cover.
                            SongItem song = new SongItem();
                            song.setId(mixableSong.getId());
                            song.setTitle(mixableSong.getName());
                            song.setArtist(mixableSong.getArtist());
                            song.setAlbumCover(mixableSong.getAlbumCover());
                            songs.add(song);
                        }
                        songs.add(0, null);
                        songs.add(null);
                        // From here displayedSongs is non-empty, since it holds at least the two
                        // spacers, and that lets onSongClick fill slots.
                        songAdapter.setDisplayedSongs(songs);
                        songAdapter.notifyDataSetChanged();
                        recyclerViewSongs.setVisibility(View.VISIBLE);
                        songsDeck.setVisibility(View.VISIBLE);
                        // Scrolls to the middle 300 ms later, after the list and deck have been
                        // made visible.
                        smoothScrollDelayed();
                        Logger.logDebug(response.toString());
                        screenName = "Song Select - additional songs";
                        AnalyticsHelper.trackScreen(screenName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage(e.getMessage());
                        Logger.logDebugWithError(e, getClass().getSimpleName());
                    }
                });
    }

    private void checkVersion() {
        getDataManager().getVersionInfos()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<VersionInfo>>() {
                    @Override
                    public void onSuccess(List<VersionInfo> versionInfos) {
                        Logger.logDebug("successfully fetched version info: \n" + versionInfos);
                        checkForUpdate(versionInfos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        //not showing anything to the user...
                        Logger.logInfoWithError(e,"Error fetching version information!!!");
                    }
                });
    }

    /**
     * Returns the first entry whose build type is exactly "web-production-release", or null if none
     * matches.
     */
    private VersionInfo findServerVersion(List<VersionInfo> versionInfos) {
        for (VersionInfo versionInfo : versionInfos) {
            if (versionInfo.getBuildType().equals("web-production-release")) {
                Logger.logDebug("App version: web-production-release | Server version: " + versionInfo.getBuildType());
                return versionInfo;
            }
        }
        return null;
    }

    private void checkForUpdate(List<VersionInfo> versionInfos) {
        // Without a matching entry nothing happens, and the update URL is left as it was.
        VersionInfo serverVersion = findServerVersion(versionInfos);
        if (serverVersion != null) {
            // Stored before the versions are compared, so it is set even when no dialog is shown.
            AppConfig.updateApkUrl = serverVersion.getUrl();

            String[] localVersionArray = "0.4.0.20190505.1436.fbe903f1da1f-web-production".split("\\.");     // in case of dot: "\\."
            String[] serverVersionArray = serverVersion.getMinVersion().split("\\.");               // in case of dot: "\\."
            Logger.logDebug("list1: " + Arrays.toString(localVersionArray));
            Logger.logDebug("list2: " + Arrays.toString(serverVersionArray));

            // Priority 0 compares components as text: any difference in one of the server's
            // components, in either direction, shows the non-optional dialog.
            if (serverVersion.getPriority() == 0) {
                try {
                    // Loops over the server's component count only, so extra local components are
                    // never compared.
                    for (int i = 0; i < serverVersionArray.length; i++) {
                        if (!localVersionArray[i].equals(serverVersionArray[i])) {
                            Logger.logDebug("versions don't match...Start force download");
                            UpdateDialog.newInstance(false)
                                    .withTag(screenName)
                                    .showDialog(getSupportFragmentManager());
                            return;
                        }
                    }
                } catch (NumberFormatException e) {
                    Logger.logInfoWithError(e, "Error while comparing local and server versions!!!");
                }
            } else if (serverVersion.getPriority() == 1) {
                // Priority 1 compares components as integers, and a lower local value opens the
                // non-optional dialog; for example, local 1.2 against server 1.3 stops at the
                // second component, because 2 < 3.
                try {
                    for (int i = 0; i < serverVersionArray.length; i++) {
                        // the first differing number decides, the following ones are not compared
                        if (Integer.valueOf(localVersionArray[i]) < Integer.valueOf(serverVersionArray[i])) {
                            Logger.logDebug("versions don't match...Start required download");
                            UpdateDialog.newInstance(false)
                                    .withTag(screenName)
                                    .showDialog(getSupportFragmentManager());
                            return;
                        } else if (Integer.valueOf(localVersionArray[i]) > Integer.valueOf(serverVersionArray[i])) {
                            return;
                        }
                    }
                } catch (NumberFormatException e) {
                    // A component that isn't an integer ends the check with no dialog shown.
                    Logger.logInfoWithError(e, "Error while comparing local and server versions!!!");
                }
            } else if (serverVersion.getPriority() == 2) {
                // Priority 2 uses the same numeric comparison, but only after the optional dialog
                // was last closed more than a day ago, and it shows the dialog through
                // newInstance(true) instead of false.
                Logger.logDebug("Optional update time: " + getDataManager().getOptionalUpdateDialogClosedTime());
                Logger.logDebug("Current system time: " + System.currentTimeMillis());
                if ((System.currentTimeMillis() - getDataManager().getOptionalUpdateDialogClosedTime()) > (24 * 60 * 60 * 1000)) { //More than 24H old -> 24H * 60M * 60S * 1000MS
                    try {
                        for (int i = 0; i < serverVersionArray.length; i++) {
                            if (Integer.valueOf(localVersionArray[i]) < Integer.valueOf(serverVersionArray[i])) {
                                Logger.logDebug("versions don't match...Start optional download");
                                UpdateDialog.newInstance(true)
                                        .withTag(screenName)
                                        .showDialog(getSupportFragmentManager());
                                return;
                            } else if (Integer.valueOf(localVersionArray[i]) > Integer.valueOf(serverVersionArray[i])) {
                                return;
                            }
                        }
                    } catch (NumberFormatException e) {
                        Logger.logInfoWithError(e, "Error while comparing local and server versions!!!");
                    }
                }
            }
        }
    }

    private void showRecyclerViewDelayed() {
        // The first load starts its scroll before this call, so the list appears 600 ms into that
        // scroll.
        new Handler().postDelayed(this::showRecyclerView, 600);
    }

    private void showRecyclerView() {
        recyclerViewSongs.setVisibility(View.VISIBLE);
    }

    private void addPlaceholders(int count) {
        // Alternates ends so the padding grows evenly around the songs. Index 1 keeps it after the
        // leading spacer and size-1 keeps it before the trailing one; for example, a count of 3
        // inserts front, back, front.
        boolean atFront = true;
        for (int i = 0; i < count; i++) {
            if (atFront) {
                songs.add(1, null);
                atFront = false;
            } else {
                songs.add(songs.size() - 1, null);
                atFront = true;
            }
        }
    }

    private void smoothScrollDelayed() {
        new Handler().postDelayed(this::smoothScrollToCenter, 300);
    }

    private void smoothScrollToCenter() {
        // Uses the same target as the first load, size/2 + 2, computed from the list as it is when
        // the delay ends.
        recyclerViewSongs.smoothScrollToPosition(songs.size()/2 + 2);
    }

    /**
     * A two-row staggered grid whose smooth scrolls use a slower custom scroller.
     */
    class SlowSmoothGridLayoutManager extends StaggeredGridLayoutManager {
        public SlowSmoothGridLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           final int position) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return super.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Returns milliseconds per pixel. 50 over densityDpi is double
                    // LinearSmoothScroller's default of 25, so scrolls take twice as long; for
                    // example, at 400 dpi that is 0.125 ms per pixel, so 1000 px takes 125 ms.
                    return 50f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Empties slots two to four, both image and tag, because onSongClick finds free slots by a
     * missing drawable and the slot handlers check for a missing tag.
     */
    private void clearSecondaryImages() {
        ivSecondSong.setTag(null);
        ivSecondSong.setImageDrawable(null);
        ivThirdSong.setTag(null);
        ivThirdSong.setImageDrawable(null);
        ivFourthSong.setTag(null);
        ivFourthSong.setImageDrawable(null);
    }

    private void refillSelectedImages() {
        clearSecondaryImages();
        // Refills the slots in selection order and leaves the later ones empty; for example, two
        // picks fill the second and third slots.
        if (selection.getSongs().size() > 0) {
            SongItem songItem = selection.getSongs().get(0);
            Picasso.get().load(songItem.getAlbumCover()).into(ivSecondSong);
            ivSecondSong.setTag(songItem);
        }
        if (selection.getSongs().size() > 1) {
            SongItem songItem = selection.getSongs().get(1);
            Picasso.get().load(songItem.getAlbumCover()).into(ivThirdSong);
            ivThirdSong.setTag(songItem);
        }
        if (selection.getSongs().size() > 2) {
            SongItem songItem = selection.getSongs().get(2);
            Picasso.get().load(songItem.getAlbumCover()).into(ivFourthSong);
            ivFourthSong.setTag(songItem);
        }
    }

    private void resetSelection() {
        // Returns to the first-song phase; the secondary slots are not touched here.
        recyclerViewSongs.setVisibility(View.GONE);
        ivFirstSong.setTag(null);
        ivFirstSong.setImageDrawable(null);
        // A null first song makes the next tap in onSongClick pick the first song again.
        selection.setSong(null);
        selection.getSongs().clear();
        songsDeck.setVisibility(View.INVISIBLE);
        tvSelectFirstSongTitle.setVisibility(View.VISIBLE);
        tvSelect3Songs.setVisibility(View.GONE);
        tvLegalNotices.setVisibility(View.VISIBLE);
        loadSongs();
    }

    private void openConfirmSong() {
        ArrayList<SongItem> songList = new ArrayList<>();
        // The songs go in slot order, first to fourth. The confirm screen gets them under
        // KEY_SONG_LIST inside the BUNDLE_SONG_LIST extra and must read those same keys.
        songList.add((SongItem)ivFirstSong.getTag());
        songList.add((SongItem)ivSecondSong.getTag());
        songList.add((SongItem)ivThirdSong.getTag());
        songList.add((SongItem)ivFourthSong.getTag());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("KEY_SONG_LIST", songList);
        Intent intent = ConfirmSongActivity.createIntent(this);
        intent.putExtra("BUNDLE_SONG_LIST", bundle);
        startActivity(intent);
    }

    // formula to determine number of displayed song cards on a screen:
    // floor(recycler view width / (song card width + 2xmargin - densityDpi/10)) * 2 +1
    // in case of number of displayed cards / screen is not a round number:
    // + 1 if any part of the screen remains
    // + 1 more if the remaining part of the screen is bigger than three quarters of a card width
    private int computeCardsPerScreen() {
        int numberOfSongCards;
        // The width is in pixels and is 0 before layout, which yields 1 card. For example, with
        // width 1080, card 300 + 2×10 offset and 420 dpi: 320 - 42 = 278, floor(1080/278) = 3
        // gives 7, the remainder of 246 adds 1, and 246 is more than three quarters of 278, so 1
        // more makes 9.
        float screenWidth = recyclerViewSongs.getWidth();
        float songCardWidth =
                getResources().getDimensionPixelSize(R.dimen.width_song_card)
                + (2 * getResources().getDimensionPixelSize(R.dimen.item_offset));
        // margin between cards is 2 x margin of single card
        // the card width is reduced by a tenth of the screen density
        songCardWidth = songCardWidth - (getResources().getDisplayMetrics().densityDpi/10);
        numberOfSongCards = ((int)Math.floor(screenWidth/songCardWidth)) * 2 + 1;
        float remainingScreenWidth = screenWidth % songCardWidth;
        if (remainingScreenWidth > 0) {
            numberOfSongCards++;
            if (remainingScreenWidth * 2 > (songCardWidth/2) + songCardWidth) numberOfSongCards++;
        }
        Logger.logDebug("screen width: " + screenWidth
                + " \n card width: " + songCardWidth
                + " \n remaning width: " + remainingScreenWidth
                + " \n number of cards fitting screen: " + numberOfSongCards);

        return numberOfSongCards;
    }

    // Places the remaining songs alternately before and after the first song.
    private void shuffleSongs(List<SongItem> songs) {
        // The order is fixed, not random: for example, A, B, C, D becomes D, B, A, C. Lists of
        // zero or one song are left as they are.
        if (songs != null && songs.size() > 1) {
            Logger.logInfo("Before shuffling song list: " + songs.toString());
            List<SongItem> tempList = new ArrayList<>();
            tempList.add(songs.get(0));
            // The passed list is emptied and refilled at the end, so the caller's list is
            // reordered in place.
            songs.remove(0);
            boolean toggle = true;
            for (int i=0; i<songs.size(); i++) {
                if (toggle) {
                    tempList.add(0, songs.get(i));
                    toggle = false;
                } else {
                    tempList.add(songs.get(i));
                    toggle = true;
                }
            }
            songs.clear();
            songs.addAll(tempList);
            Logger.logInfo("After shuffling song list: " + songs.toString());
        }
    }
}
