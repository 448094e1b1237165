/*
 * Shows a waiting screen while the stem audio files for the four songs chosen on the previous
 * screen are fetched, then moves on to the mashups screen. The song list in the launching intent
 * supplies the album covers and the mashups request. The request's response is kept as JSON in a
 * static field, and every stem file that is absent or empty on disk is queued for download. All
 * downloads merge into one Completable whose observer drives a 0..1000 progress bar and, on
 * completion, opens the mashups screen after 500 ms. Every subscription joins one
 * CompositeDisposable, which is disposed on back or destroy, and the flipper pages cycle with
 * matching indicator dots.
 */
package com.melvetia.mashup.ui.download;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.melvetia.mashup.R;
import com.melvetia.mashup.data.MashupFiles;
import com.melvetia.mashup.preferences.UniqueIdManager;
import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.helpers.ViewUtils;
import com.melvetia.mashup.ui.base.BaseActivity;
import com.melvetia.mashup.ui.download.model.MashupsResponse;
import com.melvetia.mashup.ui.mashups.MashupsActivity;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;
import com.melvetia.mashup.ui.songselect.model.MashupsRequest;
import com.melvetia.mashup.ui.songselect.model.SongItem;
import com.squareup.picasso.Picasso;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends BaseActivity {
    @BindView(R.id.layout_download_parent)
    RelativeLayout layoutParent;
    @BindView(R.id.progressbar_download)
    ProgressBar progressBar;
    @BindView(R.id.image_selected_first_song)
    ImageView ivFirstSong;
    @BindView(R.id.image_selected_second_song)
    ImageView ivSecondSong;
    @BindView(R.id.image_selected_third_song)
    ImageView ivThirdSong;
    @BindView(R.id.image_selected_fourth_song)
    ImageView ivFourthSong;
    @BindView(R.id.view_flipper)
    ViewFlipper mViewFlipper;
    @BindView(R.id.layout_download_page_indicators)
    LinearLayout llPageIndicators;
    @BindView(R.id.image_download_next)
    ImageView ivNext;
    @BindView(R.id.image_download_previous)
    ImageView ivPrevious;
    @BindView(R.id.image_next_touch_delegate)
    View ivNextTouchDelegate;
    @BindView(R.id.image_previous_touch_delegate)
    View ivPreviousTouchDelegate;
    /**
     * Set by the arrow taps so that the next layout callback of the flipper restores the normal 10
     * s interval after a tap's 20 s interval.
     */
    private boolean flippingManually = false;
    /**
     * Holds the slow or finishing fill animation so that a download can cancel the slow one once
     * real byte counts arrive.
     */
    private ObjectAnimator progressAnimator;
    /**
     * Sum of every file's share of the 0..1000 range; written on download threads and read on the
     * main thread by refreshProgress.
     */
    private double totalProgress = 0;
    /**
     * Concurrent map from file path to that file's current share, because each download reports
     * from its own IO thread.
     */
    private ConcurrentHashMap<String, Double> songProgressMap = new ConcurrentHashMap<>();
    private DisposableCompletableObserver songObserver;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Public and static, so it outlives this activity; it is only assigned when the Gson-to-JSON
     * conversion succeeds.
     */
    public static JSONObject mashupsJson;
    /**
     * Filled once in queueDownloads before the merge; its size also fixes each file's share of the
     * progress range.
     */
    private List<Completable> pendingDownloads = new ArrayList<>();
    /**
     * Created on the main thread, so its delayed callbacks, such as opening the mashups screen,
     * run there.
     */
    private final Handler handler = new Handler();

    public static Intent createIntent(Context context) {
        return new Intent(context, DownloadActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        getActivityComponent().injectDownloadActivity(this);
        ButterKnife.bind(this);

        setupScreen();
    }

    private void setupScreen() {
        loadThumbnails();
        setupFlipper();
        // Starts the API call immediately; the response is delivered later on the main thread and
        // then starts the downloads.
        requestMashups();
        setupTouchDelegates();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen any other way also stops the pending API call and downloads, and the
        // pending opening of the mashups screen.
        disposables.dispose();
        // A null token matches every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.image_download_back)
    public void onBackClicked() {
        // Disposing before leaving stops the API call or merged downloads in flight, so they
        // cannot later open the mashups screen.
        disposables.dispose();
        openSongSelect();
    }

    @OnClick(R.id.image_previous_touch_delegate)
    public void onPreviousClicked() {
        // Restarts auto-flipping with a 20 s delay so the chosen page stays up longer; the flag
        // lets the layout callback switch later flips back to 10 s.
        flippingManually = true;
        mViewFlipper.stopFlipping();
        mViewFlipper.setFlipInterval(20000);
        mViewFlipper.showPrevious();
        mViewFlipper.startFlipping();
    }

    @OnClick(R.id.image_next_touch_delegate)
    public void onNextClicked() {
        flippingManually = true;
        mViewFlipper.stopFlipping();
        mViewFlipper.setFlipInterval(20000);
        mViewFlipper.showNext();
        mViewFlipper.startFlipping();
    }

    /**
     * Needs at least four songs, filling covers from indexes 0 to 3 in order; an absent bundle or
     * an empty list leaves the images untouched.
     */
    private void loadThumbnails() {
        Bundle args = getIntent().getBundleExtra("BUNDLE_SONG_LIST");
        if (args != null) {
            ArrayList<SongItem> songs = args.getParcelableArrayList("KEY_SONG_LIST");
            if (songs != null && !songs.isEmpty()) {
                Picasso.get().load(songs.get(0).getAlbumCover()).into(ivFirstSong);
                Picasso.get().load(songs.get(1).getAlbumCover()).into(ivSecondSong);
                Picasso.get().load(songs.get(2).getAlbumCover()).into(ivThirdSong);
                Picasso.get().load(songs.get(3).getAlbumCover()).into(ivFourthSong);
            }
        }

    }

    private void setupFlipper() {
        // Sets the delay between automatic page flips to 10 s.
        mViewFlipper.setFlipInterval(10000);
        mViewFlipper.addOnLayoutChangeListener(this::onFlipperLayoutChange);
    }

    /**
     * Marks every ImageView indicator disabled and then enables the one at the displayed child's
     * index, so indicator children must line up with flipper pages from index 0.
     */
    private void onFlipperLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
        for (int i = 0; i < llPageIndicators.getChildCount(); i++)
            if (llPageIndicators.getChildAt(i) instanceof ImageView) {
                ((ImageView) llPageIndicators.getChildAt(i)).setImageResource(R.drawable.ic_page_indicator_disabled);
            }

        int displayedIndex = mViewFlipper.getDisplayedChild();
        ((ImageView) llPageIndicators.getChildAt(displayedIndex))
                .setImageResource(R.drawable.ic_page_indicator_enabled);

        // The flip already scheduled with 20 s keeps that delay, and later flips use 10 s again.
        if (flippingManually) {
            flippingManually = false;
            mViewFlipper.setFlipInterval(10000);
        }
    }

    /**
     * Maps the first selected song to the main id and songs 1 to 3 to the others, adding the
     * device's unique id; it returns null when the bundle or list is absent or empty.
     */
    private MashupsRequest buildMashupsRequest() {
        Bundle args = getIntent().getBundleExtra("BUNDLE_SONG_LIST");

        if (args != null) {
            ArrayList<SongItem> selectedSongs =
                    args.getParcelableArrayList("KEY_SONG_LIST");

            if (selectedSongs != null && !selectedSongs.isEmpty()) {
                MashupsRequest mashupsRequest = new MashupsRequest();

                MashupsRequest.SongIds songIds = new MashupsRequest.SongIds();
                songIds.setMainSongMid(selectedSongs.get(0).getId());

                List<Integer> others = new ArrayList<>();
                others.add(selectedSongs.get(1).getId());
                others.add(selectedSongs.get(2).getId());
                others.add(selectedSongs.get(3).getId());
                songIds.setOtherSongMids(others);

                mashupsRequest.setMashup(songIds);
                mashupsRequest.setDeviceId(UniqueIdManager.getUniqueId(this));

                Logger.logDebug("Mashups Request: " + mashupsRequest.toString());
                return mashupsRequest;
            }
        }

        return null;
    }

    /**
     * Runs the call on an IO thread and delivers the result on the main thread; its Disposable
     * joins disposables so leaving the screen cancels it.
     */
    private void requestMashups() {
        getDataManager().getMashups(buildMashupsRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MashupsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(MashupsResponse mashupsResponse) {
                        Logger.logDebug("Mashups Response: " + mashupsResponse.toString());

                        try {
                            // Round-trips the response through Gson to get an org.json object; a
                            // failure is only logged, and downloads still proceed.
                            mashupsJson = new JSONObject(new Gson().toJson(mashupsResponse));
                        } catch (JSONException e) {
                            Logger.logInfoWithError(e, "Error while parsing mashups response!!!");
                        }

                        queueDownloads(mashupsResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a message is shown; nothing is queued and the screen
                        // stays open.
                        showMessage(e.getMessage());
                        Logger.logInfoWithError(e, "Error occurred during mashups API call");
                    }
                });
    }

    /**
     * A path is queued when no file exists for it, or when one exists but cannot be found or has
     * zero length.
     */
    private void queueDownloads(MashupsResponse mashupsResponse) {
        List<String> songPaths = collectSongPaths(mashupsResponse);
        for (String songPath : songPaths) {
            if (!MashupFiles.hasFile(this, songPath)) {
                pendingDownloads.add(createDownloadTask(songPath));
            } else {
                File existingFile = MashupFiles.findFile(this, songPath);
                if (existingFile == null || existingFile.length() <= 0)
                    pendingDownloads.add(createDownloadTask(songPath));
            }
        }

        Logger.logDebug("^^^^^^^^^^^^^^^^Remaining Songs list size: " + pendingDownloads.size());

        // onStart runs once at subscription, before any download reports, and chooses between a
        // quick fill to 1000 when nothing is pending and the slow creeping fill otherwise.
        songObserver = new DisposableCompletableObserver() {
            @Override
            protected void onStart() {
                if (pendingDownloads.size() == 0)
                    finishProgressAnimation();
                else
                    startSlowProgress();
            }

            @Override
            public void onComplete() {
                Logger.logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> All Completed");

                // The 500 ms delay matches the final progress animations; onDestroy removes this
                // callback if the screen closes first.
                handler.postDelayed(this::openMashups, 500);
            }

            private void openMashups() {
                openMashupsScreen();
            }

            private void showError(Throwable e) {
                showMessage(e.getMessage());
            }

            @Override
            public void onError(Throwable e) {
                // An error from any one download ends the whole merge and disposes the other
                // downloads; only the message is shown.
                runOnUiThread(() -> showError(e));
                Logger.logInfoWithError(e, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> All Failed");
            }
        };

        // Added before subscribing, so disposing on back or destroy also cancels the merged
        // downloads.
        disposables.add(songObserver);

        // merge subscribes to every task at once, so files download concurrently, and it completes
        // only after all of them complete; with an empty list it completes at once.
        Completable.merge(pendingDownloads)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songObserver);
    }

    /**
     * Nothing is fetched until merge subscribes; each task then runs downloadSong on an IO thread,
     * and exceptions thrown by it reach the emitter as errors.
     */
    private Completable createDownloadTask(String songPath) {
        return Completable.create((CompletableEmitter emitter) -> downloadSong(songPath, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void downloadSong(String songPath, CompletableEmitter emitter) throws Exception {
        // Share of the 0..1000 progress range for each file
        final double progressStep = 1000.0 / pendingDownloads.size();
        // A null file fails this task and therefore the whole merge.
        final File songFile = MashupFiles.createFile(this, songPath);

        if (songFile == null) {
            emitter.onError(new Throwable("Cannot save song: " + songPath + " on a null path"));
            return;
        }

        // Try-with-resources closes both the response and the file sink when the block ends, even
        // on failure.
        try (Response response = getDataManager().downloadFile(songPath);
             BufferedSink out = Okio.buffer(Okio.sink(songFile))) {
            ResponseBody body = response.body();
            final long contentLength = body.contentLength();

            final BufferedSource in = body.source();
            final Buffer sinkBuffer = out.buffer();

            long totalBytesRead = 0;

            long lastNotified = System.currentTimeMillis();

            Logger.logDebug("Just before we start reading");

            final int maxBytesRead = 8192;

            // Once real bytes are flowing, the slow fill is stopped on the UI thread so that it
            // does not compete with the byte-based animation.
            if (progressAnimator != null && progressAnimator.isRunning())
                runOnUiThread(this::cancelProgressAnimation);

            // Each read appends up to 8192 bytes to the sink's buffer until read returns -1;
            // emitting complete segments writes them to the file as they fill, so the whole file
            // is never held in memory.
            for (long bytesRead; (bytesRead = in.read(sinkBuffer, maxBytesRead)) != -1; ) {
                totalBytesRead += bytesRead;
                out.emitCompleteSegments();

                // Update the progress at most every 100 ms, and once the file is complete
                if ((System.currentTimeMillis() - lastNotified) < 100 &&
                        totalBytesRead < contentLength)
                    continue;

                // Example: with 20 pending files the step is 50, so having read 3 MB of 6 MB
                // stores 25 for this path; the sum over all paths becomes the bar value out of
                // 1000.
                songProgressMap.put(songPath, ((double) totalBytesRead / contentLength) * progressStep);

                double sum = 0;
                for (String key : songProgressMap.keySet()) {
                    sum += songProgressMap.get(key);
                }
                totalProgress = sum;
                runOnUiThread(this::refreshProgress);

                Logger.logDebug("Song: " + songPath +
                        " - totalBytesRead:contentLength -> " +
                        totalBytesRead + ":" + contentLength + " totalProgress: " + totalProgress);

                lastNotified = System.currentTimeMillis();
            }
            // Flushing before onComplete ensures that the whole file is on disk before completion
            // is signalled.
            out.flush();
            out.close();
            in.close();
            emitter.onComplete();
        } catch (SSLException e) {
            Logger.logInfoWithError(e, "Internet connection lost while downloading song: " + songPath);
            MashupFiles.deleteFile(songFile);
            if (!emitter.isDisposed())
                emitter.onError(e);
        } catch (IOException e) {
            Logger.logInfoWithError(e, "Error while downloading the song: " + songPath);
            MashupFiles.deleteFile(songFile);
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void cancelProgressAnimation() {
        progressAnimator.cancel();
    }

    /**
     * Truncates the summed double to an int for the animation target.
     */
    private void refreshProgress() {
        animateProgressTo((int) totalProgress);
    }

    /**
     * Collects four stem paths per song: the main song's in drums, melody, bass, vocal order, then
     * each other song's in vocal, melody, bass, drums order, so three other songs give 16 paths.
     */
    private List<String> collectSongPaths(MashupsResponse mashupsResponse) {
        List<String> songPaths = new ArrayList<>();
        MashupsResponse.SongFiles mainSongFiles = mashupsResponse.getMainSong().getFiles();
        songPaths.add(mainSongFiles.getDrums().getFile());
        songPaths.add(mainSongFiles.getMelody().getFile());
        songPaths.add(mainSongFiles.getBass().getFile());
        songPaths.add(mainSongFiles.getVocal().getFile());

        List<MashupsResponse.SongInfo> otherSongs = mashupsResponse.getOtherSongsList();
        for (MashupsResponse.SongInfo song : otherSongs) {
            MashupsResponse.SongFiles otherSongFiles = song.getFiles();
            songPaths.add(otherSongFiles.getVocal().getFile());
            songPaths.add(otherSongFiles.getMelody().getFile());
            songPaths.add(otherSongFiles.getBass().getFile());
            songPaths.add(otherSongFiles.getDrums().getFile());
        }
        return songPaths;
    }

    private void openMashupsScreen() {
        // finish removes this screen, so going back does not return to it.
        startActivity(MashupsActivity.newIntent(this));
        finish();
    }

    private void openSongSelect() {
        startActivity(SelectSongActivity.createIntent(this));
        finish();
    }

    /**
     * Each call starts a new 500 ms animation from the bar's current value; it is not stored in
     * progressAnimator, so downloads never cancel it.
     */
    private void animateProgressTo(int progress) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Creeps toward 1000 over 60 s with deceleration; the listener added after start cancels it
     * once the value reaches 62.
     */
    private void startSlowProgress() {
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000);
        progressAnimator.setDuration(60000);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        progressAnimator.addUpdateListener(this::onSlowProgressUpdate);
    }

    private void onSlowProgressUpdate(ValueAnimator animation) {
        int progress = (int) animation.getAnimatedValue();
        if (progress >= 62)
            progressAnimator.cancel();
    }

    /**
     * Fills the bar within 500 ms, matching the 500 ms delay before the mashups screen opens when
     * nothing needs downloading.
     */
    private void finishProgressAnimation() {
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000);
        progressAnimator.setDuration(500);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * The global layout listener runs after every layout pass, so the larger tap areas are
     * re-aligned with the arrow images whenever positions change.
     */
    private void setupTouchDelegates() {
        layoutParent.getViewTreeObserver().addOnGlobalLayoutListener(
                this::updateTouchDelegates
        );
    }

    private void updateTouchDelegates() {
        ViewUtils.alignToView(ivNextTouchDelegate, ivNext, layoutParent);
        ViewUtils.alignToView(ivPreviousTouchDelegate, ivPrevious, layoutParent);
    }
}
