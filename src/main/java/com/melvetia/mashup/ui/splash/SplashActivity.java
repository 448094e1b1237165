package com.melvetia.mashup.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import butterknife.ButterKnife;

import com.analytics.sdk.EventTracker;
import com.appsee.Appsee;
import com.melvetia.mashup.R;
import com.melvetia.mashup.ui.base.BaseActivity;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;

import timber.log.Timber;

public class SplashActivity extends BaseActivity {
    /**
     * Delay in milliseconds before the intro screen opens. 3000 ms is 3 seconds.
     */
    private static final int SPLASH_DELAY = 3000;

    private final Handler handler = new Handler();

    public static Intent getStartIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        init();
    }

    /**
     * Runs on every onCreate, including recreation, so each new instance schedules its own
     * navigation.
     */
    private void init() {
        Appsee.start();
        EventTracker.init(this, EventTracker.Mode.E_DUM_NORMAL);

        openSuperPoweredActivity(SPLASH_DELAY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fully qualified class name is the screen name. onPause passes the same name to onPageEnd,
        // so the two calls stay paired.
        String screenName = getClass().getName();
        Timber.i("Setting screen name: %s", screenName);
        EventTracker.onPageStart(screenName);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.onPageEnd(this.getClass().getName());
    }

    private void openSelectSongActivity(int duration) {
        handler.postDelayed(() -> {
            startActivity(SelectSongActivity.createIntent(this));
            finish();
        }, duration);
    }

    private void openSuperPoweredActivity(int duration) {
        // The handler is created on the UI thread, so the delayed navigation also runs there.
        handler.postDelayed(() -> {
            startActivity(SuperPoweredActivity.getStartIntent(this));
            // Passing zero for both animations switches to the intro video with no transition.
            overridePendingTransition(0, 0);
            // Finishing removes the splash, so Back never returns to it.
            finish();
        }, duration);
    }

    @Override
    protected void onDestroy() {
        // Leaving or recreating the screen drops its pending navigation; a recreated screen
        // schedules its own.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void addFeedbackButton() {

    }
}
