/*
 * Plays a bundled intro video. When playback ends it opens song selection and finishes itself, so
 * Back does not come back to the video.
 */
package com.melvetia.mashup.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvetia.mashup.R;
import com.melvetia.mashup.ui.base.BaseActivity;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;

public class SuperPoweredActivity extends BaseActivity {
    @BindView(R.id.video_superpowered)
    VideoView videoView;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, SuperPoweredActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superpowered);
        ButterKnife.bind(this);

        playIntroVideo();
    }

    private void playIntroVideo() {
        // The bundled video is addressed by its resource id
        String mediaPath = "android.resource://" + getPackageName() + "/" + R.raw.intro_video;
        videoView.setVideoURI(Uri.parse(mediaPath));
        videoView.start();
        // The completion listener fires once playback reaches the end, and that is the only path
        // from this screen to song selection.
        videoView.setOnCompletionListener(this::onVideoCompleted);
    }

    private void onVideoCompleted(MediaPlayer mp) {
        openSelectSongActivity();
    }

    private void openSelectSongActivity() {
        startActivity(SelectSongActivity.createIntent(this));
        // Finishing removes this activity from the back stack after song selection starts.
        finish();
    }

    @Override
    public void addFeedbackButton() {

    }
}
