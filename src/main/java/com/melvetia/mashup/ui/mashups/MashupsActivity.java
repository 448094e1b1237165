/*
 * Runs the mashup mixing game: native audio players play the main song on deck 1 while cue points
 * from three other songs open timed mix windows on decks 2 to 4, which the user drags onto one of
 * four track pads and taps as each pad fill ends. Loading runs from startLoadingDelayed through
 * loadGameData, onGameDataLoaded, setupCuePointsFromJson and startPlayers to setupCuePoints, which
 * polls spawnMixWindow every 500 ms. A drop calls prepareCuePoint, whose timers drive
 * startDropAnimation, startPadFill and then onPadTapped scoring. All timers sit in disposables, so
 * pauseGame cancels them together and a resume reloads from pausedPosition.
 */
package com.melvetia.mashup.ui.mashups;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.analytics.sdk.EventTracker;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.instabug.bug.BugReporting;
import com.melvetia.mashup.AppController;
import com.melvetia.mashup.R;
import com.melvetia.mashup.data.MashupFiles;
import com.melvetia.mashup.helpers.AnalyticsHelper;
import com.melvetia.mashup.helpers.AppUtils;
import com.melvetia.mashup.helpers.CuePointTracker;
import com.melvetia.mashup.helpers.EllipsizeHelper;
import com.melvetia.mashup.helpers.InstabugHelper;
import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.helpers.ScreenUtils;
import com.melvetia.mashup.helpers.ViewUtils;
import com.melvetia.mashup.ui.ResultActivity;
import com.melvetia.mashup.ui.base.BaseActivity;
import com.melvetia.mashup.ui.download.DownloadActivity;
import com.melvetia.mashup.ui.mashups.scoring.MixingScorer;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;
import com.melvetia.mashup.ui.view.DashedCurveView;
import com.melvetia.mashup.ui.view.HandTutorialView;
import com.melvetia.mashup.ui.view.ViewShadowBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MashupsActivity extends BaseActivity {


    /**
     * Builds the launch intent without extras; the game reads its mashup from the static
     * DownloadActivity.mashupsJson in loadGameData, so that field must be filled before this
     * screen loads.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MashupsActivity.class);
    }

    /**
     * Root layout: it receives every drag event through onDrag, its global layout pass supplies
     * the pad centers, and the dashed curves and hand hints are added to it as children.
     */
    CoordinatorLayout mainLayout;
    /**
     * True from pauseGame until the next loadGameData; resumeGame does nothing while it is false,
     * and startPadFill skips its switch while it is true.
     */
    private boolean gamePaused = false;
    /**
     * The sheet's state is the pause switch: the callback below pauses when it expands and resumes
     * with a countdown when it collapses, so the buttons change the state rather than calling
     * pauseGame or resumeGame directly.
     */
    private BottomSheetBehavior pauseSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logDebug("onCreate()");
        setContentView(R.layout.activity_mashups);
        // Injection and binding run after setContentView so the layout exists; the views used
        // below are still looked up by hand with findViewById.
        getActivityComponent().injectMashupsActivity(this);
        ButterKnife.bind(this);
        appController = (AppController) getApplication();
        try {
            EventTracker.init(this, EventTracker.Mode.E_DUM_NORMAL);
            // Binds the pads and their Lottie views; a failure here or in any later step of this
            // block lands in the catch and finishes the screen.
            bindViews();

            // Resolved once; the curve views take these colors, and updateDeckIndicator compares
            // its argument against primaryColor to decide whether to hide an indicator.
            blueColor = ContextCompat.getColor(this, R.color.colorBlue);
            yellowColor = ContextCompat.getColor(this, R.color.colorYellow);
            pinkColor = ContextCompat.getColor(this, R.color.colorPink);
            greenColor = ContextCompat.getColor(this, R.color.colorGreen);
            primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);

            userPointsText = findViewById(R.id.user_points);

            mainLayout = findViewById(R.id.main_layout);
            gamePadsLayout = findViewById(R.id.game_pads_layout);
            resumeCountingLayout = findViewById(R.id.resume_game_counting_layout);
            resumeCountingText = resumeCountingLayout.findViewById(R.id.resume_game_counting_text);
            resumeCountingLayout.setOnClickListener(MashupsActivity::onResumeCountingClicked);
            setupPadCards();

            // Full screen width in pixels; updateProgressBar scales it by elapsed time over total
            // duration.
            progressBarWidth = ScreenUtils.getScreenWidth(this);
            // Besides binding the deck views this loads the native library and creates the audio
            // engine, so it must run before any native method is called.
            bindDeckViews();

            View bottomSheet = findViewById(R.id.pause_bottom_sheet);
            pauseSheetBehavior = BottomSheetBehavior.from(bottomSheet);

            mainTrackDurationText = findViewById(R.id.main_track_duration);
            progressView = findViewById(R.id.progress_view);
            mainTrackPositionText = findViewById(R.id.main_track_current_position);

            // Collapsed resumes with a countdown and expanded pauses; a drag is forced back to
            // expanded, so the user cannot swipe the sheet shut and only the resume, restart and
            // new game buttons close it.
            pauseSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        AnalyticsHelper.trackScreen("Mix Play");
                        System.out.println("State changed STATE_COLLAPSED");
                        resumeGame(true);
                    } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        AnalyticsHelper.trackScreen("Mix Pause");
                        System.out.println("State changed STATE_EXPANDED");
                        pauseGame();
                        // Set even when pauseGame returned early because the game was still
                        // loading, so the next collapse still reaches resumeGame and reloads.
                        gamePaused = true;
                    } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        System.out.println("State changed STATE_DRAGGING");
                        pauseSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
            bottomSheet.findViewById(R.id.resume_game).setOnClickListener(this::onResumeGame);
            bottomSheet.findViewById(R.id.restart_game).setOnClickListener(this::onRestartGame);
            bottomSheet.findViewById(R.id.new_game).setOnClickListener(this::onNewGame);

            findViewById(R.id.pause_button).setOnClickListener(this::onPauseButton);
            loadingView = findViewById(R.id.loading_view);
            loadingPercentageText = loadingView.findViewById(R.id.loading_percentage);

            // The first load is posted 100 ms later on the main looper, so setupTapFeedbackLayout
            // and setupGame below have run and onCreate has returned before loadGameData starts.
            new Handler().postDelayed(this::startLoadingDelayed, 100L);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any setup exception finishes the screen through the override below, which calls
            // finish directly.
            finishAfterTransition();
        }
        setupTapFeedbackLayout();
        setupGame();
    }

    /**
     * Only collapses the sheet; the callback then calls resumeGame(true), which shows the
     * countdown and reloads.
     */
    private void onResumeGame(View view) {
        pauseSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        try {
            Map<String, String> map = new HashMap<>();
            map.put("mashup_id", mashupId);
            map.put("action", "resume_game");

            EventTracker.onEvent(this, "after_pause", map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * resetGame reloads at once without a countdown and clears gamePaused, so the collapse that
     * follows reaches resumeGame(true) and returns early, and only one reload happens.
     */
    private void onRestartGame(View view) {
        userPointsText.setText(getString(R.string.points, 0));
        resetGame();
        pauseSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        try {
            Map<String, String> map = new HashMap<>();
            map.put("mashup_id", mashupId);
            map.put("action", "restart_game");

            EventTracker.onEvent(this, "after_pause", map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves for song selection and finishes; onStop pauses a running game and onDestroy releases
     * the native engine.
     */
    private void onNewGame(View view) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("mashup_id", mashupId);
            map.put("action", "new_game");

            EventTracker.onEvent(this, "after_pause", map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        openSongSelect();

    }

    private void onPauseButton(View view) {
        try {
            // Expanding triggers pauseGame through the sheet callback; startPlayers also fires
            // this same click when a load finishes while the screen is in the background.
            pauseSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Loading view with percentage text, shown by loadGameData and hidden by startPlayers.
     */
    private View loadingView;
    /**
     * Hidden while loading and shown again by startPlayers.
     */
    private View gamePadsLayout;
    /**
     * Progress strip whose width updateProgressBar sets each second.
     */
    private View progressView;
    /**
     * Countdown overlay shown by resumeGame and hidden when the countdown ends, fails or is
     * disposed.
     */
    private View resumeCountingLayout;
    private TextView resumeCountingText;

    /**
     * Catches loadGameData failures because a Handler callback has nowhere to pass a checked
     * exception.
     */
    private void startLoadingDelayed() {
        try {
            loadGameData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Consumes clicks on the countdown overlay so they do not reach the views below it
    private static void onResumeCountingClicked(View view) {
    }


    /**
     * Builds the static game setup once per screen. On first launch the tutorial flag is set, and
     * while that flag holds mixingAllowed starts true, which lets activateWindowTracks and
     * refreshTrackLights show the dashed guide curves and hand hints. setupDragTargets and
     * setupPadLayout both wait for the first layout pass, since pad positions are unknown before
     * it.
     */
    private void setupGame() {
        userPointsText.setText(getString(R.string.points, 0));
        styleDeckTitles();
        setupExplosionColors();
        setupDragTargets();
        if (getDataManager().isFirstTimeLaunch()) {
            getDataManager().setShouldShowTutorial(true);
            getDataManager().setFirstTimeLaunch(false);
        }

        if (getDataManager().shouldShowTutorial()) {
            mixingAllowed = true;
        }

        setupPadLayout();
        // When a bug report is invoked, onBugReport attaches the current mix state and pauses
        // play.
        BugReporting.setOnInvokeCallback(this::onBugReport);
    }


    private void onBugReport() {
        Logger.logWarning(playingCuePoints.toString());
        Logger.logWarning(preparedCuePoints.toString());
        // Reads both cue point maps, the mashup JSON and the elapsed time before pauseGame below
        // clears the maps.
        InstabugHelper.setMixAttributes(preparedCuePoints, playingCuePoints, mashupData, elapsedMillis());
        if (!gamePaused) {
            pauseGame();
            gamePaused = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logDebug("onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("onResume()");
        // Cleared here so a load that finishes while the screen is visible starts the players
        // instead of pausing.
        backgrounded = false;

        String screenName = this.getClass().getName();
        EventTracker.onPageStart(screenName);
        Logger.logInfo("Setting screen name: " + screenName);

        if (pauseSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            AnalyticsHelper.trackScreen("Mix Pause");
        }

        // Resumes with a countdown only when a game is running, the pause sheet is closed and the
        // game was paused, for example by onStop; with the sheet open the user must press resume.
        if (gameActive && pauseSheetBehavior != null && pauseSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED && gamePaused) {
            resumeGame(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logDebug("onPause()");
        EventTracker.onPageEnd(this.getClass().getName());
        // Read by startPlayers: if loading completes while the screen is not in the foreground,
        // the players are stopped and the pause sheet opened instead of starting play.
        backgrounded = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug("onStop()");
        // pauseGame sets gamePaused itself, so onResume can resume later; an inactive game, during
        // loading or after endGame, is not paused.
        if (gameActive && !gamePaused)
            pauseGame();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.logDebug("onRestart()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("onDestroy()");
        // Releases the native audio engine created in bindDeckViews.
        destroyEngine();
    }

    /**
     * Stops play and drops all round state. While loading (gameActive false) only the log runs.
     * The countdown is disposed before the gamePaused check, so pausing during the resume
     * countdown cancels it and its doOnDispose hides the overlay. A first pause then saves the
     * position, stops every player and animation and cancels every scheduled timer; the cue point
     * maps are emptied so the reload rebuilds them from pausedPosition.
     */
    private void pauseGame() {
        Logger.logDebug("pauseGame()");
        if (!gameActive) return;
        try {
            Map<String, String> map = new HashMap<>();
            map.put("mashup_id", mashupId);
            EventTracker.onEventValue(this, "game_paused", map, (int) elapsedMillis());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (countdownDisposable != null)
            countdownDisposable.dispose();
        if (gamePaused) return;
        // Wall-clock position since gameStartTime; loadGameData keeps playedCuePoints when it is
        // set, and the reload prepares the main players at this position.
        pausedPosition = elapsedMillis();
        stopAllPlayers();
        cancelAllAnimations();
        disposables.dispose();
        // A disposed CompositeDisposable immediately disposes anything added later, so a fresh one
        // is needed before the resumed game schedules timers.
        disposables = new CompositeDisposable();
        gamePaused = true;
        playingCuePoints.clear();
        preparedCuePoints.clear();
        unsortedCuePointsByTrack.clear();
    }

    /**
     * Does nothing unless paused. With showCounting, intervalRange emits ticks 0 to 3 at 0, 1, 2
     * and 3 seconds, shown as 3, 2, 1 and 0, then completes and reloads through loadGameData;
     * without it the overlay is hidden again and the reload runs at once.
     */
    private void resumeGame(boolean showCounting) {
        Logger.logDebug("resumeGame()");
        Logger.logDebug("gameIsPaused: " + gamePaused);

        if (!gamePaused) {
            return;
        }

        try {
            resumeCountingLayout.setVisibility(View.VISIBLE);
            resumeCountingText.setText("");

            if (showCounting) {
                // doOnDispose hides the overlay when pauseGame disposes the countdown before it
                // completes.
                Observable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnDispose(this::hideResumeCounting).subscribe(new Observer<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        String number = Long.toString(3L - tick);
                        resumeCountingText.setText(number);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so pauseGame can cancel the countdown; it is set back to null when
                        // the countdown ends or fails.
                        countdownDisposable = disposable;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        countdownDisposable = null;
                        resumeCountingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        countdownDisposable = null;
                        resumeCountingLayout.setVisibility(View.GONE);
                        try {
                            loadGameData();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                countdownDisposable = null;
                resumeCountingLayout.setVisibility(View.GONE);
                try {
                    loadGameData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Declared with throws Exception so it fits RxJava's Action for doOnDispose.
     */
    private void hideResumeCounting() throws Exception {
        resumeCountingLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the round over from zero. Nulling mixingScorer makes onGameDataLoaded create a fresh
     * scorer and clear the hit and miss id lists; clearing pausedPosition makes the reload start
     * at position 0 and clear playedCuePoints; mashupData is reassigned by the reload.
     * resumeGame(false) reloads only when gamePaused is true, which pauseGame sets for a running
     * game.
     */
    private void resetGame() {
        try {
            mixingScorer = null;
            userPointsText.setText(getString(R.string.points, 0));
            score = 0;
            pauseGame();
            pausedPosition = null;
            mashupData = null;
            resumeGame(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from updateProgressBar once elapsed time reaches the song duration. gameActive goes
     * false first so later lifecycle pauses skip their work. The share JSON and session summary
     * read mashupData, the hit lists and the scorer, so they run before the scorer is dropped, and
     * the result screen receives the final score.
     */
    private void endGame() throws Exception {
        gameActive = false;
        buildShareJson();

        score = mixingScorer.totalScore();
        // A total of at least 6000 turns the tutorial hints off for later games; lower totals
        // leave the flag as it was.
        if (score >= 6000) {
            getDataManager().setShouldShowTutorial(false);
        }

        clearGameState();

        System.out.println("all mixing opportunities at for the game " + mixingOpportunityTimes);
        sendSessionSummary();
        mixingOpportunityTimes.clear();

        mixingScorer = null;
        openResultScreen();
    }

    /**
     * Sends one analytics record for the finished game. Each dropped cue point's id is added to
     * the missed list and moved to the hit list on a scoring tap, so the hit ratio is hits over
     * drops. For example 3 hits and 1 untapped drop give 0.75, sent as event value 75; no drops
     * give 0.0.
     */
    private void sendSessionSummary() throws Exception {
        int totalCuePointsCount = hitCuePointIds.size() + missedCuePointIds.size();

        // Truncated integer mean, for example offsets 120, 80 and 45 give 245 / 3 = 81; an empty
        // list gives 0 instead of dividing by zero. Elements are cast to Long, so any other type
        // throws ClassCastException.
        Function<List, Integer> averageProximity = list -> {
            int current = 0;
            for (Long a : (List<Long>) list) {
                current += a.intValue();
            }

            return list.size() == 0 ? 0 : current / list.size();
        };

        JSONArray cuePointsHit = new JSONArray(hitCuePointIds);
        JSONArray cuePointsMissed = new JSONArray(missedCuePointIds);
        JSONObject jo = new JSONObject()
                .put("game_session_id", mashupData.getString("game_session_id"))
                .put("cue_points_hit", cuePointsHit)
                .put("cue_points_missed", cuePointsMissed)
                .put("average_proximity", averageProximity.apply(mixingScorer.getOffsets()))
                .put("total_score", score)
                .put("hit_ratio", totalCuePointsCount == 0 ? 0.0 : ((double) hitCuePointIds.size() / (double) totalCuePointsCount));


        Map<String, String> map = new HashMap<>();
        map.put("summary", jo.toString());
        System.out.println("Session summary map is " + map);

        AnalyticsHelper.trackSessionSummary(mashupData.getString("game_session_id"), score);
        EventTracker.onEventValue(this, "session_summary", map, (int) (jo.getDouble("hit_ratio") * 100.0));
    }

    /**
     * Teardown at the end of a round: like pauseGame it stops players, animations and timers, but
     * it sets gamePaused false and leaves preparedCuePoints and playedCuePoints as they are.
     */
    private void clearGameState() {
        pausedPosition = null;
        stopAllPlayers();
        cancelAllAnimations();
        disposables.dispose();
        disposables = new CompositeDisposable();
        playingCuePoints.clear();
        unsortedCuePointsByTrack.clear();
        gamePaused = false;
    }

    /**
     * Played cue points with the main song and mashup id, built at game end; null when nothing was
     * played.
     */
    private JSONObject shareJson;


    /**
     * playedCuePoints is filled by startPadFill once per cue point that reached its switch time,
     * so an empty list leaves shareJson null; a JSON error is printed and also leaves it null.
     */
    private void buildShareJson() {
        try {
            shareJson = null;
            if (playedCuePoints.size() > 0) {
                JSONArray playedCuepoints = new JSONArray();
                for (CuePoint cuePoint : playedCuePoints) {
                    playedCuepoints.put(cuePoint.toJson());
                }
                shareJson = new JSONObject()
                        .put("main_song", mashupData.getJSONObject("main_song"))
                        .put("mashup_id", mashupData.get("mashup_id"))
                        .put("cue_points", playedCuepoints);


                System.out.println("Share game json " + shareJson.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openSongSelect() {
        startActivity(SelectSongActivity.createIntent(this));
        finish();
    }

    /**
     * The score travels as the EXTRA_SCORE extra; finishing here removes the game from the back
     * stack.
     */
    private void openResultScreen() {
        Intent intent = ResultActivity.createIntent(this);
        intent.putExtra("EXTRA_SCORE", score);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, android.R.anim.fade_out);
        finish();
    }


    /**
     * Half the vocals pad width in pixels, set by both layout listeners; it is the direct hit
     * radius in onDrag and the unit for shifting curve ends off pad centers.
     */
    int padRadius;

    /**
     * Created on the first load only; its presence tells setupCuePointsFromJson that the native
     * players already exist and only need re-preparing.
     */
    private PlayerLoader playerLoader;

    /**
     * Null means a fresh start at position 0; otherwise the wall-clock milliseconds saved by the
     * last pause.
     */
    private Long pausedPosition;

    /**
     * Builds the guide graphics once the layout has sizes: twelve dashed curves, one from each
     * track circle of decks 2 to 4 to the matching pad, and twelve hand hint views along the same
     * paths, all invisible until showTrack. Each curve ends at the pad center moved by part of
     * padRadius toward the side it arrives from, and its two control points are placed per deck
     * and track to bend around the other pads. Coordinates are pixels within mainLayout.
     */
    private void setupPadLayout() {
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vocalsPadPosition = ViewUtils.getCenterInGroup(vocalsPad, mainLayout);
                drumsPadPosition = ViewUtils.getCenterInGroup(drumsPad, mainLayout);
                melodyPadPosition = ViewUtils.getCenterInGroup(melodyPad, mainLayout);
                bassPadPosition = ViewUtils.getCenterInGroup(bassPad, mainLayout);

                padRadius = vocalsPad.getWidth() / 2;

                //Deck 2 Drawings
                float[] deck2VocalsCenter = ViewUtils.getCenterInGroup(deck2VocalsOuter, mainLayout);
                float[] deck2VocalsEnd = ViewUtils.getCenterInGroup(vocalsPad, mainLayout);
                // Integer division: a 300 px pad gives padRadius 150, so the end point sits 75 px
                // above the vocals pad center.
                deck2VocalsEnd[1] -= padRadius / 2;

                float[] deck2VocalsControl1 = new float[]{vocalsPadPosition[0], deck2VocalsCenter[1]};
                float[] deck2VocalsControl2 = new float[]{vocalsPadPosition[0], deck2VocalsCenter[1]};

                deck2VocalsLine = new DashedCurveView(MashupsActivity.this, deck2VocalsCenter, deck2VocalsEnd, deck2VocalsControl2, deck2VocalsControl1, blueColor);
                deck2VocalsLine.setVisibility(View.INVISIBLE);


                float[] deck2BassCenter = ViewUtils.getCenterInGroup(deck2BassOuter, mainLayout);
                float[] deck2BassEnd = ViewUtils.getCenterInGroup(bassPad, mainLayout);
                deck2BassEnd[1] -= padRadius / 2;

                // Straight-line length from track circle to pad; the second control point sits
                // half of it above the bass pad.
                double deck2BassDistance = ViewUtils.distance(deck2BassCenter, bassPadPosition);

                float[] deck2BassControl1 = new float[]{bassPadPosition[0], deck2BassCenter[1]};
                float[] deck2BassControl2 = new float[]{bassPadPosition[0], (float) (bassPadPosition[1] - deck2BassDistance / 2)};

                deck2BassLine = new DashedCurveView(MashupsActivity.this, deck2BassCenter, deck2BassEnd, deck2BassControl2, deck2BassControl1, greenColor);
                deck2BassLine.setVisibility(View.INVISIBLE);


                float[] deck2MelodyCenter = ViewUtils.getCenterInGroup(deck2MelodyOuter, mainLayout);
                float[] deck2MelodyEnd = ViewUtils.getCenterInGroup(melodyPad, mainLayout);
                deck2MelodyEnd[1] -= padRadius / 2;

                double deck2MelodyDistance = ViewUtils.distance(deck2MelodyCenter, melodyPadPosition);

                // Both control points sit 50 px right of the track circle, at a quarter and a half
                // of the distance below it.
                float[] deck2MelodyControl1 = new float[]{deck2MelodyCenter[0] + 50f, (float) (deck2MelodyCenter[1] + deck2MelodyDistance / 4)};
                float[] deck2MelodyControl2 = new float[]{deck2MelodyCenter[0] + 50f, (float) (deck2MelodyCenter[1] + deck2MelodyDistance / 2)};

                deck2MelodyLine = new DashedCurveView(MashupsActivity.this, deck2MelodyCenter, deck2MelodyEnd, deck2MelodyControl2, deck2MelodyControl1, pinkColor);
                deck2MelodyLine.setVisibility(View.INVISIBLE);

                float[] deck2DrumsCenter = ViewUtils.getCenterInGroup(deck2DrumsOuter, mainLayout);
                float[] deck2DrumsEnd = ViewUtils.getCenterInGroup(drumsPad, mainLayout);
                deck2DrumsEnd[0] += padRadius / 2;

                // This curve reaches the drums pad by passing the melody pad: the control points
                // sit one pad radius out from the melody center, the second a further 270 px
                // right; these pixel offsets do not scale with screen density.
                float[] deck2DrumsControl1 = new float[]{melodyPadPosition[0] + padRadius, melodyPadPosition[1] - padRadius};
                float[] deck2DrumsControl2 = new float[]{melodyPadPosition[0] + padRadius + 270f, melodyPadPosition[1] + padRadius};

                deck2DrumsLine = new DashedCurveView(MashupsActivity.this, deck2DrumsCenter, deck2DrumsEnd, deck2DrumsControl2, deck2DrumsControl1, yellowColor);
                deck2DrumsLine.setVisibility(View.INVISIBLE);
                //Deck 3 Drawings
                float[] deck3VocalsCenter = ViewUtils.getCenterInGroup(deck3VocalsOuter, mainLayout);
                float[] deck3VocalsEnd = ViewUtils.getCenterInGroup(vocalsPad, mainLayout);
                // Deck 3 curves arrive from the left, so their end points move left or down
                // instead of up.
                deck3VocalsEnd[0] -= padRadius / 2;

                float[] deck3VocalsControl1 = new float[]{bassPadPosition[0] - padRadius, bassPadPosition[1] + padRadius};
                float[] deck3VocalsControl2 = new float[]{bassPadPosition[0] - padRadius - 270f, bassPadPosition[1] - padRadius};
                deck3VocalsLine = new DashedCurveView(MashupsActivity.this, deck3VocalsCenter, deck3VocalsEnd, deck3VocalsControl2, deck3VocalsControl1, blueColor);
                deck3VocalsLine.setVisibility(View.INVISIBLE);


                float[] deck3BassCenter = ViewUtils.getCenterInGroup(deck3BassOuter, mainLayout);
                float[] deck3BassEnd = ViewUtils.getCenterInGroup(bassPad, mainLayout);
                deck3BassEnd[1] += padRadius / 2;
                deck3BassEnd[0] -= padRadius / 3;

                double deck3BassDistance = ViewUtils.distance(deck3BassCenter, bassPadPosition);

                // Mirrors the deck 2 melody curve: 100 px left of the track circle and a quarter
                // and a half of the distance above it.
                float[] deck3BassControl1 = new float[]{deck3BassCenter[0] - 100f, (float) (deck3BassCenter[1] - deck3BassDistance / 4)};
                float[] deck3BassControl2 = new float[]{deck3BassCenter[0] - 100f, (float) (deck3BassCenter[1] - deck3BassDistance / 2)};

                deck3BassLine = new DashedCurveView(MashupsActivity.this, deck3BassCenter, deck3BassEnd, deck3BassControl2, deck3BassControl1, greenColor);
                deck3BassLine.setVisibility(View.INVISIBLE);


                float[] deck3MelodyCenter = ViewUtils.getCenterInGroup(deck3MelodyOuter, mainLayout);
                float[] deck3MelodyEnd = ViewUtils.getCenterInGroup(melodyPad, mainLayout);
                deck3MelodyEnd[1] += padRadius / 2;

                double deck3MelodyDistance = ViewUtils.distance(deck3MelodyCenter, melodyPadPosition);

                float[] deck3MelodyControl1 = new float[]{melodyPadPosition[0], deck3MelodyCenter[1]};
                float[] deck3MelodyControl2 = new float[]{melodyPadPosition[0], (float) (melodyPadPosition[1] + deck3MelodyDistance / 2)};

                deck3MelodyLine = new DashedCurveView(MashupsActivity.this, deck3MelodyCenter, deck3MelodyEnd, deck3MelodyControl2, deck3MelodyControl1, pinkColor);
                deck3MelodyLine.setVisibility(View.INVISIBLE);


                float[] deck3DrumsCenter = ViewUtils.getCenterInGroup(deck3DrumsOuter, mainLayout);
                float[] deck3DrumsEnd = ViewUtils.getCenterInGroup(drumsPad, mainLayout);
                deck3DrumsEnd[1] += padRadius / 2;
                deck3DrumsEnd[0] -= padRadius / 6;

                double deck3DrumsDistance = ViewUtils.distance(deck3DrumsCenter, drumsPadPosition);

                float[] deck3DrumsControl1 = new float[]{drumsPadPosition[0] - (padRadius / 6), deck3DrumsCenter[1]};
                float[] deck3DrumsControl2 = new float[]{drumsPadPosition[0] - (padRadius / 6), (float) (deck3DrumsCenter[1] - deck3DrumsDistance / 2)};

                deck3DrumsLine = new DashedCurveView(MashupsActivity.this, deck3DrumsCenter, deck3DrumsEnd, deck3DrumsControl2, deck3DrumsControl1, yellowColor);
                deck3DrumsLine.setVisibility(View.INVISIBLE);


                //Deck 4 Drawings
                float[] deck4VocalsCenter = ViewUtils.getCenterInGroup(deck4VocalsOuter, mainLayout);
                float[] deck4VocalsEnd = ViewUtils.getCenterInGroup(vocalsPad, mainLayout);
                // Deck 4 curves come from the right, so their end points move right or down.
                deck4VocalsEnd[0] += padRadius / 2;

                float[] deck4VocalsControl1 = new float[]{melodyPadPosition[0] + padRadius, melodyPadPosition[1] + padRadius};
                float[] deck4VocalsControl2 = new float[]{melodyPadPosition[0] + padRadius + 270f, melodyPadPosition[1] - padRadius};

                deck4VocalsLine = new DashedCurveView(MashupsActivity.this, deck4VocalsCenter, deck4VocalsEnd, deck4VocalsControl2, deck4VocalsControl1, blueColor);
                deck4VocalsLine.setVisibility(View.INVISIBLE);


                float[] deck4BassCenter = ViewUtils.getCenterInGroup(deck4BassOuter, mainLayout);
                float[] deck4BassEnd = ViewUtils.getCenterInGroup(bassPad, mainLayout);
                deck4BassEnd[1] += padRadius / 2;

                double deck4BassDistance = ViewUtils.distance(deck4BassCenter, bassPadPosition);

                float[] deck4BassControl1 = new float[]{bassPadPosition[0], deck4BassCenter[1]};
                float[] deck4BassControl2 = new float[]{bassPadPosition[0], (float) (bassPadPosition[1] + deck4BassDistance / 2)};
                deck4BassLine = new DashedCurveView(MashupsActivity.this, deck4BassCenter, deck4BassEnd, deck4BassControl2, deck4BassControl1, greenColor);
                deck4BassLine.setVisibility(View.INVISIBLE);


                float[] deck4MelodyCenter = ViewUtils.getCenterInGroup(deck4MelodyOuter, mainLayout);
                float[] deck4MelodyEnd = ViewUtils.getCenterInGroup(melodyPad, mainLayout);
                deck4MelodyEnd[1] += padRadius / 2;
                deck4MelodyEnd[0] += padRadius / 3;
                double deck4MelodyDistance = ViewUtils.distance(deck4MelodyCenter, melodyPadPosition);

                float[] deck4MelodyControl1 = new float[]{deck4MelodyCenter[0] + 100f, (float) (deck4MelodyCenter[1] - deck4MelodyDistance / 4)};
                float[] deck4MelodyControl2 = new float[]{deck4MelodyCenter[0] + 100f, (float) (deck4MelodyCenter[1] - deck4MelodyDistance / 2)};

                deck4MelodyLine = new DashedCurveView(MashupsActivity.this, deck4MelodyCenter, deck4MelodyEnd, deck4MelodyControl2, deck4MelodyControl1, pinkColor);
                deck4MelodyLine.setVisibility(View.INVISIBLE);


                float[] deck4DrumsCenter = ViewUtils.getCenterInGroup(deck4DrumsOuter, mainLayout);
                float[] deck4DrumsEnd = ViewUtils.getCenterInGroup(drumsPad, mainLayout);
                deck4DrumsEnd[1] += padRadius / 2;
                deck4DrumsEnd[0] += padRadius / 6;

                double deck4DrumsDistance = ViewUtils.distance(deck4DrumsCenter, drumsPadPosition);

                float[] deck4DrumsControl1 = new float[]{drumsPadPosition[0] + (padRadius / 6), deck4DrumsCenter[1]};
                float[] deck4DrumsControl2 = new float[]{drumsPadPosition[0] + (padRadius / 6), (float) (deck4DrumsCenter[1] - deck4DrumsDistance / 2)};

                deck4DrumsLine = new DashedCurveView(MashupsActivity.this, deck4DrumsCenter, deck4DrumsEnd, deck4DrumsControl2, deck4DrumsControl1, yellowColor);
                deck4DrumsLine.setVisibility(View.INVISIBLE);


                // Added only after all twelve are built, in deck order, on top of the children
                // already in the layout.
                mainLayout.addView(deck2VocalsLine);
                mainLayout.addView(deck2BassLine);
                mainLayout.addView(deck2MelodyLine);
                mainLayout.addView(deck2DrumsLine);

                mainLayout.addView(deck3VocalsLine);
                mainLayout.addView(deck3BassLine);
                mainLayout.addView(deck3MelodyLine);
                mainLayout.addView(deck3DrumsLine);


                mainLayout.addView(deck4VocalsLine);
                mainLayout.addView(deck4BassLine);
                mainLayout.addView(deck4MelodyLine);
                mainLayout.addView(deck4DrumsLine);


                //hand tutorial drawing
                float[] deck2Center = ViewUtils.getCenterInGroup(deck2Tracks, mainLayout);
                // The hand hint for every track of a deck starts at the deck's track group center
                // and ends at the same adjusted point as the matching curve.
                float[] deck2HandStart = new float[]{deck2Center[0], deck2Center[1]};
                deck2VocalsDot = new HandTutorialView(MashupsActivity.this, deck2HandStart, deck2VocalsEnd);
                deck2BassDot = new HandTutorialView(MashupsActivity.this, deck2HandStart, deck2BassEnd);
                deck2MelodyDot = new HandTutorialView(MashupsActivity.this, deck2HandStart, deck2MelodyEnd);
                deck2DrumsDot = new HandTutorialView(MashupsActivity.this, deck2HandStart, deck2DrumsEnd);


                float[] deck3Center = ViewUtils.getCenterInGroup(deck3Tracks, mainLayout);
                float[] deck3HandStart = new float[]{deck3Center[0], deck3Center[1]};
                deck3VocalsDot = new HandTutorialView(MashupsActivity.this, deck3HandStart, deck3VocalsEnd);
                deck3BassDot = new HandTutorialView(MashupsActivity.this, deck3HandStart, deck3BassEnd);
                deck3MelodyDot = new HandTutorialView(MashupsActivity.this, deck3HandStart, deck3MelodyEnd);
                deck3DrumsDot = new HandTutorialView(MashupsActivity.this, deck3HandStart, deck3DrumsEnd);


                float[] deck4Center = ViewUtils.getCenterInGroup(deck4Tracks, mainLayout);
                float[] deck4HandStart = new float[]{deck4Center[0], deck4Center[1]};
                deck4VocalsDot = new HandTutorialView(MashupsActivity.this, deck4HandStart, deck4VocalsEnd);
                deck4BassDot = new HandTutorialView(MashupsActivity.this, deck4HandStart, deck4BassEnd);
                deck4MelodyDot = new HandTutorialView(MashupsActivity.this, deck4HandStart, deck4MelodyEnd);
                deck4DrumsDot = new HandTutorialView(MashupsActivity.this, deck4HandStart, deck4DrumsEnd);


                deck2VocalsDot.setVisibility(View.INVISIBLE);
                deck2BassDot.setVisibility(View.INVISIBLE);
                deck2MelodyDot.setVisibility(View.INVISIBLE);
                deck2DrumsDot.setVisibility(View.INVISIBLE);

                deck3VocalsDot.setVisibility(View.INVISIBLE);
                deck3BassDot.setVisibility(View.INVISIBLE);
                deck3MelodyDot.setVisibility(View.INVISIBLE);
                deck3DrumsDot.setVisibility(View.INVISIBLE);


                deck4VocalsDot.setVisibility(View.INVISIBLE);
                deck4BassDot.setVisibility(View.INVISIBLE);
                deck4MelodyDot.setVisibility(View.INVISIBLE);
                deck4DrumsDot.setVisibility(View.INVISIBLE);


                mainLayout.addView(deck2VocalsDot);
                mainLayout.addView(deck2BassDot);
                mainLayout.addView(deck2MelodyDot);
                mainLayout.addView(deck2DrumsDot);

                mainLayout.addView(deck3VocalsDot);
                mainLayout.addView(deck3BassDot);
                mainLayout.addView(deck3MelodyDot);
                mainLayout.addView(deck3DrumsDot);

                mainLayout.addView(deck4VocalsDot);
                mainLayout.addView(deck4BassDot);
                mainLayout.addView(deck4MelodyDot);
                mainLayout.addView(deck4DrumsDot);

                // Removing the listener makes this a one-time build; otherwise each layout pass
                // would add another full set of views.
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * Guide curves per deck and track; showTrack makes one visible to mark a track that can be
     * mixed, and hideTrack or expiry hides it again.
     */
    DashedCurveView deck2VocalsLine;
    DashedCurveView deck2BassLine;
    DashedCurveView deck2MelodyLine;
    DashedCurveView deck2DrumsLine;
    DashedCurveView deck3VocalsLine;
    DashedCurveView deck3BassLine;
    DashedCurveView deck3MelodyLine;
    DashedCurveView deck3DrumsLine;
    DashedCurveView deck4VocalsLine;
    DashedCurveView deck4BassLine;
    DashedCurveView deck4MelodyLine;
    DashedCurveView deck4DrumsLine;

    /**
     * Hand hints; showTrack reveals one only when allTracksHidden reports none visible, so
     * showTrack never shows two at once.
     */
    HandTutorialView deck2VocalsDot;
    HandTutorialView deck2BassDot;
    HandTutorialView deck2MelodyDot;
    HandTutorialView deck2DrumsDot;

    HandTutorialView deck3VocalsDot;
    HandTutorialView deck3BassDot;
    HandTutorialView deck3MelodyDot;
    HandTutorialView deck3DrumsDot;

    HandTutorialView deck4VocalsDot;
    HandTutorialView deck4BassDot;
    HandTutorialView deck4MelodyDot;
    HandTutorialView deck4DrumsDot;

    /**
     * Shows the guide curve for a deck 2 to 4 track and, when no hand hint is yet visible, its
     * hand hint too. Null tracks, other deck numbers and unknown track names change nothing.
     */
    private void showTrack(String track, int deckId) {
        if (track == null) return;


        switch (deckId) {
            case 2:
                if (track.equals(vocalsTrack)) {
                    deck2VocalsLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck2VocalsDot.setVisibility(View.VISIBLE);
                } else if (track.equals(bassTrack)) {
                    deck2BassLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck2BassDot.setVisibility(View.VISIBLE);

                } else if (track.equals(melodyTrack)) {
                    deck2MelodyLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck2MelodyDot.setVisibility(View.VISIBLE);
                } else if (track.equals(drumsTrack)) {
                    deck2DrumsLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck2DrumsDot.setVisibility(View.VISIBLE);
                }
                break;


            case 3:
                if (track.equals(vocalsTrack)) {
                    deck3VocalsLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck3VocalsDot.setVisibility(View.VISIBLE);
                } else if (track.equals(bassTrack)) {
                    deck3BassLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck3BassDot.setVisibility(View.VISIBLE);

                } else if (track.equals(melodyTrack)) {
                    deck3MelodyLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck3MelodyDot.setVisibility(View.VISIBLE);
                } else if (track.equals(drumsTrack)) {
                    deck3DrumsLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck3DrumsDot.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if (track.equals(vocalsTrack)) {
                    deck4VocalsLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck4VocalsDot.setVisibility(View.VISIBLE);

                } else if (track.equals(bassTrack)) {
                    deck4BassLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck4BassDot.setVisibility(View.VISIBLE);

                } else if (track.equals(melodyTrack)) {
                    deck4MelodyLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck4MelodyDot.setVisibility(View.VISIBLE);

                } else if (track.equals(drumsTrack)) {
                    deck4DrumsLine.setVisibility(View.VISIBLE);
                    if (allTracksHidden())
                        deck4DrumsDot.setVisibility(View.VISIBLE);
                }

                break;
        }

    }

    /**
     * Hides the curve and hand hint of one track, or of all four when track is null, as
     * expireMixWindow does for a whole deck. Other deck numbers are ignored.
     */
    private void hideTrack(String track, int deckId) {
        switch (deckId) {
            case 2:
                if (track == null) {
                    deck2VocalsLine.setVisibility(View.INVISIBLE);
                    deck2BassLine.setVisibility(View.INVISIBLE);
                    deck2MelodyLine.setVisibility(View.INVISIBLE);
                    deck2DrumsLine.setVisibility(View.INVISIBLE);
                    deck2VocalsDot.setVisibility(View.INVISIBLE);
                    deck2BassDot.setVisibility(View.INVISIBLE);
                    deck2MelodyDot.setVisibility(View.INVISIBLE);
                    deck2DrumsDot.setVisibility(View.INVISIBLE);

                } else if (track.equals(vocalsTrack)) {
                    deck2VocalsLine.setVisibility(View.INVISIBLE);
                    deck2VocalsDot.setVisibility(View.INVISIBLE);
                } else if (track.equals(bassTrack)) {
                    deck2BassLine.setVisibility(View.INVISIBLE);
                    deck2BassDot.setVisibility(View.INVISIBLE);
                } else if (track.equals(melodyTrack)) {
                    deck2MelodyLine.setVisibility(View.INVISIBLE);
                    deck2MelodyDot.setVisibility(View.INVISIBLE);
                } else if (track.equals(drumsTrack)) {
                    deck2DrumsLine.setVisibility(View.INVISIBLE);
                    deck2DrumsDot.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:

                if (track == null) {
                    deck3VocalsLine.setVisibility(View.INVISIBLE);
                    deck3VocalsDot.setVisibility(View.INVISIBLE);
                    deck3BassLine.setVisibility(View.INVISIBLE);
                    deck3BassDot.setVisibility(View.INVISIBLE);
                    deck3MelodyLine.setVisibility(View.INVISIBLE);
                    deck3MelodyDot.setVisibility(View.INVISIBLE);
                    deck3DrumsLine.setVisibility(View.INVISIBLE);
                    deck3DrumsDot.setVisibility(View.INVISIBLE);

                } else if (track.equals(vocalsTrack)) {
                    deck3VocalsLine.setVisibility(View.INVISIBLE);
                    deck3VocalsDot.setVisibility(View.INVISIBLE);
                } else if (track.equals(bassTrack)) {
                    deck3BassLine.setVisibility(View.INVISIBLE);
                    deck3BassDot.setVisibility(View.INVISIBLE);
                } else if (track.equals(melodyTrack)) {
                    deck3MelodyLine.setVisibility(View.INVISIBLE);
                    deck3MelodyDot.setVisibility(View.INVISIBLE);
                } else if (track.equals(drumsTrack)) {
                    deck3DrumsLine.setVisibility(View.INVISIBLE);
                    deck3DrumsDot.setVisibility(View.INVISIBLE);
                }

                break;
            case 4:
                if (track == null) {
                    deck4VocalsLine.setVisibility(View.INVISIBLE);
                    deck4VocalsDot.setVisibility(View.INVISIBLE);
                    deck4BassLine.setVisibility(View.INVISIBLE);
                    deck4BassDot.setVisibility(View.INVISIBLE);
                    deck4MelodyLine.setVisibility(View.INVISIBLE);
                    deck4MelodyDot.setVisibility(View.INVISIBLE);
                    deck4DrumsLine.setVisibility(View.INVISIBLE);
                    deck4DrumsDot.setVisibility(View.INVISIBLE);

                } else if (track.equals(vocalsTrack)) {
                    deck4VocalsLine.setVisibility(View.INVISIBLE);
                    deck4VocalsDot.setVisibility(View.INVISIBLE);
                } else if (track.equals(bassTrack)) {
                    deck4BassLine.setVisibility(View.INVISIBLE);
                    deck4BassDot.setVisibility(View.INVISIBLE);
                } else if (track.equals(melodyTrack)) {
                    deck4MelodyLine.setVisibility(View.INVISIBLE);
                    deck4MelodyDot.setVisibility(View.INVISIBLE);
                } else if (track.equals(drumsTrack)) {
                    deck4DrumsLine.setVisibility(View.INVISIBLE);
                    deck4DrumsDot.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Lights at most one track per call, and only while mixingAllowed. Decks are visited in
     * ascending id and the first window holding any cue point wins; within it the order is vocal,
     * bass, melody, drums. For example, windows on deck 3 with bass and drums and on deck 4 with
     * vocal light only deck 3 bass.
     */
    private void refreshTrackLights() {

        if (activeWindows.isEmpty()) return;
        if (!mixingAllowed) return;
        List<Integer> ids = new ArrayList<>(activeWindows.keySet());
        Collections.sort(ids);
        for (Integer id : ids) {
            MixWindow mixWindow = activeWindows.get(id);
            if (mixWindow.cuePointsByTrack.isEmpty())
                continue;

            if (mixWindow.cuePointsByTrack.containsKey(vocalsTrack)) {
                showTrack(vocalsTrack, id);
                break;
            } else if (mixWindow.cuePointsByTrack.containsKey(bassTrack)) {
                showTrack(bassTrack, id);
                break;
            } else if (mixWindow.cuePointsByTrack.containsKey(melodyTrack)) {
                showTrack(melodyTrack, id);
                break;
            } else if (mixWindow.cuePointsByTrack.containsKey(drumsTrack)) {
                showTrack(drumsTrack, id);
                break;
            }
        }

    }


    /**
     * Only the hand hints are checked; visible curves do not count.
     */
    private boolean allTracksHidden() {
        return deck2VocalsDot.getVisibility() != View.VISIBLE &&
                deck2BassDot.getVisibility() != View.VISIBLE &&
                deck2MelodyDot.getVisibility() != View.VISIBLE &&
                deck2DrumsDot.getVisibility() != View.VISIBLE &&

                deck3VocalsDot.getVisibility() != View.VISIBLE &&
                deck3BassDot.getVisibility() != View.VISIBLE &&
                deck3MelodyDot.getVisibility() != View.VISIBLE &&
                deck3DrumsDot.getVisibility() != View.VISIBLE &&

                deck4VocalsDot.getVisibility() != View.VISIBLE &&
                deck4BassDot.getVisibility() != View.VISIBLE &&
                deck4MelodyDot.getVisibility() != View.VISIBLE &&
                deck4DrumsDot.getVisibility() != View.VISIBLE;
    }

    /**
     * Streak counters; a hit resets the miss streak and a miss resets the hit streak.
     */
    int consecutiveMisses;
    int consecutiveHits;

    /**
     * Three scoring taps in a row turn the guide curves off for new windows; registerMiss turns
     * them back on after three misses. For example hit, hit, miss, hit leaves consecutiveHits at
     * 1.
     */
    private void registerHit() {
        consecutiveMisses = 0;
        consecutiveHits++;
        if (consecutiveHits >= 3)
            mixingAllowed = false;
    }

    private void registerMiss() {
        consecutiveHits = 0;
        consecutiveMisses++;
        if (consecutiveMisses >= 3)
            mixingAllowed = true;

    }


    private void setupPadCards() {
        try {
            // Pad diameter is 41% of the screen width minus 40 dp; on a 1080 px screen where 40 dp
            // is 120 px that is (1080 - 120) * 0.41 = 393 px, an inner size of 375 px if 6 dp is
            // 18 px, and a margin of 98 px.
            int padSize = (int) ((ScreenUtils.getScreenWidth(this) - ViewUtils.dpToPixels(this, 40)) * 0.41);
            int padInnerSize = padSize - ViewUtils.dpToPixels(this, 6);
            int margin = padSize / 4;
            // The sizing consumers are built here but not applied to any pad
            Consumer<CardView> sizePadCardInner = view -> fillPadCard(padInnerSize, view);
            Consumer<CardView> sizePadCard = view -> sizePadCard(padSize, margin, sizePadCardInner, view);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A corner radius of half the size makes the card round; the fields are set on the existing
     * params object, so the parent must be a FrameLayout or the cast throws.
     */
    private static void fillPadCard(int padSize, CardView pad) throws Exception {
        pad.setRadius(padSize / 2);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pad.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * Sets a square size and one outward margin chosen by which pad this is, then rounds and fills
     * the first child card and that child's first child. The pad must sit in a RelativeLayout and
     * hold CardView children at index 0, or a cast throws.
     */
    private void sizePadCard(int padSize, int margin, Consumer<CardView> sizePadCardInner, CardView pad) throws Exception {
        pad.setRadius(padSize / 2);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pad.getLayoutParams();
        layoutParams.height = padSize;
        layoutParams.width = padSize;
        if (pad == vocalsPad) layoutParams.bottomMargin = margin;
        else if (pad == melodyPad) layoutParams.setMarginStart(margin);
        else if (pad == bassPad) layoutParams.setMarginEnd(margin);
        else if (pad == drumsPad) layoutParams.topMargin = margin;

        CardView padInner = (CardView) pad.getChildAt(0);
        sizePadCardInner.accept(padInner);

        CardView padInnerInner = (CardView) padInner.getChildAt(0);
        sizePadCardInner.accept(padInnerInner);
    }

    private AppController appController;
    /**
     * Holds every timer made by the schedule helpers and the cross-fade ramp; replaced with a new
     * one after each dispose.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private int score = 0;
    private TextView loadingPercentageText;
    /**
     * Beats per minute of the main song, read in onGameDataLoaded.
     */
    private int bpm; // per minute
    /**
     * Integer division, so 128 bpm gives 60000 / 128 = 468 ms; prepareCuePoint starts the pad fill
     * three beats before a cue point's switch. A bpm of 0 throws ArithmeticException, caught in
     * onGameDataLoaded.
     */
    private long millisPerBeat;

    /**
     * Filled from the JSON on the first progress tick and reset to null when the game ends.
     */
    private Integer durationMillis;
    /**
     * Wall-clock origin of elapsedMillis; null until the players first start, and moved back by
     * the resume position so elapsed time continues from it.
     */
    private Long gameStartTime;
    private int progressBarWidth;
    private TextView mainTrackDurationText;
    private TextView mainTrackPositionText;
    /**
     * Fifteen-thread pool created on the first load; native preparing and starting calls run on
     * it, off the main thread.
     */
    private ExecutorService executor;

    /**
     * Current mashup JSON, set on each load; resetGame nulls it until the reload.
     */
    JSONObject mashupData;
    private String mashupId;
    /**
     * Alpha given to track circles by setDeckAvailable.
     */
    private float availableTrackAlpha = 1f;
    /**
     * Cue points that reached their switch time, in that order; cleared only when a load starts
     * fresh, so pauses keep them for the share JSON.
     */
    private List<CuePoint> playedCuePoints = new ArrayList<>();
    /**
     * Numeric ids of cue points tapped for more than 30 points; cleared when a new scorer is
     * created.
     */
    private ArrayList<Integer> hitCuePointIds = new ArrayList<>();
    /**
     * Ids of dropped cue points not yet hit; a scoring tap moves an id to the hit list.
     */
    private ArrayList<Integer> missedCuePointIds = new ArrayList<>();

    /**
     * False while loading and after endGame; pauseGame does nothing while it is false.
     */
    private boolean gameActive = true;
    /**
     * Present only while the resume countdown runs.
     */
    private Disposable countdownDisposable;
    /**
     * Gates whether new windows light their guide curves; set by the tutorial flag and toggled by
     * the hit and miss streaks.
     */
    private boolean mixingAllowed = false;
    /**
     * Built lazily by randomShakeTechnique.
     */
    private Techniques[] shakeTechniques;

    private Map<String, ViewPropertyAnimator> trackAnimators = new HashMap<>();
    /**
     * Looping pad highlights keyed by track name; highlightPad clears them before adding, so it
     * holds at most one.
     */
    HashMap<String, YoYo.YoYoString> trackPulseAnimations = new HashMap<>();

    /**
     * Tags each pad with its track name, which onDrag and highlightPad read back to learn which
     * track a pad serves. After layout it records pad centers and dragReach, the pad radius plus
     * half the dragged tracks layout width; for example a 300 px pad and a 200 px tracks layout
     * give 150 + 100 = 250 px.
     */
    private void setupDragTargets() {
        vocalsPad.setTag(R.id.TAG_STRING_PAD_TRACK, vocalsTrack);
        bassPad.setTag(R.id.TAG_STRING_PAD_TRACK, bassTrack);
        melodyPad.setTag(R.id.TAG_STRING_PAD_TRACK, melodyTrack);
        drumsPad.setTag(R.id.TAG_STRING_PAD_TRACK, drumsTrack);
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vocalsPadCenter = ViewUtils.getCenterInGroup(vocalsPad, mainLayout);
                bassPadCenter = ViewUtils.getCenterInGroup(bassPad, mainLayout);
                melodyPadCenter = ViewUtils.getCenterInGroup(melodyPad, mainLayout);
                drumsPadCenter = ViewUtils.getCenterInGroup(drumsPad, mainLayout);
                padRadius = vocalsPad.getWidth() / 2;
                int trackRadius = draggableTracksLayout.getWidth() / 2;
                dragReach = padRadius + trackRadius;
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        // The root receives every drag event, so a drop anywhere on screen reaches onDrag.
        mainLayout.setOnDragListener(this::onDrag);
        // Only decks 2 to 4 become drag sources; deck 1 shows the main song.
        bindDragSource(deck2Component, 2, deck2Tracks, null, null);
        bindDragSource(deck3Component, 3, deck3Tracks, null, null);
        bindDragSource(deck4Component, 4, deck4Tracks, null, null);
    }

    int dragReach;

    /**
     * Decides which pad a dragged mix window targets and applies a drop. With no dragged window
     * every event is refused, so this view takes no part in the drag. While moving, a pad is
     * chosen directly when the touch point lies within padRadius of its center, its track is in
     * the window and that track is not yet prepared; otherwise the nearest pad within dragReach of
     * the offset point whose track is in the window. A drop prepares the highlighted pad's cue
     * point.
     */
    private boolean onDrag(View view, DragEvent event) {
        if (draggedWindow == null) {

            Logger.logDebug("Current Dragged point is null");
            highlightPad(null);
            return false;
        }
        int action = event.getAction();
        float[] draggedPoint = new float[]{event.getX(), event.getY()};
        switch (action) {

            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true for DRAG_STARTED is what lets this view receive the later drag
                // events.
                return true;

            case DragEvent.ACTION_DRAG_LOCATION:
                // The touch point minus the tracks layout pivot; this point is tested against
                // dragReach, while the plain touch point gives the distances used to pick the
                // nearest candidate.
                float[] offsetPoint = new float[]{draggedPoint[0] - draggableTracksLayout.getPivotX(), draggedPoint[1] - draggableTracksLayout.getPivotY()};
                double vocalDistance = ViewUtils.distance(draggedPoint, vocalsPadCenter);

                // Direct hits are tried in the order vocal, bass, melody, drums, and the first
                // match wins even if a later pad is closer.
                if (vocalDistance <= padRadius && draggedWindow.hasTrack(vocalsTrack) && !preparedCuePoints.containsKey(vocalsTrack)) {

                    highlightPad(vocalsPad);
                    break;
                }
                double bassDistance = ViewUtils.distance(draggedPoint, bassPadCenter);

                if (bassDistance <= padRadius && draggedWindow.hasTrack(bassTrack) && !preparedCuePoints.containsKey(bassTrack)) {
                    highlightPad(bassPad);
                    break;
                }
                double melodyDistance = ViewUtils.distance(draggedPoint, melodyPadCenter);

                if (melodyDistance <= padRadius && draggedWindow.hasTrack(melodyTrack) && !preparedCuePoints.containsKey(melodyTrack)) {
                    highlightPad(melodyPad);
                    break;
                }

                double drumsDistance = ViewUtils.distance(draggedPoint, drumsPadCenter);

                if (drumsDistance <= padRadius && draggedWindow.hasTrack(drumsTrack) && !preparedCuePoints.containsKey(drumsTrack)) {
                    highlightPad(drumsPad);
                    break;
                }


                double vocalOffsetDistance = ViewUtils.distance(offsetPoint, vocalsPadCenter);
                double bassOffsetDistance = ViewUtils.distance(offsetPoint, bassPadCenter);
                double melodyOffsetDistance = ViewUtils.distance(offsetPoint, melodyPadCenter);
                double drumsOffsetDistance = ViewUtils.distance(offsetPoint, drumsPadCenter);

                // Distances are stored on the pads so the comparison loop below can read them back
                // per view.
                vocalsPad.setTag(R.id.TAG_DOUBLE_PAD_DISTANCE, vocalDistance);
                bassPad.setTag(R.id.TAG_DOUBLE_PAD_DISTANCE, bassDistance);
                melodyPad.setTag(R.id.TAG_DOUBLE_PAD_DISTANCE, melodyDistance);
                drumsPad.setTag(R.id.TAG_DOUBLE_PAD_DISTANCE, drumsDistance);

                ArrayList<View> candidates = new ArrayList<>();
                if (vocalOffsetDistance <= dragReach && draggedWindow.hasTrack(vocalsTrack))
                    candidates.add(vocalsPad);
                if (bassOffsetDistance <= dragReach && draggedWindow.hasTrack(bassTrack))
                    candidates.add(bassPad);
                if (melodyOffsetDistance <= dragReach && draggedWindow.hasTrack(melodyTrack))
                    candidates.add(melodyPad);
                if (drumsOffsetDistance <= dragReach && draggedWindow.hasTrack(drumsTrack))
                    candidates.add(drumsPad);

                if (candidates.size() == 0) {
                    highlightPad(null);
                    break;
                } else if (candidates.size() == 1) {
                    highlightPad(candidates.get(0));
                } else {
                    // Picks the smallest direct distance; for example vocals at 260 px and bass at
                    // 240 px, both within reach, highlight bass.
                    View min = candidates.get(0);
                    double minVal = Double.valueOf(min.getTag(R.id.TAG_DOUBLE_PAD_DISTANCE).toString());
                    for (int i = 1; i < candidates.size(); i++) {

                        View candidate = candidates.get(i);
                        double candidateDistance = Double.valueOf(candidate.getTag(R.id.TAG_DOUBLE_PAD_DISTANCE).toString());
                        if (candidateDistance < minVal) {
                            min = candidate;
                            minVal = candidateDistance;
                        }
                    }
                    highlightPad(min);
                }

                return true;
            case DragEvent.ACTION_DROP:

                // The pad last highlighted is the drop target; a drop with no highlight changes
                // nothing.
                if (currentPad != null) {
                    //cleanup
                    String trackToRemove = currentPad.getTag(R.id.TAG_STRING_PAD_TRACK).toString();
                    if (trackPulseAnimations.containsKey(trackToRemove)) {
                        trackPulseAnimations.get(trackToRemove).stop();
                        trackPulseAnimations.remove(trackToRemove);
                    }
                    // A track already prepared rejects the drop, after its pulse has been stopped.
                    if (preparedCuePoints.containsKey(trackToRemove))
                        return false;

                    CuePoint removedCuePoint = draggedWindow.cuePointsByTrack.get(trackToRemove);
                    // The id must be numeric text or parseInt throws. It counts as missed until
                    // onPadTapped moves it to the hit list.
                    missedCuePointIds.add(Integer.parseInt(removedCuePoint.cuePointId));
                    draggedWindow.removeTrack(removedCuePoint.track);
                    // Marks this start time as played so the window's expiry does not count a
                    // miss; expiry looks up the same key.
                    playedStartTimes.put(removedCuePoint.mainSongPositionStart, true);

                    try {
                        // Failures such as the duplicate-track IllegalStateException are logged,
                        // and the window cleanup below still runs.
                        prepareCuePoint(trackToRemove, removedCuePoint);
                    } catch (Exception ex) {
                        Logger.logInfoWithError(ex, "Error preparing next cue point with ID " + removedCuePoint.cuePointId + " to be mixed for track " + trackToRemove);
                    }

                    //Clear track
                    if (activeWindows.containsKey(removedCuePoint.deck) && activeWindows.get(removedCuePoint.deck).cuePointsByTrack.isEmpty()) {
                        activeWindows.remove(removedCuePoint.deck);
                    }
                    // The same track is removed from every other open window too, since only one
                    // cue point per track can be prepared at a time.
                    removeTrackFromWindows(trackToRemove);
                    hideTrack(removedCuePoint.track, removedCuePoint.deck);
                    refreshTrackLights();
                }
                //End Cleanup
                return true;

            // draggedWindow stays set after a drag ends; it is cleared when that window's
            // removeTrack runs, on a drop or on expiry, and spawnMixWindow waits for that.
            case DragEvent.ACTION_DRAG_ENDED:
                highlightPad(null);
                return true;

            case DragEvent.ACTION_DRAG_ENTERED:
                return true;

            case DragEvent.ACTION_DRAG_EXITED:
                highlightPad(null);
                return true;

            default:
                Logger.logDebug("Unknown action type received by OnDragListener.");
                break;
        }

        return false;
    }


    private View currentPad;

    /**
     * Null clears all highlights. A new pad replaces the current highlight with an endless effect:
     * Shake when its track is already prepared, so a drop there would be refused, else Pulse. The
     * same pad again changes nothing, which keeps the effect from restarting on every location
     * event.
     */
    private void highlightPad(View pad) {
        if (pad == null) {
            clearPulses();
            currentPad = null;
            return;
        }


        if (currentPad != pad) {
            currentPad = pad;

            clearPulses();
            String track = pad.getTag(R.id.TAG_STRING_PAD_TRACK).toString();
            YoYo.YoYoString pulse = YoYo.with(preparedCuePoints.containsKey(track) ? Techniques.Shake : Techniques.Pulse).duration(300).repeat(-1).playOn(pad);
            trackPulseAnimations.put(track, pulse);
        }
    }

    private Techniques randomShakeTechnique() {
        if (shakeTechniques == null) {
            shakeTechniques = new Techniques[]{
                    Techniques.Shake, Techniques.Flash, Techniques.Wobble, Techniques.Wave
            };
        }
        // Math.random is below 1, so the index is 0 to 3 for the four techniques.
        int index = (int) (Math.random() * shakeTechniques.length);
        return shakeTechniques[index];
    }

    private void clearPulses() {
        // Keys are copied first so entries can be removed while looping.
        List<String> keys = new ArrayList<>(trackPulseAnimations.keySet());

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            trackPulseAnimations.get(key).stop();
            trackPulseAnimations.remove(key);
        }
    }

    View melodyPad;
    View vocalsPad;
    View drumsPad;
    View bassPad;
    /**
     * Serves as the drag shadow; its inner circles show which tracks the dragged window offers,
     * and its width sets dragReach.
     */
    private View draggableTracksLayout;
    float[] vocalsPadCenter;
    float[] bassPadCenter;
    float[] melodyPadCenter;
    float[] drumsPadCenter;

    /**
     * Track keys as they appear in the JSON track names and file keys; trackIndex maps them to 0
     * to 3.
     */
    private final String drumsTrack = "drums";
    private final String melodyTrack = "melody";
    private final String bassTrack = "bass";
    private final String vocalsTrack = "vocal";

    /**
     * Pad centers from setupPadLayout's listener, used by the curve code; onDrag uses the pad
     * center fields set in setupDragTargets.
     */
    private float[] vocalsPadPosition;

    private float[] drumsPadPosition;


    private float[] melodyPadPosition;

    private float[] bassPadPosition;


    private void bindDragSource(View dragView, Integer deckId, View tracks, Runnable onPreStart, Runnable onPostStart) {
        // Touches on the deck component start a drag of that deck's window through onTrackTouch.
        dragView.setOnTouchListener((view, motionEvent) -> onTrackTouch(deckId, tracks, view, motionEvent));

    }


    /**
     * Starts a drag only on touch-down over a deck with an open window. The deck's track group
     * scales from half size to full over 100 ms; when that ends, the shadow layout shows just the
     * window's tracks and the system drag starts. Returning true consumes the gesture; other
     * touches return false and pass through.
     */
    private boolean onTrackTouch(Integer deckId, View tracks, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && activeWindows.containsKey(deckId)) {
            draggedWindow = activeWindows.get(deckId);
            tracks.setVisibility(View.INVISIBLE);

            tracks.setScaleX(.5f);
            tracks.setScaleY(.5f);
            tracks.animate().scaleY(1)
                    .scaleX(1)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            tracks.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The clip data carries nothing, because onDrag reads the window from
                            // draggedWindow.
                            ClipData data = ClipData.newPlainText("", "");
                            showWindowTracks(draggedWindow);
                            tracks.startDrag(data, new ViewShadowBuilder(draggableTracksLayout), null, 0);

                        }
                    })
                    .start();
            return true;

        }

        return false;
    }

    /**
     * Window being dragged; set on touch-down and cleared by that window's removeTrack.
     */
    private MixWindow draggedWindow;

    /**
     * Shows each inner circle of the shadow layout only for tracks the window still holds; null
     * does nothing.
     */
    private void showWindowTracks(MixWindow mixWindow) {
        if (mixWindow == null) return;


        if (!mixWindow.cuePointsByTrack.containsKey(vocalsTrack))
            draggableTracksLayout.findViewById(R.id.vocals_inner).setVisibility(View.INVISIBLE);
        else
            draggableTracksLayout.findViewById(R.id.vocals_inner).setVisibility(View.VISIBLE);


        if (!mixWindow.cuePointsByTrack.containsKey(melodyTrack))
            draggableTracksLayout.findViewById(R.id.melody_inner).setVisibility(View.INVISIBLE);
        else
            draggableTracksLayout.findViewById(R.id.melody_inner).setVisibility(View.VISIBLE);


        if (!mixWindow.cuePointsByTrack.containsKey(drumsTrack))
            draggableTracksLayout.findViewById(R.id.drums_inner).setVisibility(View.INVISIBLE);
        else
            draggableTracksLayout.findViewById(R.id.drums_inner).setVisibility(View.VISIBLE);


        if (!mixWindow.cuePointsByTrack.containsKey(bassTrack))
            draggableTracksLayout.findViewById(R.id.bass_inner).setVisibility(View.INVISIBLE);
        else
            draggableTracksLayout.findViewById(R.id.bass_inner).setVisibility(View.VISIBLE);


    }


    /**
     * Removes the track from every open window, dropping windows left empty through the iterator
     * so the map is not changed under the loop. Each affected deck's curve for that track is
     * hidden and the lights recomputed.
     */
    private void removeTrackFromWindows(String track) {
        Iterator<Map.Entry<Integer, MixWindow>> iterator = activeWindows.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, MixWindow> entry = iterator.next();
            int deckId = entry.getKey();
            MixWindow window = entry.getValue();
            if (window.cuePointsByTrack.containsKey(track)) {
                window.removeTrack(track);
                if (window.cuePointsByTrack.isEmpty()) {
                    iterator.remove();
                }
                hideTrack(track, deckId);
                refreshTrackLights();
            }
        }
    }

    /**
     * A deck counts as in use when it has an open window or owns a playing or prepared cue point;
     * updateDeckAlpha dims decks that are not.
     */
    private boolean containsDeck(int deckNumber) {


        if (activeWindows.containsKey(deckNumber))
            return true;
        Function<Map, Boolean> containsCuePointFromDeck = map -> containsCuePointFromDeck(deckNumber, map);
        try {
            return containsCuePointFromDeck.apply(playingCuePoints) || containsCuePointFromDeck.apply(preparedCuePoints);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    private static Boolean containsCuePointFromDeck(int deckId, Map map) throws Exception {
        // Unchecked cast: the map's values must be CuePoint or the loop throws, which containsDeck
        // catches and treats as false.
        Set<Map.Entry<String, CuePoint>> iterable = (Set<Map.Entry<String, CuePoint>>) map.entrySet();
        for (Map.Entry<String, CuePoint> entry : iterable) {
            if (entry.getValue().deck == deckId)
                return true;
        }
        return false;
    }


    /**
     * Ids outside 1 to 4 fall back to deck 1; getDeckTracks does the same.
     */
    private TextView getDeckTitle(int deckId) {
        switch (deckId) {
            case 1:
                return deck1Title;
            case 2:
                return deck2Title;
            case 3:
                return deck3Title;
            case 4:
                return deck4Title;
        }

        return deck1Title;
    }

    private View getDeckTracks(int deckId) {
        switch (deckId) {
            case 1:
                return deck1Tracks;
            case 2:
                return deck2Tracks;
            case 3:
                return deck3Tracks;
            case 4:
                return deck4Tracks;
        }

        return deck1Tracks;
    }


    /**
     * Rebuilds the deck display from playingCuePoints: all indicators and inner circles are
     * hidden, then each track's inner circle is shown on the deck playing it, or on deck 1 when no
     * cue point plays it, with that deck's indicator. The finally block restarts flashing for
     * every open window, which shows their inner circles again even after a failure. For example
     * bass playing from deck 3 lights deck 3 bass and deck 1 for the rest.
     */
    private void refreshPadStates() {
        try {
            hideImageView(deck1PlayingIndicator);
            hideImageView(deck2PlayingIndicator);
            hideImageView(deck3PlayingIndicator);
            hideImageView(deck4PlayingIndicator);


            Consumer<Integer> deckConsumer = this::showDeckIndicator;
            Consumer<String> trackIndicator = track -> cueTrack(deckConsumer, track);

            hideViews(deck1VocalsInner, deck1DrumsInner, deck1MelodyInner, deck1BassInner);
            hideViews(deck2VocalsInner, deck2DrumsInner, deck2MelodyInner, deck2BassInner);
            hideViews(deck3VocalsInner, deck3DrumsInner, deck3MelodyInner, deck3BassInner);
            hideViews(deck4VocalsInner, deck4DrumsInner, deck4MelodyInner, deck4BassInner);

            trackIndicator.accept(bassTrack);
            trackIndicator.accept(drumsTrack);
            trackIndicator.accept(melodyTrack);
            trackIndicator.accept(vocalsTrack);
            updateDeckAlpha(1);
            updateDeckAlpha(2);
            updateDeckAlpha(3);
            updateDeckAlpha(4);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            for (Map.Entry<Integer, MixWindow> mixWindow : activeWindows.entrySet())
                mixWindow.getValue().startFlashing();
        }
    }

    private void showDeckIndicator(Integer deckId) throws Exception {
        switch (deckId) {
            case 1:
                showImageView(deck1PlayingIndicator);
                break;
            case 2:
                showImageView(deck2PlayingIndicator);
                break;
            case 3:
                showImageView(deck3PlayingIndicator);
                break;
            case 4:
                showImageView(deck4PlayingIndicator);
                break;
        }
    }

    /**
     * Marks where one track currently plays: the cue point's deck if one plays it, else deck 1,
     * the main song.
     */
    private void cueTrack(Consumer<Integer> deckIdConsumer, String track) throws Exception {
        CuePoint cuePoint;
        if (playingCuePoints.containsKey(track)) {
            cuePoint = playingCuePoints.get(track);
            showTrackInner(track, cuePoint.deck);
            deckIdConsumer.accept(cuePoint.deck);
        } else {
            showTrackInner(track, 1);
            deckIdConsumer.accept(1);
        }
    }

    /**
     * Track name to the cue point whose audio currently plays in place of the main song's track;
     * set when the switch happens and removed when it finishes.
     */
    private final HashMap<String, CuePoint> playingCuePoints = new HashMap<>();
    /**
     * Track name to the cue point dropped and being readied; at most one per track, enforced by
     * prepareCuePoint, and released a second after the switch.
     */
    private final HashMap<String, CuePoint> preparedCuePoints = new HashMap<>();

    /**
     * Redraws one deck: the indicator first gets primaryColor, which hides it, then any track this
     * deck is playing shows its inner circle and passes blueColor, which shows the indicator. Deck
     * ids outside 1 to 4 skip the hiding step.
     */
    private void refreshDeck(Integer deckId) {
        try {
            Consumer<Integer> colorConsumer = color -> updateDeckIndicator(deckId, color);
            colorConsumer.accept(primaryColor);
            Consumer<String> trackIndicator = track -> updateTrackIndicator(deckId, colorConsumer, track);
            if (deckId.intValue() == 1) {
                hideViews(deck1VocalsInner, deck1DrumsInner, deck1MelodyInner, deck1BassInner);
            } else if (deckId.intValue() == 2) {
                hideViews(deck2VocalsInner, deck2DrumsInner, deck2MelodyInner, deck2BassInner);
            } else if (deckId.intValue() == 3) {
                hideViews(deck3VocalsInner, deck3DrumsInner, deck3MelodyInner, deck3BassInner);
            } else if (deckId.intValue() == 4) {
                hideViews(deck4VocalsInner, deck4DrumsInner, deck4MelodyInner, deck4BassInner);
            }
            trackIndicator.accept(bassTrack);
            trackIndicator.accept(drumsTrack);
            trackIndicator.accept(melodyTrack);
            trackIndicator.accept(vocalsTrack);
            updateDeckAlpha(deckId.intValue());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any color other than primaryColor shows the indicator; the Integer is unboxed for the
     * comparison.
     */
    private void updateDeckIndicator(Integer deckId, Integer color) throws Exception {
        switch (deckId) {
            case 1:
                if (color == primaryColor)
                    hideImageView(deck1PlayingIndicator);
                else
                    showImageView(deck1PlayingIndicator);
                break;
            case 2:
                if (color == primaryColor)
                    hideImageView(deck2PlayingIndicator);
                else
                    showImageView(deck2PlayingIndicator);
                break;
            case 3:
                if (color == primaryColor)
                    hideImageView(deck3PlayingIndicator);
                else
                    showImageView(deck3PlayingIndicator);
                break;
            case 4:
                if (color == primaryColor)
                    hideImageView(deck4PlayingIndicator);
                else
                    showImageView(deck4PlayingIndicator);
                break;
        }
    }


    private void updateTrackIndicator(Integer deckId, Consumer<Integer> colorConsumer, String track) throws Exception {
        if (playingCuePoints.containsKey(track) && playingCuePoints.get(track).deck == deckId.intValue()) {
            showTrackInner(track, playingCuePoints.get(track).deck);
            colorConsumer.accept(blueColor);
        }
    }

    private int blueColor;
    private int yellowColor;
    private int pinkColor;
    private int greenColor;
    private int primaryColor;


    /**
     * Deck 1 is never dimmed; other decks get full alpha when containsDeck is true and 0.4
     * otherwise.
     */
    private void updateDeckAlpha(int deckId) {
        if (deckId == 1) return;

        try {
            View deckTitle = getDeckTitle(deckId);
            View deckTracks = getDeckTracks(deckId);
            boolean state = containsDeck(deckId);
            deckTitle.setAlpha(state ? 1.0f : 0.4f);
            deckTracks.setAlpha(state ? 1.0f : 0.4f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Based on the wall clock, not the audio; returns 0 before the first start.
     */
    private long elapsedMillis() {
        if (gameStartTime == null)
            return 0;

        return System.currentTimeMillis() - gameStartTime;
    }

    /**
     * Both branches call the same finish, since this class does not override finish, so no exit
     * transition is played.
     */
    @Override
    public void finishAfterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            super.finish();
        else
            finish();
    }

    /**
     * Shows the loading view, marks the game inactive and clears gamePaused, then loads the
     * mashup. Single.just takes the static field at once and subscribes on the calling thread, so
     * onGameDataLoaded runs before this returns; a null field makes Single.just throw
     * NullPointerException, which the callers catch. The pause button stays unclickable until
     * startPlayers or a failure enables it.
     */
    private void loadGameData() throws Exception {
        gameActive = false;
        loadingView.setVisibility(View.VISIBLE);
        gamePadsLayout.setVisibility(View.GONE);
        this.gamePaused = false;
        if (executor == null)
            executor = Executors.newFixedThreadPool(15);

        if (pausedPosition == null) {
            // Only a fresh start forgets the cue points played before; a resume keeps them.
            playedCuePoints.clear();
        }

        findViewById(R.id.pause_button).setClickable(false);
        Single.just(DownloadActivity.mashupsJson).subscribe(this::onGameDataLoaded, this::onLoadFailed);
    }

    /**
     * Reads the mashup and starts the load. The scorer is created only when null, so a pause and
     * resume keep the score while a reset or first load starts from zero. Deck 1 shows the main
     * song and decks 2 to 4 the first three other songs, so fewer than three makes getJSONObject
     * throw; that and any other error shows the error text and re-enables pausing.
     */
    private void onGameDataLoaded(JSONObject data) throws Exception {
        try {
            mashupData = data;
            mashupId = data.getString("mashup_id");
            bpm = mashupData.getJSONObject("main_song").getInt("bpm");
            // Example: 120 bpm gives 60000 / 120 = 500 ms per beat.
            millisPerBeat = 60000 / bpm;
            Logger.logWarning("bpm: " + bpm + "\tmillis per beat: " + millisPerBeat);

            if (mixingScorer == null) {
                mixingScorer = new MixingScorer(data.getInt("mixing_opportunities"));
                hitCuePointIds.clear();
                missedCuePointIds.clear();
            }
            gameActive = true;
            cuePointsByStart.clear();

            loadingPercentageText.setText("");
            deckSetup(mashupData.getJSONObject("main_song"), deck1Title, deck1VocalsOuter, deck1VocalsInner, deck1DrumsOuter, deck1DrumsInner, deck1MelodyOuter, deck1MelodyInner, deck1BassOuter, deck1BassInner);
            deckSetup(mashupData.getJSONArray("other_songs").getJSONObject(0), deck2Title, deck2VocalsOuter, deck2VocalsInner, deck2DrumsOuter, deck2DrumsInner, deck2MelodyOuter, deck2MelodyInner, deck2BassOuter, deck2BassInner);
            deckSetup(mashupData.getJSONArray("other_songs").getJSONObject(1), deck3Title, deck3VocalsOuter, deck3VocalsInner, deck3DrumsOuter, deck3DrumsInner, deck3MelodyOuter, deck3MelodyInner, deck3BassOuter, deck3BassInner);
            deckSetup(mashupData.getJSONArray("other_songs").getJSONObject(2), deck4Title, deck4VocalsOuter, deck4VocalsInner, deck4DrumsOuter, deck4DrumsInner, deck4MelodyOuter, deck4MelodyInner, deck4BassOuter, deck4BassInner);

            setDeckAvailable(deck1VocalsOuter, deck1VocalsInner, deck1DrumsOuter, deck1DrumsInner, deck1MelodyOuter, deck1MelodyInner, deck1BassOuter, deck1BassInner);
            setDeckAvailable(deck2VocalsOuter, deck2VocalsInner, deck2DrumsOuter, deck2DrumsInner, deck2MelodyOuter, deck2MelodyInner, deck2BassOuter, deck2BassInner);
            setDeckAvailable(deck3VocalsOuter, deck3VocalsInner, deck3DrumsOuter, deck3DrumsInner, deck3MelodyOuter, deck3MelodyInner, deck3BassOuter, deck3BassInner);
            setDeckAvailable(deck4VocalsOuter, deck4VocalsInner, deck4DrumsOuter, deck4DrumsInner, deck4MelodyOuter, deck4MelodyInner, deck4BassOuter, deck4BassInner);
            setupCuePointsFromJson(mashupData.getJSONObject("main_song"), pausedPosition == null ? null : pausedPosition.intValue());

            logLoadingTime(mashupData.getString("game_session_id"));

        } catch (Exception ex) {
            findViewById(R.id.pause_button).setClickable(true);
            loadingPercentageText.setText(R.string.error);
            // Set true so the user can still open the pause sheet and restart or leave.
            gameActive = true;
            Logger.logInfoWithError(ex, "Error while trying to start loading the game!!!");
        }
    }

    private void onLoadFailed(Throwable throwable) throws Exception {
        findViewById(R.id.pause_button).setClickable(true);
        throwable.printStackTrace();
        loadingPercentageText.setText(R.string.error);
        gameActive = true;
    }

    /**
     * A start time of 0 means nothing to report; it is reset to 0 afterwards so each loading
     * period is sent once.
     */
    private void logLoadingTime(String sessionId) {
        if (getDataManager().getLoadingGameplayTimeStart() != 0L) {
            long loadingTime = System.currentTimeMillis() - getDataManager().getLoadingGameplayTimeStart();
            Map<String, String> map = new HashMap<>();
            map.put("game_session_id", sessionId);
            map.put("loading_time", Long.toString(loadingTime));
            EventTracker.onEventValue(this, "loading_gameplay", map, (int) loadingTime);
            getDataManager().setLoadingGameplayTimeStart(0L);
        }
    }

    /**
     * Sets the deck title and dims its four track circles to 0.3 with the inner circles gone;
     * setDeckAvailable follows at once and restores the alpha.
     */
    private void deckSetup(JSONObject song, TextView title, FrameLayout vocalsOuter, View vocalsInner, FrameLayout drumsOuter, View drumsInner,
                           FrameLayout melodyOuter, View melodyInner, FrameLayout bassOuter, View bassInner) {
        try {
            title.setText(song.getString("title"));
            vocalsOuter.setAlpha(0.3F);
            melodyOuter.setAlpha(0.3F);
            drumsOuter.setAlpha(0.3F);
            bassOuter.setAlpha(0.3F);
            vocalsInner.setVisibility(View.GONE);
            drumsInner.setVisibility(View.GONE);
            melodyInner.setVisibility(View.GONE);
            bassInner.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setDeckAvailable(FrameLayout vocalsOuter, View vocalsInner, FrameLayout drumsOuter, View drumsInner,
                                  FrameLayout melodyOuter, View melodyInner, FrameLayout bassOuter, View bassInner) {
        Logger.logDebug("onTrackAvailable()");
        try {
            vocalsOuter.setAlpha(availableTrackAlpha);
            melodyOuter.setAlpha(availableTrackAlpha);
            drumsOuter.setAlpha(availableTrackAlpha);
            bassOuter.setAlpha(availableTrackAlpha);
            vocalsInner.setVisibility(View.GONE);
            drumsInner.setVisibility(View.GONE);
            melodyInner.setVisibility(View.GONE);
            bassInner.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One-shot timer: after delayMillis the action runs on observeScheduler. The subscription is
     * added to disposables, so pauseGame and clearGameState cancel it, and that disposal runs
     * onCancel through doOnDispose. On success the subscription is removed with delete, which does
     * not dispose, so onCancel does not run for a timer that fired.
     */
    private void scheduleAfterDelayOn(long delayMillis, Scheduler subscribeScheduler, Scheduler observeScheduler, Action action, @Nullable Action onCancel) {
        Single.timer(delayMillis, TimeUnit.MILLISECONDS).subscribeOn(subscribeScheduler).observeOn(observeScheduler).doOnDispose(() -> {
            if (onCancel != null) {
                try {
                    onCancel.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).subscribe(new SingleObserver<Long>() {
            Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                // Every timer is added to disposables, so pauseGame and clearGameState cancel
                // them all at once.
                disposables.add(d);
            }

            @Override
            public void onSuccess(Long tick) {
                try {
                    action.run();
                    disposables.delete(disposable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    disposables.delete(disposable);
                    if (onCancel != null) {
                        onCancel.run();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Repeating timer: first tick after initialDelayMillis, then every periodMillis, until the
     * composite is disposed, which runs onCancel. An exception in the action is printed and the
     * timer keeps ticking.
     */
    private void scheduleRepeatingOn(long initialDelayMillis, long periodMillis, Scheduler subscribeScheduler, Scheduler observeScheduler, Action action, @Nullable Action onCancel) {
        Observable.interval(initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS).subscribeOn(subscribeScheduler).observeOn(observeScheduler).doOnDispose(() -> {
            if (onCancel != null) {
                try {
                    onCancel.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).subscribe(new Observer<Long>() {
            Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                disposables.add(d);
            }

            @Override
            public void onNext(Long tick) {
                try {
                    action.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    disposables.delete(disposable);
                    if (onCancel != null) {
                        onCancel.run();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Runs the timer on the io scheduler and delivers ticks to observeScheduler;
     * scheduleAfterDelay below does the same for one-shot timers.
     */
    private void scheduleRepeating(long initialDelayMillis, long periodMillis, Scheduler observeScheduler, Action action, @Nullable Action onCancel) {
        scheduleRepeatingOn(initialDelayMillis, periodMillis, Schedulers.io(), observeScheduler, action, onCancel);
    }

    private void scheduleAfterDelay(long delayMillis, Scheduler observeScheduler, Action action, @Nullable Action onCancel) {
        scheduleAfterDelayOn(delayMillis, Schedulers.io(), observeScheduler, action, onCancel);
    }

    /**
     * Audio output settings passed once to the native engine.
     */
    private int sampleRate, framesPerBuffer;

    /**
     * Binds each pad, makes touch-down act as a click, and binds its Lottie views. Each pad's two
     * explosion views split the frames: the one named with 1 stops at frame 8 and the other starts
     * there, and playExplosion plays them in that order. Tap success and judge views hide
     * themselves when their animation ends.
     */
    private void bindViews() {

        vocalsPad = findViewById(R.id.vocals_pad);
        setupPadTouch(vocalsPad);
        vocalsDropSuccessAnim = findViewById(R.id.vocals_anim_drop_success);
        vocalsPadFillAnim = findViewById(R.id.vocals_anim_pad_fill);
        vocalsTapSuccessAnim = findViewById(R.id.vocals_anim_tap_success);
        attachFadeListener(vocalsTapSuccessAnim);
        vocalsExplodeAnim = findViewById(R.id.vocals_anim_explode);
        vocalsExplodeAnim.setMinFrame(8);
        vocalsExplode1Anim = findViewById(R.id.vocals_anim_explode1);
        vocalsExplode1Anim.setMaxFrame(8);
        vocalsJudgeAnim = findViewById(R.id.vocals_anim_judge);
        attachFadeListener(vocalsJudgeAnim);
        vocalsProgressAnim = findViewById(R.id.vocals_anim_progress);

        drumsPad = findViewById(R.id.drums_pad);
        setupPadTouch(drumsPad);
        drumsDropSuccessAnim = findViewById(R.id.drums_anim_drop_success);
        drumsPadFillAnim = findViewById(R.id.drums_anim_pad_fill);
        drumsTapSuccessAnim = findViewById(R.id.drums_anim_tap_success);
        attachFadeListener(drumsTapSuccessAnim);
        drumsExplodeAnim = findViewById(R.id.drums_anim_explode);
        drumsExplodeAnim.setMinFrame(8);
        drumsExplode1Anim = findViewById(R.id.drums_anim_explode1);
        drumsExplode1Anim.setMaxFrame(8);
        attachFadeListener(drumsExplode1Anim);
        drumsJudgeAnim = findViewById(R.id.drums_anim_judge);
        attachFadeListener(drumsJudgeAnim);
        drumsProgressAnim = findViewById(R.id.drums_anim_progress);

        melodyPad = findViewById(R.id.melody_pad);
        setupPadTouch(melodyPad);
        melodyDropSuccessAnim = findViewById(R.id.melody_anim_drop_success);
        melodyPadFillAnim = findViewById(R.id.melody_anim_pad_fill);
        melodyTapSuccessAnim = findViewById(R.id.melody_anim_tap_success);
        attachFadeListener(melodyTapSuccessAnim);
        melodyExplodeAnim = findViewById(R.id.melody_anim_explode);
        melodyExplodeAnim.setMinFrame(8);
        melodyExplode1Anim = findViewById(R.id.melody_anim_explode1);
        melodyExplode1Anim.setMaxFrame(8);
        melodyJudgeAnim = findViewById(R.id.melody_anim_judge);
        attachFadeListener(melodyJudgeAnim);
        melodyProgressAnim = findViewById(R.id.melody_anim_progress);

        bassPad = findViewById(R.id.bass_pad);
        setupPadTouch(bassPad);
        bassDropSuccessAnim = findViewById(R.id.bass_anim_drop_success);
        bassPadFillAnim = findViewById(R.id.bass_anim_pad_fill);
        bassTapSuccessAnim = findViewById(R.id.bass_anim_tap_success);
        attachFadeListener(bassTapSuccessAnim);
        bassExplodeAnim = findViewById(R.id.bass_anim_explode);
        bassExplodeAnim.setMinFrame(8);
        bassExplode1Anim = findViewById(R.id.bass_anim_explode1);
        bassExplode1Anim.setMaxFrame(8);
        bassJudgeAnim = findViewById(R.id.bass_anim_judge);
        attachFadeListener(bassJudgeAnim);
        bassProgressAnim = findViewById(R.id.bass_anim_progress);
    }

    private void setupPadTouch(View pad) {
        pad.setOnTouchListener((view, motionEvent) -> onPadTouch(pad, view, motionEvent));
    }

    /**
     * Fires the pad's click listener on touch-down rather than release and consumes the gesture; a
     * click listener is set only during a cue point's tap window in startDropAnimation, so other
     * touches do nothing.
     */
    private static boolean onPadTouch(View pad, View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            pad.performClick();
            return true;
        }

        return false;
    }

    private void bindDeckViews() {
        deck1PlayingIndicator = findViewById(R.id.deck_1_playing_indicator);
        deck1Tracks = findViewById(R.id.deck_1_tracks);
        deck1Title = findViewById(R.id.deck_1_title);
        deck1VocalsOuter = deck1Tracks.findViewById(R.id.vocals_outer);
        deck1VocalsInner = deck1Tracks.findViewById(R.id.vocals_inner);
        deck1DrumsOuter = deck1Tracks.findViewById(R.id.drums_outer);
        deck1DrumsInner = deck1Tracks.findViewById(R.id.drums_inner);
        deck1BassOuter = deck1Tracks.findViewById(R.id.bass_outer);
        deck1BassInner = deck1Tracks.findViewById(R.id.bass_inner);
        deck1MelodyOuter = deck1Tracks.findViewById(R.id.melody_outer);
        deck1MelodyInner = deck1Tracks.findViewById(R.id.melody_inner);

        deck2Component = findViewById(R.id.component_deck_2);
        deck2PlayingIndicator = findViewById(R.id.deck_2_playing_indicator);
        deck2Tracks = findViewById(R.id.deck_2_tracks);
        deck2Title = findViewById(R.id.deck_2_title);
        deck2VocalsOuter = deck2Tracks.findViewById(R.id.vocals_outer);
        deck2VocalsInner = deck2Tracks.findViewById(R.id.vocals_inner);
        deck2DrumsOuter = deck2Tracks.findViewById(R.id.drums_outer);
        deck2DrumsInner = deck2Tracks.findViewById(R.id.drums_inner);
        deck2BassOuter = deck2Tracks.findViewById(R.id.bass_outer);
        deck2BassInner = deck2Tracks.findViewById(R.id.bass_inner);
        deck2MelodyOuter = deck2Tracks.findViewById(R.id.melody_outer);
        deck2MelodyInner = deck2Tracks.findViewById(R.id.melody_inner);

        deck3Component = findViewById(R.id.component_deck_3);
        deck3PlayingIndicator = findViewById(R.id.deck_3_playing_indicator);
        deck3Tracks = findViewById(R.id.deck_3_tracks);
        deck3Title = findViewById(R.id.deck_3_title);
        deck3VocalsOuter = deck3Tracks.findViewById(R.id.vocals_outer);
        deck3VocalsInner = deck3Tracks.findViewById(R.id.vocals_inner);
        deck3DrumsOuter = deck3Tracks.findViewById(R.id.drums_outer);
        deck3DrumsInner = deck3Tracks.findViewById(R.id.drums_inner);
        deck3BassOuter = deck3Tracks.findViewById(R.id.bass_outer);
        deck3BassInner = deck3Tracks.findViewById(R.id.bass_inner);
        deck3MelodyOuter = deck3Tracks.findViewById(R.id.melody_outer);
        deck3MelodyInner = deck3Tracks.findViewById(R.id.melody_inner);

        deck4Component = findViewById(R.id.component_deck_4);
        deck4PlayingIndicator = findViewById(R.id.deck_4_playing_indicator);
        deck4Tracks = findViewById(R.id.deck_4_tracks);
        deck4Title = findViewById(R.id.deck_4_title);
        deck4VocalsOuter = deck4Tracks.findViewById(R.id.vocals_outer);
        deck4VocalsInner = deck4Tracks.findViewById(R.id.vocals_inner);
        deck4DrumsOuter = deck4Tracks.findViewById(R.id.drums_outer);
        deck4DrumsInner = deck4Tracks.findViewById(R.id.drums_inner);
        deck4BassOuter = deck4Tracks.findViewById(R.id.bass_outer);
        deck4BassInner = deck4Tracks.findViewById(R.id.bass_inner);
        deck4MelodyOuter = deck4Tracks.findViewById(R.id.melody_outer);
        deck4MelodyInner = deck4Tracks.findViewById(R.id.melody_inner);

        draggableTracksLayout = findViewById(R.id.draggable_tracks_layout);

        // Reads the device's native output sample rate and buffer size on API 17 and later; where
        // they are unavailable, 48000 and 512 are used. Both are parsed as integers.
        String sampleRateStr = null;
        String framesPerBufferStr = null;
        String sampleRateNative = AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE;
        String framesPerBufferNative = AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager myAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (myAudioMgr != null) {
                sampleRateStr = myAudioMgr.getProperty(sampleRateNative);
                framesPerBufferStr = myAudioMgr.getProperty(framesPerBufferNative);

            }
        }
        if (null == framesPerBufferStr) {
            framesPerBufferStr = "512";
        }
        if (null == sampleRateStr) {
            sampleRateStr = "48000";
        }
        sampleRate = Integer.parseInt(sampleRateStr);
        framesPerBuffer = Integer.parseInt(framesPerBufferStr);

        // Initialize native audio system
        System.loadLibrary("native-audio-lib");
        // The library must be loaded before this or any other native method here is called; the
        // engine is created with the output settings above.
        NativeAudioEngine(sampleRate, framesPerBuffer);

    }

    /**
     * Maps a tap score to feedback: above 80 Perfect, above 70 Great, above 30 Bad, each with the
     * tap success burst; 30 or less shows Miss alone. For example 75 gives Great.
     */
    private void showPadJudge(View pad, double score) {
        if (score > 80) {
            playTapSuccess(pad);
            playJudgePerfect(pad);
        } else if (score > 70) {
            playTapSuccess(pad);
            playJudgeGreat(pad);
        } else if (score > 30) {
            playTapSuccess(pad);
            playJudgeBad(pad);
        } else {
            playJudgeMiss(pad);
        }
    }

    /**
     * Swaps the pad's shared judge view to the miss asset and plays it at three quarters speed;
     * its fade listener shows and hides it.
     */
    private void playJudgeMiss(View pad) {
        LottieAnimationView judgeAnimation = null;
        if (pad == vocalsPad) {
            judgeAnimation = vocalsJudgeAnim;
        } else if (pad == drumsPad) {
            judgeAnimation = drumsJudgeAnim;
        } else if (pad == melodyPad) {
            judgeAnimation = melodyJudgeAnim;
        } else if (pad == bassPad) {
            judgeAnimation = bassJudgeAnim;
        }

        if (judgeAnimation != null) {
            judgeAnimation.setAnimation(R.raw.pad_judge_miss);
            judgeAnimation.setSpeed(0.75f);
            judgeAnimation.playAnimation();
        }
    }

    private void playJudgeBad(View pad) {
        LottieAnimationView judgeAnimation = null;
        if (pad == vocalsPad) {
            judgeAnimation = vocalsJudgeAnim;
        } else if (pad == drumsPad) {
            judgeAnimation = drumsJudgeAnim;
        } else if (pad == melodyPad) {
            judgeAnimation = melodyJudgeAnim;
        } else if (pad == bassPad) {
            judgeAnimation = bassJudgeAnim;
        }

        if (judgeAnimation != null) {
            judgeAnimation.setAnimation(R.raw.pad_judge_bad);
            judgeAnimation.setSpeed(0.75f);
            judgeAnimation.playAnimation();
        }
    }

    /**
     * Great and Perfect use an asset in the pad's color; an unknown pad plays nothing.
     */
    private void playJudgeGreat(View pad) {
        LottieAnimationView judgeAnimation = null;
        if (pad == vocalsPad) {
            vocalsJudgeAnim.setAnimation(R.raw.blue_judge_great);
            judgeAnimation = vocalsJudgeAnim;
        } else if (pad == drumsPad) {
            drumsJudgeAnim.setAnimation(R.raw.yellow_judge_great);
            judgeAnimation = drumsJudgeAnim;
        } else if (pad == melodyPad) {
            melodyJudgeAnim.setAnimation(R.raw.pink_judge_great);
            judgeAnimation = melodyJudgeAnim;
        } else if (pad == bassPad) {
            bassJudgeAnim.setAnimation(R.raw.green_judge_great);
            judgeAnimation = bassJudgeAnim;
        }

        if (judgeAnimation != null) {
            judgeAnimation.setSpeed(0.75f);
            judgeAnimation.playAnimation();
        }
    }

    private void playJudgePerfect(View pad) {
        LottieAnimationView judgeAnimation = null;
        if (pad == vocalsPad) {
            vocalsJudgeAnim.setAnimation(R.raw.blue_judge_perfect);
            judgeAnimation = vocalsJudgeAnim;
        } else if (pad == drumsPad) {
            drumsJudgeAnim.setAnimation(R.raw.yellow_judge_perfect);
            judgeAnimation = drumsJudgeAnim;
        } else if (pad == melodyPad) {
            melodyJudgeAnim.setAnimation(R.raw.pink_judge_perfect);
            judgeAnimation = melodyJudgeAnim;
        } else if (pad == bassPad) {
            bassJudgeAnim.setAnimation(R.raw.green_judge_perfect);
            judgeAnimation = bassJudgeAnim;
        }

        if (judgeAnimation != null) {
            judgeAnimation.setSpeed(0.75f);
            judgeAnimation.playAnimation();
        }
    }

    /**
     * Shows the view when its animation starts and hides it when it ends.
     */
    private void attachFadeListener(LottieAnimationView animationView) {
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationView.setVisibility(View.INVISIBLE);
            }

        });
    }

    /**
     * Shows the pad's drop success view at once and hides it after millis through a main-thread
     * Handler, which pauseGame does not cancel.
     */
    private void showDropSuccess(View padToFill, long millis) {
        LottieAnimationView dropSuccessAnimation = null;
        if (padToFill == vocalsPad) {
            dropSuccessAnimation = vocalsDropSuccessAnim;
        } else if (padToFill == drumsPad) {
            dropSuccessAnimation = drumsDropSuccessAnim;
        } else if (padToFill == melodyPad) {
            dropSuccessAnimation = melodyDropSuccessAnim;
        } else if (padToFill == bassPad) {
            dropSuccessAnimation = bassDropSuccessAnim;
        }

        if (dropSuccessAnimation != null) {
            dropSuccessAnimation.setVisibility(View.VISIBLE);
            LottieAnimationView lottieView = dropSuccessAnimation;
            new Handler().postDelayed(() -> hideLottieView(lottieView), millis);
        }
    }

    private static void hideLottieView(LottieAnimationView lottieView) {
        lottieView.setVisibility(View.INVISIBLE);
    }

    /**
     * Plays the pad's two explosion views back to back: the first is sped up to finish in about
     * one second, the second to last millis plus one second. Lottie speed is asset duration over
     * target time, so a 2000 ms asset with a 1000 ms target plays at speed 2. The second view
     * stays in runningAnimations until it ends, so cancelAllAnimations can pause it.
     */
    private void playExplosion(String track, int millis) {
        LottieAnimationView explosionAnimation1 = null;
        LottieAnimationView explosionAnimation2 = null;
        String uid = UUID.randomUUID().toString();
        if (track.equals(vocalsTrack)) {
            explosionAnimation1 = vocalsExplode1Anim;
            explosionAnimation2 = vocalsExplodeAnim;
        } else if (track.equals(drumsTrack)) {
            explosionAnimation1 = drumsExplode1Anim;
            explosionAnimation2 = drumsExplodeAnim;
        } else if (track.equals(melodyTrack)) {
            explosionAnimation1 = melodyExplode1Anim;
            explosionAnimation2 = melodyExplodeAnim;
        } else if (track.equals(bassTrack)) {
            explosionAnimation1 = bassExplode1Anim;
            explosionAnimation2 = bassExplodeAnim;
        }

        if (explosionAnimation2 == null || explosionAnimation1 == null) return;

        runningAnimations.put(uid, explosionAnimation2);

        explosionAnimation1.setSpeed(((float) explosionAnimation1.getDuration()) / 1000);
        explosionAnimation2.setSpeed(((float) explosionAnimation2.getDuration()) / (millis + 1000));
        LottieAnimationView firstExplosion = explosionAnimation1;
        LottieAnimationView secondExplosion = explosionAnimation2;
        explosionAnimation1.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                firstExplosion.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                firstExplosion.setVisibility(View.INVISIBLE);
                secondExplosion.setVisibility(View.VISIBLE);
                secondExplosion.playAnimation();

            }
        });

        explosionAnimation2.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                secondExplosion.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                secondExplosion.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                secondExplosion.setVisibility(View.INVISIBLE);
                runningAnimations.remove(uid);
            }

        });
        explosionAnimation1.playAnimation();
    }

    /**
     * Speeds the pad's progress animation so it spans millis; a 3000 ms asset with 6000 ms left
     * until the cue point ends plays at speed 0.5. It stays in runningAnimations until it ends.
     */
    private void playProgressBar(String track, int millis) {
        LottieAnimationView progressBarAnimation = null;
        String uid = UUID.randomUUID().toString();
        if (track.equals(vocalsTrack)) {
            progressBarAnimation = vocalsProgressAnim;
        } else if (track.equals(drumsTrack)) {
            progressBarAnimation = drumsProgressAnim;
        } else if (track.equals(melodyTrack)) {
            progressBarAnimation = melodyProgressAnim;
        } else if (track.equals(bassTrack)) {
            progressBarAnimation = bassProgressAnim;
        }

        if (progressBarAnimation != null) {
            runningAnimations.put(uid, progressBarAnimation);
            progressBarAnimation.setSpeed(((float) progressBarAnimation.getDuration()) / millis);
            LottieAnimationView lottieView = progressBarAnimation;
            progressBarAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    lottieView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    lottieView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    lottieView.setVisibility(View.INVISIBLE);
                    runningAnimations.remove(uid);
                }
            });

            progressBarAnimation.playAnimation();
        }
    }

    /**
     * Plays the pad's tap success burst at three quarters speed.
     */
    private void playTapSuccess(View pad) {
        LottieAnimationView tapSuccessAnimation = null;
        if (pad == vocalsPad) {
            tapSuccessAnimation = vocalsTapSuccessAnim;
        } else if (pad == drumsPad) {
            tapSuccessAnimation = drumsTapSuccessAnim;
        } else if (pad == melodyPad) {
            tapSuccessAnimation = melodyTapSuccessAnim;
        } else if (pad == bassPad) {
            tapSuccessAnimation = bassTapSuccessAnim;
        }

        if (tapSuccessAnimation != null) {
            tapSuccessAnimation.setSpeed(0.75f);
            tapSuccessAnimation.playAnimation();
        }
    }

    private void setupTapFeedbackLayout() {
        // This listener is never removed, so the tap bursts are realigned to the pads after every
        // layout pass.
        gamePadsLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::alignTapFeedback);
    }

    private void alignTapFeedback() {
        ViewUtils.alignToView(vocalsTapSuccessAnim, vocalsPad, gamePadsLayout);
        ViewUtils.alignToView(melodyTapSuccessAnim, melodyPad, gamePadsLayout);
        ViewUtils.alignToView(drumsTapSuccessAnim, drumsPad, gamePadsLayout);
        ViewUtils.alignToView(bassTapSuccessAnim, bassPad, gamePadsLayout);
    }

    private void styleDeckTitles() {
        EllipsizeHelper.fixEllipsis(deck1Title);
        EllipsizeHelper.fixEllipsis(deck2Title);
        EllipsizeHelper.fixEllipsis(deck3Title);
        EllipsizeHelper.fixEllipsis(deck4Title);
    }

    /**
     * Tints the explosion and tap success layers matched by these key paths with each pad's color:
     * blue vocals, yellow drums, pink melody, green bass.
     */
    private void setupExplosionColors() {
        int blueExplosion = ContextCompat.getColor(this, R.color.colorBlueExplosion);
        int yellowExplosion = ContextCompat.getColor(this, R.color.colorYellowExplosion);
        int pinkExplosion = ContextCompat.getColor(this, R.color.colorPinkExplosion);
        int greenExplosion = ContextCompat.getColor(this, R.color.colorGreenExplosion);
        SimpleColorFilter blue = new SimpleColorFilter(blueExplosion);
        SimpleColorFilter yellow = new SimpleColorFilter(yellowExplosion);
        SimpleColorFilter pink = new SimpleColorFilter(pinkExplosion);
        SimpleColorFilter green = new SimpleColorFilter(greenExplosion);

        KeyPath animExplodeL1 = new KeyPath("FX WH", "FXO WH", "04wh.png");
        KeyPath animTapSuccessL1 = new KeyPath("03wh.png");

        vocalsExplodeAnim.addValueCallback(animExplodeL1, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(blue));
        drumsExplodeAnim.addValueCallback(animExplodeL1, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(yellow));
        melodyExplodeAnim.addValueCallback(animExplodeL1, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(pink));
        bassExplodeAnim.addValueCallback(animExplodeL1, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(green));

        vocalsTapSuccessAnim.addValueCallback(animTapSuccessL1, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(blue));
        drumsTapSuccessAnim.addValueCallback(animTapSuccessL1, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(yellow));
        melodyTapSuccessAnim.addValueCallback(animTapSuccessL1, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(pink));
        bassTapSuccessAnim.addValueCallback(animTapSuccessL1, LottieProperty.COLOR_FILTER, new LottieValueCallback<>(green));
    }


    /**
     * Cue points between prepareCuePoint and their switch in startPadFill; prepareCuePoint refuses
     * a new one at 4. Reset by stopAllPlayers and setupCuePoints.
     */
    private int preparedPlayerCount = 0;
    /**
     * Native ids registered by PlayerLoader.prepareTracks; stopAllPlayers pauses them and then
     * empties the set.
     */
    private HashSet<Integer> playerIds = new HashSet<>();
    /**
     * True between onPause and onResume.
     */
    private boolean backgrounded = false;

    /**
     * Pauses the syncing player, every registered player and ids 0 to 3, the main song's players,
     * each in its own try so one failure does not stop the rest.
     */
    private void stopAllPlayers() {
        try {
            pauseSyncingPlayer();
            preparedPlayerCount = 0;

            for (Integer id : playerIds) {
                try {
                    pausePlayerById(id);

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
            for (int i = 0; i < 4; i++) {
                try {
                    pausePlayerById(i);

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        playerIds.clear();

    }


    /**
     * On the first load it creates the PlayerLoader, creates the syncing player under id 88 from
     * the main song's drums file, prepares every player and waits 3 seconds; later loads
     * re-prepare on the executor and wait 1 second. Either way startPlayers then runs on the main
     * thread. A missing file or JSON key is printed and the load stops here.
     */
    private void setupCuePointsFromJson(JSONObject game, @Nullable Integer resumePosition) {
        try {
            JSONObject files = game.getJSONObject("files");
            String mainTrackFileName = game.getJSONObject("files").getJSONObject("drums").getString("file");

            String sampleFilePath = MashupFiles.findFile(this, mainTrackFileName).getAbsolutePath();

            Completable observable;
            if (playerLoader == null) {
                playerLoader = new PlayerLoader(mashupData);
                createSyncingPlayer(88, sampleFilePath, (float) game.getDouble("bpm"), 0);

                observable = playerLoader.prepareAll().delay(3000L, TimeUnit.MILLISECONDS);
            } else {
                // Later loads reuse the players already created and only rewind them when starting
                // fresh, meaning resumePosition is null.
                observable = Completable.fromAction(() -> preparePlayersFromKeys(files, resumePosition)).delay(1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.from(executor));
            }

            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> startPlayers(files, resumePosition), Throwable::printStackTrace);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For a fresh start each of the main song's players is rewound to 0; a resume skips this
     * because startPlayerAsyncWith prepares each at the resume position.
     */
    private void preparePlayersFromKeys(JSONObject files, @Nullable Integer resumePosition) throws Exception {
        Iterator<String> iterator = files.keys();
        while (iterator.hasNext()) {
            String track = iterator.next();
            if (resumePosition == null) {
                try {
                    preparePlayer(trackIndex(track), 0.0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Ends the loading state and starts play. If the screen went to the background during loading,
     * the players are stopped and the pause button clicked, opening the sheet, whose callback
     * pauses the game so onResume or the resume button can reload later. Otherwise each main song
     * track starts on the executor, the syncing player is prepared at 0 or at player 0's current
     * time, and the clock, progress timer and cue point pipeline start.
     */
    private void startPlayers(JSONObject files, @Nullable Integer resumePosition) throws Exception {
        findViewById(R.id.pause_button).setClickable(true);
        loadingView.setVisibility(View.GONE);
        gamePadsLayout.setVisibility(View.VISIBLE);
        if (backgrounded) {
            stopAllPlayers();
            findViewById(R.id.pause_button).performClick();
            return;
        }

        Iterator<String> iterator = files.keys();
        while (iterator.hasNext()) {
            String track = iterator.next();
            executor.submit(() -> startPlayerAsyncWith(resumePosition, track));
        }


        if (resumePosition != null) {
            prepareSyncingPlayer(getCurrentTimeForPlayer(0));
            startSyncingPlayer(88);
        } else {
            prepareSyncingPlayer(0.0);
            startSyncingPlayer(88);
        }

        // On resume, player 0 at 42000 ms gives gameStartTime = now - 42000, so elapsedMillis
        // continues from 42000.
        gameStartTime = resumePosition == null ? System.currentTimeMillis() : System.currentTimeMillis() - (long) getCurrentTimeForPlayer(0);
        scheduleRepeating(1000L, 1000L, AndroidSchedulers.mainThread(), this::updateProgressBar, null);
        setupCuePoints();

    }

    /**
     * Main song tracks use players 0 to 3, which trackIndex returns directly because PlayerLoader
     * numbers the main song's players from 0.
     */
    private void startPlayerAsyncWith(@Nullable Integer resumePosition, String track) {
        try {
            if (resumePosition != null) {
                preparePlayer(trackIndex(track), resumePosition.intValue());
            }

            startPlayer(trackIndex(track));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs each second on the main thread. The first tick only reads and shows the duration; later
     * ticks end the game once elapsed time reaches it. The bar width is elapsed over duration
     * times screen width, for example 60000 of 240000 ms on 1080 px gives 270 px.
     */
    private void updateProgressBar() throws Exception {
        if (durationMillis == null) {
            int duration = mashupData.getJSONObject("main_song").getInt("duration");
            mainTrackDurationText.setText(AppUtils.formatDuration(duration));
            durationMillis = duration;
        } else if (elapsedMillis() >= durationMillis) {
            endGame();
            durationMillis = null;
            return;
        }
        mainTrackPositionText.setText(AppUtils.formatDuration(elapsedMillis()));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        layoutParams.width = (int) (((double) elapsedMillis()) / durationMillis.intValue() * progressBarWidth);
        progressView.setLayoutParams(layoutParams);
    }


    /**
     * Rebuilds the cue point pools from the other songs. Song i becomes deck i + 2, so songs 0 to
     * 2 map to decks 2 to 4, and each cue point takes its audio file from its own song's file
     * entry for that track. Each track's list is shuffled and then stably sorted by main song
     * start, so cue points sharing a start end in random order. The pools are copies that
     * createMixWindow trims; window polling starts last.
     */
    private void setupCuePoints() {
        gamePaused = false;
        preparedPlayerCount = 0;
        unsortedCuePointsByTrack.clear();
        playingCuePoints.clear();
        playedStartTimes.clear();
        try {

            JSONArray nonMainSongs = mashupData.getJSONArray("other_songs");

            unsortedCuePointsByTrack.put(drumsTrack, new ArrayList<>());
            unsortedCuePointsByTrack.put(melodyTrack, new ArrayList<>());
            unsortedCuePointsByTrack.put(bassTrack, new ArrayList<>());
            unsortedCuePointsByTrack.put(vocalsTrack, new ArrayList<>());
            int count = 0;
            for (int i = 0; i < nonMainSongs.length(); i++) {
                JSONObject song = nonMainSongs.getJSONObject(i);
                JSONObject files = song.getJSONObject("files");
                JSONArray cuePoints = song.getJSONArray("cue_points");
                int len = cuePoints.length();
                for (int j = 0; j < len; j++) {
                    JSONObject jsonObject = cuePoints.getJSONObject(j);
                    String track = jsonObject.getString("track");

                    CuePoint cuePoint = new CuePoint(jsonObject, i + 2, files.getJSONObject(track).getString("file"), song.getString("title"));
                    // A track name outside the four keys returns no list here, and the
                    // NullPointerException ends setup in the catch.
                    unsortedCuePointsByTrack.get(cuePoint.track).add(cuePoint);
                    count++;
                }
            }

            System.out.println("The number of points is " + count);

            for (Map.Entry<String, List<CuePoint>> entry : unsortedCuePointsByTrack.entrySet()) {
                Collections.shuffle(entry.getValue());
                Collections.shuffle(entry.getValue());

                Collections.sort(entry.getValue());
                cuePointPoolByTrack.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            refreshPadStates();
            scheduleWindowCheck();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void scheduleWindowCheck() {
        // First check after one second, then every 500 ms on the main thread.
        scheduleRepeating(1000L, 500L, AndroidSchedulers.mainThread(), this::spawnMixWindow, null);
    }

    /**
     * Opens at most one new window per tick and none while a window is being dragged. The window
     * expires 2 seconds before its cue point start; for example start 30000 with 26000 elapsed
     * gives a 2000 ms delay. The same expiry runs as onCancel, so a pause that disposes the timer
     * also closes the window.
     */
    private void spawnMixWindow() throws Exception {
        if (draggedWindow != null) {
            return;
        }

        refreshPadStates();
        MixWindow mixWindow = createMixWindow(null, null);
        if (mixWindow != null) {

            //Adding mix window to the collection of existent windows each with its deck id
            activeWindows.put(mixWindow.deckId, mixWindow);
            if (mixingAllowed) activateWindowTracks(mixWindow);

            updateDeckAlpha(mixWindow.deckId);
            Action action = () -> expireMixWindow(mixWindow);
            scheduleAfterDelay(mixWindow.endTimeMillis - elapsedMillis() - 2000L, AndroidSchedulers.mainThread(), action, action);
        }
    }


    /**
     * Counts a possible miss first, then removes the window only if it is still the one stored for
     * its deck, so a later window on that deck is left alone. Its tracks' inner circles and curves
     * are hidden and the lights recomputed.
     */
    private void expireMixWindow(MixWindow mixWindow) throws Exception {


        registerMissOnExpiry(mixWindow.endTimeMillis);
        if (activeWindows.get(mixWindow.deckId) != null && activeWindows.get(mixWindow.deckId) == mixWindow) {

            mixWindow.removeTrack(null);
            activeWindows.remove(mixWindow.deckId);
            hideTrack(null, mixWindow.deckId);
            refreshTrackLights();
        }
    }

    // Counts a miss when the only open window expires without any of its cue points being dropped
    private void registerMissOnExpiry(long start) {
        // endTimeMillis holds the window's shared cue point start, the same key a drop stores in
        // playedStartTimes.
        if (activeWindows.size() == 1 && (playedStartTimes.get(start) == null || !playedStartTimes.get(start))) {
            registerMiss();
        }
    }

    /**
     * Lights tracks of a new window within limits: across all open windows, including this one,
     * fewer than four must be lit, and each window may light two, or one once any window has lit
     * two. For example an older window with two lit tracks leaves the new one lighting one.
     */
    private void activateWindowTracks(MixWindow mixWindow) {
        int windowsTracksCount = 0;
        int activationLimit = 2;

        for (Integer key : activeWindows.keySet()) {
            MixWindow window = activeWindows.get(key);
            windowsTracksCount += window.activationCount;
            if (window.activationCount >= 2)
                activationLimit = 1;
        }


        if (windowsTracksCount < 4) {
            for (String track : mixWindow.cuePointsByTrack.keySet()) {
                if (mixWindow.activationCount < activationLimit) {
                    ++mixWindow.activationCount;
                    showTrack(track, mixWindow.deckId);
                } else return;
            }
        }
    }

    /**
     * Picks the next window from cue points starting 2 to 7 seconds ahead, read in start order.
     * Candidates whose track is prepared or playing, or whose deck already has a window, are
     * skipped; those starting before the range leave the pool, and the first past it stops the
     * scan. The first eligible candidate fixes deck and start, and others sharing both join, up to
     * four. For example at 10000 ms, deck 3 bass and drums at 13000 form a window and a deck 2
     * vocal at 14000 stops the scan.
     */
    private MixWindow createMixWindow(@Nullable String track, @Nullable Integer deck) {
        try {
            long start = elapsedMillis() + 2000;

            long end = 5000 + start;
            List<CuePoint> allCuePoints = new ArrayList<>();

            for (Map.Entry<String, List<CuePoint>> entry : cuePointPoolByTrack.entrySet()) {
                allCuePoints.addAll(entry.getValue());
            }

            Collections.shuffle(allCuePoints);
            Collections.shuffle(allCuePoints);
            Collections.sort(allCuePoints);

            LinkedHashMap<String, CuePoint> cuePoints = new LinkedHashMap<>();
            Integer windowDeck = null;
            Long windowStart = null;
            while (!allCuePoints.isEmpty()) {
                CuePoint candidate = allCuePoints.get(0);
                allCuePoints.remove(0);
                // The only caller passes null for both track and deck, so neither filter applies
                // there.
                if ((track == null || track.equals(candidate.track)) && (deck == null || deck.intValue() == candidate.deck)
                        && !preparedCuePoints.containsKey(candidate.track) && !playingCuePoints.containsKey(candidate.track) && !activeWindows.containsKey(candidate.deck)) {
                    if (candidate.mainSongPositionStart < start) {
                        cuePointPoolByTrack.get(candidate.track).remove(candidate);
                    } else {
                        if (candidate.mainSongPositionStart > end) {
                            break;
                        }

                        if (windowDeck == null) {
                            windowDeck = candidate.deck;
                            windowStart = candidate.mainSongPositionStart;
                            cuePoints.put(candidate.track, candidate);
                            indexCuePoint(candidate);
                        } else if (windowDeck.intValue() == candidate.deck && windowStart.longValue() == candidate.mainSongPositionStart) {
                            cuePoints.put(candidate.track, candidate);
                            indexCuePoint(candidate);

                        } else if (candidate.mainSongPositionStart > windowStart) {
                            break;
                        }

                        if (cuePoints.size() >= 4)
                            break;
                    }
                }
            }


            if (windowDeck != null && !cuePoints.isEmpty()) {
                return new MixWindow(windowDeck, cuePoints, windowStart);
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Groups offered cue points by main song start time.
     */
    private void indexCuePoint(CuePoint cuePoint) throws Exception {
        if (!cuePointsByStart.containsKey(cuePoint.mainSongPositionStart))
            cuePointsByStart.put(cuePoint.mainSongPositionStart, new HashSet<>());
        cuePointsByStart.get(cuePoint.mainSongPositionStart).add(cuePoint);
    }

    /**
     * Per-track lists rebuilt by setupCuePoints.
     */
    private final Map<String, List<CuePoint>> unsortedCuePointsByTrack = new HashMap<>();
    /**
     * Per-track candidates still ahead; createMixWindow removes those already passed.
     */
    private final Map<String, List<CuePoint>> cuePointPoolByTrack = new HashMap<>();
    /**
     * Running Lottie views keyed by a random id; cancelAllAnimations pauses them all.
     */
    private Map<String, LottieAnimationView> runningAnimations = new HashMap<>();


    private void animateCuePointProgress(CuePoint cuePoint) {
        Logger.logDebug("This is inside the progress");
        // Time left until the cue point ends, used as the length of both effects.
        int millis = (int) (cuePoint.mainSongPositionEnd - elapsedMillis());
        playExplosion(cuePoint.track, millis);
        playProgressBar(cuePoint.track, millis);
    }

    /**
     * Maps vocal, melody, bass and drums to 0 to 3, the player slot within a song; an unknown name
     * prints a stack trace and returns 4.
     */
    private int trackIndex(String track) {
        switch (track) {
            case "vocal":
                return 0;
            case "melody":
                return 1;
            case "bass":
                return 2;
            case "drums":
                return 3;
        }

        (new RuntimeException("invalid track " + track)).printStackTrace();
        return 4;
    }

    /**
     * Readies a dropped cue point and schedules its switch. A second cue point for a prepared
     * track throws; a fifth pending one, or one starting 15 seconds or more away, is ignored. The
     * cue player is prepared at its source position and pitch, and if a cue point already plays
     * this track the main player is re-prepared at this cue start. Then three timers run: the
     * switch at the cue start, the drop success view until three beats before, and the pad fill
     * from then to the switch.
     */
    private void prepareCuePoint(String track, @NonNull CuePoint cuePoint) throws Exception {

        if (preparedCuePoints.containsKey(track)) {
            throw new IllegalStateException("Quepoint is already prepared for this track ...." + preparedCuePoints);
        }
        if (preparedPlayerCount >= 4) {
            return;
        }

        if (cuePoint.mainSongPositionStart - elapsedMillis() >= 15000L) {
            System.out.println("Cuepoint is out of bound ---- it starts in " + (cuePoint.mainSongPositionStart - elapsedMillis()) + " mills");
            return;
        }
        try {
            ++preparedPlayerCount;

            // True when no cue point plays this track, so the main song's own player is the one
            // being replaced.
            boolean isFirstTime = playingCuePoints.get(track) == null;
            preparedCuePoints.put(track, cuePoint);
            updateDeckAlpha(cuePoint.deck);
            // The first Single yields the cue point's player id looked up by file, the second the
            // main song player for the track, one of ids 0 to 3.
            Single.zip(preparePlayerAsync(cuePoint.fileName, (int) cuePoint.positionStart, cuePoint.pitchShift), Single.just(trackIndex(track)).map(trackPlayerId -> {

                if (!isFirstTime)
                    preparePlayerWithPitch(trackPlayerId, cuePoint.mainSongPositionStart, cuePoint.pitchShift);

                return trackPlayerId;

            }), MashupsActivity::pairOf).subscribe(playerIdPair -> {
                Integer nextPlayerId = playerIdPair[0];
                Integer trackPlayerId = playerIdPair[1];
                //Cue preparedPoint is ready
                //Configure timer
                long currentTimeMillis = elapsedMillis();
                long millis = cuePoint.mainSongPositionStart - currentTimeMillis;
                Logger.logInfo("Switching time is " + millis);

                //Store the player ID on the CuePoint
                cuePoint.playerId = nextPlayerId;
                //Get ready animation

                View pad = getPadForTrack(cuePoint.track);
                // Only the unkeyed tags are cleared; a null pad tag means no cross-fade is running
                // and a null fill tag means no scoring tap yet, while the keyed track tags stay.
                pad.setTag(null);
                LottieAnimationView padFillAnimation = getPadFillAnimation(cuePoint.track);
                padFillAnimation.setTag(null);

                long preparedAt = System.currentTimeMillis();
                String keyName = UUID.randomUUID().toString();

                // Called with true when the tap came before the switch, and with false when it
                // came during the cross-fade, whose players are already running.
                Consumer<Boolean> onUserClicked = userClicked -> onCuePointUserAction(isFirstTime, track, cuePoint, nextPlayerId, trackPlayerId, userClicked);
                Action onSwitch = () -> startPadFill(track, cuePoint, padFillAnimation, nextPlayerId, isFirstTime, trackPlayerId, pad, onUserClicked);

                // When the fill ends the tap stays allowed for the mercy delay, then the click
                // listener is removed; a cancel removes it at once.
                Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        Logger.logDebug("onAnimationStart");
                        padFillAnimation.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Logger.logDebug("onAnimationEnd");
                        try {
                            //The animation is over, it is safe to remove its reference from pool
                            runningAnimations.remove(keyName);
                            new Handler().postDelayed(() -> {
                                pad.setOnClickListener(null);
                                pad.setTag(null);
                                padFillAnimation.setVisibility(View.INVISIBLE);
                                Logger.logDebug("After 200ms mercy delay");
                            }, MixingScorer.mercyDelayMs);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        Logger.logDebug("onAnimationCancel");
                        try {

                            padFillAnimation.setVisibility(View.INVISIBLE);
                            pad.setOnClickListener(null);
                            pad.setTag(null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                };

                View.OnClickListener padClickListener = v -> onPadTapped(pad, keyName, padFillAnimation, cuePoint, preparedAt, v);
                Logger.logInfo("Cueing point " + cuePoint + "\tMain song position " + elapsedMillis());

                // If a pause disposes this timer, both the cue player and the main track player
                // are paused.
                scheduleAfterDelay(millis, Schedulers.io(), onSwitch, () -> pausePlayerPair(nextPlayerId, trackPlayerId));

                // Example at 120 bpm, 500 ms a beat: with the switch 8000 ms away the drop success
                // shows for 6500 ms and the fill runs the last 1500 ms.
                long millisBefore3BeatsNewDelay = millis - millisPerBeat * 3L;

                Logger.logInfo("drop success animation duration: " + millisBefore3BeatsNewDelay);

                showDropSuccess(pad, millisBefore3BeatsNewDelay);

                scheduleAfterDelay(millisBefore3BeatsNewDelay, AndroidSchedulers.mainThread(), () -> startDropAnimation(cuePoint, padFillAnimation, listener, pad, padClickListener, keyName), () -> stopAndHide(padFillAnimation));
            }, Throwable::printStackTrace);
        } catch (Exception ex) {
            ex.printStackTrace();
            playingCuePoints.remove(track);
        }
    }

    /**
     * Zip combiner; index 0 is the cue point's player, index 1 the main song player for the track.
     */
    private static Integer[] pairOf(Integer first, Integer second) throws Exception {
        return new Integer[]{first, second};
    }

    /**
     * Records the cue point as playing for its track. The player it replaces is the main track
     * player on first use, else the previous cue point's player; with userClicked true the cue
     * player starts now and that player is paused. Then the end timer is set for the cue point's
     * length, the main track player is prepared at the cue end with no pitch so it can take over,
     * and the progress effects start on the UI thread.
     */
    private void onCuePointUserAction(boolean isFirstTime, String track, @NonNull CuePoint cuePoint, Integer nextPlayerId, Integer trackPlayerId, Boolean userClicked) throws Exception {

        Logger.logDebug("Inside onUserClicked: " + userClicked);
        int prevPlayerId;
        if (isFirstTime) {
            prevPlayerId = trackIndex(track);
        } else {
            prevPlayerId = playingCuePoints.get(track).playerId;
        }

        playingCuePoints.put(track, cuePoint);
        if (userClicked) {
            executor.submit(() -> startPlayerAsync(nextPlayerId));
            if (isFirstTime) {
                pausePlayer(prevPlayerId);
            } else {
                pausePlayerById(prevPlayerId);
            }
        }
        System.out.println("last player id " + prevPlayerId);

        cuePoint.startPlayback(() -> onCuePointPlayFinished(cuePoint, track, trackPlayerId, nextPlayerId), () -> pausePlayerPair(nextPlayerId, trackPlayerId));

        preparePlayerCompletable(trackPlayerId.intValue(), cuePoint.mainSongPositionEnd, 0).subscribe(() -> {
        }, Throwable::printStackTrace);

        // This may run on an io thread, so the Lottie work is posted to the UI thread.
        runOnUiThread(() -> showCuePointProgress(cuePoint));

    }

    private void startPlayerAsync(Integer nextPlayerId) {
        startPlayer(nextPlayerId);
    }

    /**
     * Runs on the executor once the cue point's length has passed. If another cue point is
     * prepared for this track, the main track player is paused so the next one can take over.
     * Otherwise the main track player restarts and the entry is removed, but only if this cue
     * point is still the current one, and the cue player is paused. The pad display is redrawn on
     * the UI thread either way.
     */
    private void onCuePointPlayFinished(@NonNull CuePoint cuePoint, String track, Integer trackPlayerId, Integer nextPlayerId) throws Exception {
        try {
            System.out.println("Cuepoint play finished " + cuePoint);

            CuePoint current = playingCuePoints.get(track);

            if (preparedCuePoints.containsKey(track)) {
                pausePlayer(trackPlayerId);
            } else {
                if (current != null && current == cuePoint) {
                    try {
                        startPlayer(trackPlayerId);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                    //If the cuepoint that has been started to play is the one to be played
                    playingCuePoints.remove(track);
                }
                pausePlayerById(nextPlayerId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            runOnUiThread(this::refreshPadStates);

        }
    }

    private void pausePlayerPair(Integer nextPlayerId, Integer trackPlayerId) throws Exception {
        pausePlayerById(nextPlayerId);
        pausePlayerById(trackPlayerId);

    }

    private void showCuePointProgress(@NonNull CuePoint cuePoint) {
        animateCuePointProgress(cuePoint);
    }

    /**
     * Runs on an io thread at the cue start and does nothing while paused. A second later the
     * prepared mark is released. If a scoring tap already came, the switch completes at once
     * through onUserClicked(true). Otherwise the cue player starts silent, and unless this is the
     * track's first cue point the main track player starts too; a ten-step cross-fade then runs
     * over the mercy delay while a tap can still cancel it.
     */
    private void startPadFill(String track, @NonNull CuePoint cuePoint, LottieAnimationView padFillAnimation, Integer nextPlayerId, boolean isFirstTime, Integer trackPlayerId, View pad, Consumer<Boolean> onUserClicked) throws Exception {
        Logger.logDebug("Inside onSwitch");

        if (gamePaused)
            return;


        Action abandonCuePoint = () -> releaseCuePoint(track, cuePoint);
        scheduleAfterDelay(1000L, Schedulers.io(), abandonCuePoint, abandonCuePoint);

        Logger.logDebug("We check padFillAnimation's TAG");
        if (padFillAnimation.getTag() == null) {
            Logger.logDebug("padFillAnimation's TAG is null");
            setPlayerVolume(nextPlayerId, 0f);
            executor.submit(() -> startPlayerWorker(nextPlayerId));
            if (!isFirstTime)
                startPlayer(trackPlayerId);

            // Cross-fades the two players in ten steps over the mercy window
            Disposable d = Observable.intervalRange(0L, 10L, 0L, MixingScorer.mercyDelayMs / 10, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribe(step -> rampVolumes(nextPlayerId, trackPlayerId, step), Throwable::printStackTrace, () -> finishPadFill(trackPlayerId, isFirstTime, nextPlayerId, track));
            // Added so a pause disposes the fade; with step k from 0 to 9 the new player gets k/10
            // and the old 1 - k/10, and on completion finishPadFill sets full volume.
            disposables.add(d);

            // A scoring tap during the fade runs this Runnable through onPadTapped.
            pad.setTag((Runnable) () -> cancelPadFill(d, nextPlayerId, trackPlayerId, pad, onUserClicked, cuePoint));
        } else {
            Logger.logDebug("padFillAnimation's TAG is not null so call onUserClicked.accept(true) ");
            onUserClicked.accept(true);
        }


        runOnUiThread(this::refreshPadStates);
        runOnUiThread(() -> refreshCuePointDeckOnRelease(cuePoint));
        // The pending count drops here whether or not a tap came.
        --preparedPlayerCount;

        playedCuePoints.add(cuePoint);
    }

    /**
     * Identity check, so a newer cue point prepared for the same track is not removed.
     */
    private void releaseCuePoint(String track, @NonNull CuePoint cuePoint) throws Exception {
        if (preparedCuePoints.containsKey(track) && preparedCuePoints.get(track) == cuePoint) {
            preparedCuePoints.remove(track);
        }
    }

    private void startPlayerWorker(Integer nextPlayerId) {
        startPlayer(nextPlayerId);
    }

    /**
     * For example step 3 gives 0.3 to the new player and 0.7 to the old one.
     */
    private void rampVolumes(Integer nextPlayerId, Integer trackPlayerId, Long step) throws Exception {
        Logger.logDebug("rampAudio: " + step);
        float volume = (float) (step / 10.0);
        setPlayerVolume(nextPlayerId, volume);
        setPlayerVolume(trackPlayerId, 1.0f - volume);
        System.out.println("Volume " + volume);
    }

    /**
     * The fade finished without a tap, so the switch is undone: the main track player returns to
     * full volume. On first use the cue player is paused; otherwise the previous cue player is
     * paused, its entry removed and the main track player started.
     */
    private void finishPadFill(Integer trackPlayerId, boolean isFirstTime, Integer nextPlayerId, String track) throws Exception {
        setPlayerVolume(trackPlayerId, 1.0f);
        if (isFirstTime) {
            pausePlayerById(nextPlayerId);
            setPlayerVolume(nextPlayerId, 1.0f);

        } else {
            pausePlayerById(playingCuePoints.get(track).playerId);
            playingCuePoints.remove(track);
            startPlayer(trackPlayerId);
        }
    }

    /**
     * A scoring tap came during the fade: the ramp stops, the cue player goes to full volume, the
     * main track player is paused and reset to full volume, and the cue point is recorded as
     * playing without starting players again.
     */
    private void cancelPadFill(Disposable d, Integer nextPlayerId, Integer trackPlayerId, View pad, Consumer<Boolean> onUserClicked, @NonNull CuePoint cuePoint) {

        Logger.logDebug("Inside pad.setTag");
        try {
            d.dispose();
            disposables.delete(d);
            setPlayerVolume(nextPlayerId, 1.0f);
            pausePlayer(trackPlayerId);
            setPlayerVolume(trackPlayerId, 1.0f);
            pad.setTag(null);
            Logger.logDebug("Inside pad.setTag's runnable ");
            onUserClicked.accept(false);

            runOnUiThread(this::refreshPadStates);
            runOnUiThread(() -> refreshCuePointDeck(cuePoint));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void refreshCuePointDeck(@NonNull CuePoint cuePoint) {
        updateDeckAlpha(cuePoint.deck);
    }

    private void refreshCuePointDeckOnRelease(@NonNull CuePoint cuePoint) {
        updateDeckAlpha(cuePoint.deck);
    }

    /**
     * Handles the single tap allowed per cue point. The fill stops and the scorer rates the tap;
     * more than 30 points is a hit, whose id moves to the hit list and whose time since
     * preparation is stored on the fill view for startPadFill. If the cross-fade is running, its
     * cancel Runnable completes the switch. Any positive score extends the hit streak and updates
     * the score; for example 20 points show Miss but still count toward the hit streak.
     */
    private void onPadTapped(View pad, String animationKey, LottieAnimationView padFillAnimation, @NonNull CuePoint cuePoint, long preparedAt, View view) {
        Logger.logDebug("pad.setOnClickListener");
        try {
            pad.setOnClickListener(null);

            if (runningAnimations.containsKey(animationKey))
                runningAnimations.get(animationKey).cancelAnimation();
            padFillAnimation.setVisibility(View.INVISIBLE);
            double points = mixingScorer.recordTap(cuePoint, elapsedMillis());

            //Points must be greater than 30
            if (points > 30) {
                Logger.logDebug("points_out_of_100: %f", points);
                hitCuePointIds.add(Integer.parseInt(cuePoint.cuePointId));
                missedCuePointIds.remove(Integer.valueOf(cuePoint.cuePointId));

                // Any non-null tag tells startPadFill that a scoring tap came before the switch.
                padFillAnimation.setTag(System.currentTimeMillis() - preparedAt);
                if (pad.getTag() != null) {
                    Logger.logDebug("pad.getTag() != null");
                    ((Runnable) pad.getTag()).run();
                } else {
                    Logger.logDebug("pad.getTag() == null");
                }
            }

            showPadJudge(pad, points);
            Map<String, String> map = new HashMap<>();
            map.put("cue_point_start", Long.toString(cuePoint.mainSongPositionStart));
            map.put("cue_point_id", cuePoint.cuePointId);
            map.put("score", Integer.toString((int) points));

            EventTracker.onEventValue(this, "cue_point_hit", map, (int) (elapsedMillis() - cuePoint.mainSongPositionStart));
            if (points > 0) {
                registerHit();
                score = mixingScorer.currentScore();
                userPointsText.setText(getString(R.string.points, score));
                YoYo.with(randomShakeTechnique()).duration(300).repeat(3).playOn(userPointsText);
            } else {
                registerMiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the main thread three beats before the switch. The fill is sped up to end at the cue
     * start, and taps open once its progress passes (T - mercy) / T. For example T = 1500 ms with
     * a 200 ms mercy delay gives 0.867, so taps open at 1300 ms.
     */
    private void startDropAnimation(@NonNull CuePoint cuePoint, LottieAnimationView padFillAnimation, Animator.AnimatorListener listener, View pad, View.OnClickListener padClickListener, String keyName) throws Exception {
        Logger.logDebug("After drop success animation we add animator listener for padFillAnimation");

        long animationTime = cuePoint.mainSongPositionStart - elapsedMillis();
        float animationTimeF = animationTime;
        float mercyWindowDelay = (animationTimeF - MixingScorer.mercyDelayMs) / animationTimeF;
        Logger.logInfo("animationTime: " + animationTime + " | mercyWindowDelay: " + mercyWindowDelay);

        padFillAnimation.addAnimatorListener(listener);
        padFillAnimation.setSpeed(padFillAnimation.getDuration() / animationTimeF);

        padFillAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if ((Float) animation.getAnimatedValue() > mercyWindowDelay) {
                    //Enable the hit or miss
                    padFillAnimation.removeUpdateListener(this);
                    pad.setOnClickListener(padClickListener);

                }
            }
        });

        padFillAnimation.playAnimation();
        runningAnimations.put(keyName, padFillAnimation);

        CuePointTracker.trackCuePointAppear(this, cuePoint, animationTime);

    }

    /**
     * Runs if a pause disposes the drop animation timer before it fires.
     */
    private static void stopAndHide(LottieAnimationView padFillAnimation) throws Exception {
        padFillAnimation.cancelAnimation();
        padFillAnimation.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels view animators and pauses every tracked Lottie view, then forgets them; pausing
     * leaves each view at its current frame.
     */
    private void cancelAllAnimations() {

        try {

            for (Map.Entry<String, ViewPropertyAnimator> entry : trackAnimators.entrySet()) {
                try {
                    entry.getValue().setListener(null);
                    entry.getValue().cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            trackAnimators.clear();

            for (Map.Entry<String, LottieAnimationView> lottieAnimationViewEntry : runningAnimations.entrySet()) {
                lottieAnimationViewEntry.getValue().pauseAnimation();
            }
            runningAnimations.clear();

        } catch (Exception ex) {
            Logger.logInfoWithError(ex, "Error while cancelling all the animations");
        }
    }


    /**
     * Deck 1 views show the main song's tracks.
     */
    TextView deck1Title;
    View deck1Tracks;
    private FrameLayout deck1VocalsOuter;
    private View deck1VocalsInner;
    private FrameLayout deck1DrumsOuter;
    private View deck1DrumsInner;
    private FrameLayout deck1BassOuter;
    private View deck1BassInner;
    private FrameLayout deck1MelodyOuter;
    private View deck1MelodyInner;
    ImageView deck1PlayingIndicator;

    private View deck2Component;
    TextView deck2Title;
    View deck2Tracks;
    private FrameLayout deck2VocalsOuter;
    private View deck2VocalsInner;
    private FrameLayout deck2DrumsOuter;
    private View deck2DrumsInner;
    private FrameLayout deck2BassOuter;
    private View deck2BassInner;
    private FrameLayout deck2MelodyOuter;
    private View deck2MelodyInner;
    ImageView deck2PlayingIndicator;

    private View deck3Component;
    TextView deck3Title;
    View deck3Tracks;
    private FrameLayout deck3VocalsOuter;
    private View deck3VocalsInner;
    private FrameLayout deck3DrumsOuter;
    private View deck3DrumsInner;
    private FrameLayout deck3BassOuter;
    private View deck3BassInner;
    private FrameLayout deck3MelodyOuter;
    private View deck3MelodyInner;
    ImageView deck3PlayingIndicator;

    private View deck4Component;
    TextView deck4Title;
    View deck4Tracks;
    private FrameLayout deck4VocalsOuter;
    private View deck4VocalsInner;
    private FrameLayout deck4DrumsOuter;
    private View deck4DrumsInner;
    private FrameLayout deck4BassOuter;
    private View deck4BassInner;
    private FrameLayout deck4MelodyOuter;
    private View deck4MelodyInner;
    ImageView deck4PlayingIndicator;


    private void showImageView(ImageView trackIndicator) {
        trackIndicator.setVisibility(View.VISIBLE);
    }

    private void hideImageView(ImageView imageView) {
        imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * GONE, unlike INVISIBLE, also frees the layout space.
     */
    private void hideViews(View v1, View v2, View v3, View v4) {
        try {
            v1.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
            v3.setVisibility(View.GONE);
            v4.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private TextView userPointsText;

    LottieAnimationView vocalsDropSuccessAnim;
    LottieAnimationView vocalsPadFillAnim;
    LottieAnimationView vocalsTapSuccessAnim;
    LottieAnimationView vocalsExplodeAnim;
    LottieAnimationView vocalsExplode1Anim;
    LottieAnimationView vocalsJudgeAnim;
    LottieAnimationView vocalsProgressAnim;

    LottieAnimationView drumsDropSuccessAnim;
    LottieAnimationView drumsPadFillAnim;
    LottieAnimationView drumsTapSuccessAnim;
    LottieAnimationView drumsExplodeAnim;
    LottieAnimationView drumsExplode1Anim;
    LottieAnimationView drumsJudgeAnim;
    LottieAnimationView drumsProgressAnim;

    LottieAnimationView melodyDropSuccessAnim;
    LottieAnimationView melodyPadFillAnim;
    LottieAnimationView melodyTapSuccessAnim;
    LottieAnimationView melodyExplodeAnim;
    LottieAnimationView melodyExplode1Anim;
    LottieAnimationView melodyJudgeAnim;
    LottieAnimationView melodyProgressAnim;

    LottieAnimationView bassDropSuccessAnim;
    LottieAnimationView bassPadFillAnim;
    LottieAnimationView bassTapSuccessAnim;
    LottieAnimationView bassExplodeAnim;
    LottieAnimationView bassExplode1Anim;
    LottieAnimationView bassJudgeAnim;
    LottieAnimationView bassProgressAnim;

    /**
     * Wrapper over the native pause.
     */
    private void pausePlayerById(int id) {
        pausePlayer(id);

    }


    /**
     * Looks up the player created for this file and prepares it; when that completes the id is
     * emitted. An unknown file makes the unboxing throw, and Single.create routes that to onError.
     */
    private void preparePlayerOn(String file, Integer startTime, int pitchShift, SingleEmitter emitter) throws Exception {
        int id = playerLoader.playerIdsByFile.get(file);
        preparePlayerCompletable(id, startTime.intValue(), pitchShift).subscribe(() -> emitPlayerId(emitter, id), emitter::onError);
    }

    private static void emitPlayerId(SingleEmitter emitter, int playerId) throws Exception {
        emitter.onSuccess(playerId);
    }


    private MixingScorer mixingScorer;

    /**
     * Preparation runs on io and the id arrives on the main thread.
     */
    private Single<Integer> preparePlayerAsync(String file, Integer startTime, int pitchShift) {
        Single observable = Single.create(emitter -> preparePlayerOn(file, startTime, pitchShift, emitter));
        observable = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    /**
     * Runs the native prepare on the executor and completes on the main thread.
     */
    private Completable preparePlayerCompletable(int id, long startTime, int pitch) {
        return Completable.fromAction(() -> preparePlayerWithPitchNow(id, startTime, pitch))
                .subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread());
    }

    private void preparePlayerWithPitchNow(int id, long startTime, int pitch) throws Exception {
        preparePlayerWithPitch(id, startTime, pitch);
    }

    /**
     * Window start times offered this game; logged and cleared by endGame.
     */
    private HashSet<Long> mixingOpportunityTimes = new HashSet<>();

    /**
     * Start times of dropped cue points; cleared by setupCuePoints.
     */
    HashMap<Long, Boolean> playedStartTimes = new HashMap<>();


    /**
     * Start time to cue points offered in windows; cleared on each load.
     */
    private Map<Long, HashSet<CuePoint>> cuePointsByStart = new HashMap<>();

    /**
     * Deck id to its open window; createMixWindow skips decks already here, so a deck has at most
     * one.
     */
    private HashMap<Integer, MixWindow> activeWindows = new HashMap<>();


    private void hideTrackInner(String track, int deckId) {
        getTrackInnerView(track, deckId).setVisibility(View.GONE);
    }

    private void showTrackInner(String track, int deckId) {
        getTrackInnerView(track, deckId).setVisibility(View.VISIBLE);
    }

    /**
     * Unknown names fall back to the bass pad; getPadFillAnimation does the same.
     */
    private View getPadForTrack(String track) {
        switch (track) {
            case "bass":
                return bassPad;
            case "drums":
                return drumsPad;
            case "melody":
                return melodyPad;
            case "vocal":
                return vocalsPad;
        }
        return bassPad;
    }

    private LottieAnimationView getPadFillAnimation(String track) {
        switch (track) {
            case "bass":
                return bassPadFillAnim;
            case "drums":
                return drumsPadFillAnim;
            case "melody":
                return melodyPadFillAnim;
            case "vocal":
                return vocalsPadFillAnim;
        }

        return bassPadFillAnim;
    }


    /**
     * Unknown decks fall back to deck 1 and unknown tracks to deck 1 bass; getTrackInnerView
     * follows the same rule.
     */
    private View getTrackOuterView(String track, int deckId) {
        switch (track) {
            case "bass":
                switch (deckId) {
                    case 1:
                        return deck1BassOuter;
                    case 2:
                        return deck2BassOuter;
                    case 3:
                        return deck3BassOuter;
                    case 4:
                        return deck4BassOuter;
                }

                return deck1BassOuter;

            case "drums":
                switch (deckId) {
                    case 1:
                        return deck1DrumsOuter;
                    case 2:
                        return deck2DrumsOuter;
                    case 3:
                        return deck3DrumsOuter;
                    case 4:
                        return deck4DrumsOuter;
                }

                return deck1DrumsOuter;

            case "melody":
                switch (deckId) {
                    case 1:
                        return deck1MelodyOuter;
                    case 2:
                        return deck2MelodyOuter;
                    case 3:
                        return deck3MelodyOuter;
                    case 4:
                        return deck4MelodyOuter;
                }

                return deck1MelodyOuter;
            case "vocal":
                switch (deckId) {
                    case 1:
                        return deck1VocalsOuter;
                    case 2:
                        return deck2VocalsOuter;
                    case 3:
                        return deck3VocalsOuter;
                    case 4:
                        return deck4VocalsOuter;
                }

                return deck1VocalsOuter;

        }

        return deck1BassOuter;
    }

    private View getTrackInnerView(String track, int deckId) {
        switch (track) {
            case "bass":
                switch (deckId) {
                    case 1:
                        return deck1BassInner;
                    case 2:
                        return deck2BassInner;
                    case 3:
                        return deck3BassInner;
                    case 4:
                        return deck4BassInner;
                }

                return deck1BassInner;

            case "drums":
                switch (deckId) {
                    case 1:
                        return deck1DrumsInner;
                    case 2:
                        return deck2DrumsInner;
                    case 3:
                        return deck3DrumsInner;
                    case 4:
                        return deck4DrumsInner;
                }

                return deck1DrumsInner;

            case "melody":
                switch (deckId) {
                    case 1:
                        return deck1MelodyInner;
                    case 2:
                        return deck2MelodyInner;
                    case 3:
                        return deck3MelodyInner;
                    case 4:
                        return deck4MelodyInner;
                }

                return deck1MelodyInner;
            case "vocal":
                switch (deckId) {
                    case 1:
                        return deck1VocalsInner;
                    case 2:
                        return deck2VocalsInner;
                    case 3:
                        return deck3VocalsInner;
                    case 4:
                        return deck4VocalsInner;
                }

                return deck1VocalsInner;

        }

        return deck1BassInner;
    }


    /**
     * A flashing group of cue points sharing one deck and one main song start. endTimeMillis holds
     * that start, which expiry scheduling and the miss check use as the window's time. The map is
     * the one createMixWindow built, not a copy.
     */
    private class MixWindow {
        /**
         * Tracks whose guide curves activateWindowTracks has lit for this window.
         */
        int activationCount = 0;
        private final int deckId;
        private final long endTimeMillis;
        private List<YoYo.YoYoString> flashAnimations;
        final HashMap<String, CuePoint> cuePointsByTrack;

        public MixWindow(int deckId, HashMap<String, CuePoint> cuePointHashMap, long millis) {
            this.deckId = deckId;
            this.endTimeMillis = millis;
            flashAnimations = new ArrayList<>();

            cuePointsByTrack = cuePointHashMap;

            startFlashing();
            mixingOpportunityTimes.add(millis);
            Logger.logDebug("all mixing opportunities at this point " + mixingOpportunityTimes);
            if (!cuePointsByStart.containsKey(millis))
                cuePointsByStart.put(millis, new HashSet<>());
        }

        /**
         * Stops the old effects first so repeated calls do not stack; then each held track shows
         * its inner circle and flashes its outer circle every 600 ms until stopped.
         */
        public void startFlashing() {
            stopFlashing();
            for (Map.Entry<String, CuePoint> cuePointEntry : cuePointsByTrack.entrySet()) {
                CuePoint cuePoint = cuePointEntry.getValue();
                showTrackInner(cuePoint.track, cuePoint.deck);
                View activeTrack = getTrackOuterView(cuePoint.track, cuePoint.deck);
                flashAnimations.add(YoYo.with(Techniques.Flash).duration(600).repeat(-1).playOn(activeTrack));
            }
        }

        boolean hasTrack(String trackName) {

            return cuePointsByTrack.containsKey(trackName) && cuePointsByTrack.get(trackName) != null;
        }

        public void stopFlashing() {
            for (YoYo.YoYoString animation : flashAnimations) {
                animation.stop();
            }

            flashAnimations.clear();
        }

        /**
         * Releases draggedWindow if this window holds it, which lets spawnMixWindow run again.
         * Null stops the flashing and hides every held track but leaves the map as is; the caller
         * removes the window. A name removes that entry and restarts flashing for the rest.
         */
        void removeTrack(String trackName) {


            if (draggedWindow == this)
                draggedWindow = null;


            if (trackName == null) {
                stopFlashing();
                for (Map.Entry<String, CuePoint> cuePointEntry : cuePointsByTrack.entrySet()) {
                    CuePoint cuePoint = cuePointEntry.getValue();
                    hideTrackInner(cuePoint.track, deckId);
                }

                refreshDeck(deckId);
            } else {
                CuePoint removed = cuePointsByTrack.remove(trackName);
                startFlashing();
                if (removed != null) {
                    hideTrackInner(removed.track, deckId);
                }


            }
        }

    }

    /**
     * One mix opportunity from another song: its track, deck, audio file and pitch, and where it
     * sits on the main song and in its source song. Main song positions are compared with
     * elapsedMillis, so they are milliseconds. playerId is filled once its player is prepared, and
     * ordering is by main song start, which the pool sorting relies on.
     */
    public class CuePoint implements Comparable {
        public int playerId;
        public String songTitle;
        public String track;
        public String fileName;
        public int deck;
        public String cuePointId;
        public long mainSongPositionStart;
        public long mainSongPositionEnd;
        public long positionStart;
        public long positionEnd;
        public long mainSongBeatStart;
        public long mainSongBeatEnd;
        public long beatStart;
        public long beatEnd;
        public int pitchShift;
        public double matchScore;

        /**
         * Raw Comparable; comparing with anything other than a CuePoint throws ClassCastException.
         */
        @Override
        public int compareTo(@NonNull Object other) {
            return compareByStart((CuePoint) other);
        }

        /**
         * Missing required keys throw JSONException to setupCuePoints. The id is read with
         * toString so numeric and string ids both work. A match score that is absent or unreadable
         * becomes 3.3.
         */
        public CuePoint(JSONObject json, int deck, String fileName, String songTitle) throws Exception {
            this.songTitle = songTitle;
            track = json.getString("track");
            this.fileName = fileName;
            this.deck = deck;
            cuePointId = json.get("cue_point_id").toString();
            mainSongPositionStart = json.getLong("main_song_position_start");
            mainSongPositionEnd = json.getLong("main_song_position_end");
            positionStart = json.getLong("position_start");
            positionEnd = json.getLong("position_end");
            mainSongBeatStart = json.getLong("main_song_beat_start");
            mainSongBeatEnd = json.getLong("main_song_beat_end");
            beatStart = json.getLong("beat_start");
            beatEnd = json.getLong("beat_end");
            pitchShift = json.getInt("pitch_shift");
            try {
                matchScore = json.has("match_score") ? json.getDouble("match_score") : 3.3;
            } catch (Exception ex) {
                ex.printStackTrace();
                matchScore = 3.3;
            }
        }

        /**
         * Fires onFinished on the executor after the cue point's length on the main song, for
         * example 13000 to 21000 gives 8000 ms; a pause disposing it runs onCancel instead.
         */
        private void startPlayback(Action onFinished, Action onCancel) {
            Logger.logDebug("CuePoint's startPlay() method");
            scheduleAfterDelay(mainSongPositionEnd - mainSongPositionStart, Schedulers.from(executor), onFinished, onCancel);
        }

        /**
         * The deck goes out as track_number; used for the share JSON and log output.
         */
        public JSONObject toJson() throws Exception {
            return new JSONObject().put("main_song_position_start", mainSongPositionStart).put("main_song_position_end", mainSongPositionEnd)
                    .put("position_start", positionStart).put("position_end", positionEnd).put("track", track).put("file_name", fileName)
                    .put("track_number", deck).put("score", matchScore).put("player_id", playerId).put("pitch_shift", pitchShift);
        }

        @Override
        public String toString() {
            try {
                return toJson().toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                return super.toString();
            }
        }

        public int compareByStart(@NonNull CuePoint other) {
            return Long.compare(mainSongPositionStart, other.mainSongPositionStart);
        }
    }


    /**
     * Creates one native player per track of each song. Song index 0 is the main song and 1 to 3
     * the others; ids are index times 4 plus trackIndex, so the main song uses 0 to 3 and the
     * third other song's melody gets 3 * 4 + 1 = 13. playerIdsByFile lets prepareCuePoint find a
     * player by its file.
     */
    private class PlayerLoader {

        private Map<Integer, TrackPlayer> deckPlayers = new HashMap<>();
        private Map<String, Integer> playerIdsByFile = new HashMap<>();

        public PlayerLoader(JSONObject game) throws Exception {
            BiConsumer<JSONObject, Integer> addDeck = this::addDeckPlayer;
            addDeck.accept(game.getJSONObject("main_song"), 0);


            JSONArray otherSongs = game.getJSONArray("other_songs");


            addDeck.accept(otherSongs.getJSONObject(0), 1);
            addDeck.accept(otherSongs.getJSONObject(1), 2);
            addDeck.accept(otherSongs.getJSONObject(2), 3);
        }

        private void addDeckPlayer(JSONObject song, Integer deckIndex) throws Exception {
            TrackPlayer trackPlayer = new TrackPlayer(deckIndex.intValue() * 4, song);
            deckPlayers.put(deckIndex, trackPlayer);
        }

        /**
         * Creates all players together on the executor and completes on the main thread.
         */
        private Completable prepareAll() {
            List<Completable> completables = new ArrayList<>();
            for (Map.Entry<Integer, TrackPlayer> entry : deckPlayers.entrySet()) {
                completables.add(entry.getValue().prepareTracks());
            }

            return Completable.merge(completables).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Four slots indexed by trackIndex; a song without a given track leaves its slot null.
         */
        private class TrackPlayer {
            private Integer[] playerIds = new Integer[4];
            private String[] filePaths = new String[4];
            private Integer[] pitchShifts = new Integer[4];
            private Double[] bpms = new Double[4];

            /**
             * A file key outside the four names yields index 4, and storing it in these four-slot
             * arrays throws, failing the PlayerLoader constructor.
             */
            public TrackPlayer(int startId, JSONObject jsonObject) throws Exception {
                JSONObject files = jsonObject.getJSONObject("files");
                Iterator<String> iterator = files.keys();

                while (iterator.hasNext()) {
                    String track = iterator.next();
                    int index = trackIndex(track);
                    int playerId = startId + index;
                    playerIds[index] = playerId;
                    filePaths[index] = files.getJSONObject(track).getString("file");
                    pitchShifts[index] = files.getJSONObject(track).getInt("pitch_shift");
                    bpms[index] = jsonObject.getDouble("bpm");

                    playerIdsByFile.put(filePaths[index], playerId);

                }
            }

            /**
             * Registers each id and resolves its file on disk, deferring creation until merged. An
             * empty slot throws while unboxing and is skipped by the catch.
             */
            private Completable prepareTracks() {

                List<Completable> completables = new ArrayList<>();
                for (int i = 0; i < playerIds.length; i++) {
                    try {
                        int playerId = playerIds[i];
                        MashupsActivity.this.playerIds.add(playerId);
                        System.out.println("current file path" + filePaths[i]);


                        String fileName = MashupFiles.findFile(MashupsActivity.this, filePaths[i]).getAbsolutePath();
                        int pitchShift = pitchShifts[i];
                        double bpm = bpms[i];
                        // fromAction defers the native call until prepareAll subscribes on the
                        // executor.
                        completables.add(Completable.fromAction(() -> createTrackPlayer(playerId, fileName, bpm, pitchShift)));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return Completable.merge(completables);
            }

            private void createTrackPlayer(int playerId, String fileName, double bpm, int pitchShift) throws Exception {

                createPlayer(playerId, fileName, (float) bpm, pitchShift);
            }
        }
    }

    /**
     * JNI methods from the library loaded in bindDeckViews; callers pass main song positions in
     * the same milliseconds as elapsedMillis, and volumes from 0 to 1.
     */
    private native void NativeAudioEngine(int sampleRate, int framesPerBuffer);

    private native void createPlayer(int playerId, String filePath, float bpm, int pitch);

    private native void createSyncingPlayer(int playerId, String filePath, float bpm, int pitch);

    private native void destroyEngine();

    /**
     * Current position of a player; startPlayers uses player 0's value as the resume time.
     */
    private native double getCurrentTimeForPlayer(int playerId);

    private native void pausePlayer(int id);

    private native void pauseSyncingPlayer();

    private native void preparePlayer(int playerId, double position);

    private native void preparePlayerWithPitch(int id, double position, int pitch);

    private native void prepareSyncingPlayer(double position);

    private native void setPlayerVolume(int id, float volume);

    private native void startPlayer(int playerId);

    private native void startSyncingPlayer(int playerId);


}
