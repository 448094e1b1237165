/*
 * Displays a final score, passed in as the "EXTRA_SCORE" int extra, as a number, as star icons and
 * as a rating image, both chosen by the same score bands. Buttons start the next mix, which
 * replaces this screen with SelectSongActivity, show a share message, or offer an invite through
 * WeChatShare or ShareDialog.
 */
package com.melvetia.mashup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.WeChatShare;
import com.melvetia.mashup.ui.base.BaseActivity;
import com.melvetia.mashup.ui.share.ShareDialog;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;

import io.reactivex.functions.BiConsumer;

public class ResultActivity extends BaseActivity {

  @BindView(R.id.img_star_1) ImageView ivStar1;
  @BindView(R.id.img_star_2) ImageView ivStar2;
  @BindView(R.id.img_star_3) ImageView ivStar3;
  @BindView(R.id.img_star_4) ImageView ivStar4;
  @BindView(R.id.img_star_5) ImageView ivStar5;
  @BindView(R.id.img_result_rating) ImageView ivRating;

  @BindView(R.id.text_result_score) TextView tvScore;

  @BindView(R.id.button_result_invitefriends) LinearLayout btnInviteFriends;

  public static Intent createIntent(Context context) {
    return new Intent(context, ResultActivity.class);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_result);

    getActivityComponent().injectResultActivity(this);

    ButterKnife.bind(this);

    showScore();
  }

  /**
   * Nothing is drawn when the intent has no extras. With extras but no score key, the score is 0.
   */
  private void showScore() {
    if(getIntent().getExtras() != null){
      int score = getIntent().getIntExtra("EXTRA_SCORE",0);
      showStars(score);
      showRatingImage(score);
      tvScore.setText(String.valueOf(score));
    }

  }

  @OnClick(R.id.button_result_nextmix) void onStartNextMixClicked() {
    goToNextMix();
  }

  @OnClick(R.id.button_result_sharemix) void onShareMixClicked() {
    showMessage("Share Your Mix");
  }

  @OnClick(R.id.button_result_invitefriends) void onInviteFriendsClicked() {

    if ("web".equals("google")) {
      shareResult();
    } else {
      // When isWeChatInstalled returns true, a ShareDialog tagged "Mix Result" is shown; otherwise
      // shareText is called with this activity.
      if (WeChatShare.isWeChatInstalled()) {
        ShareDialog.newInstance().withTag("Mix Result")
            .showDialog(getSupportFragmentManager());
      } else {
        WeChatShare.shareText(this);
      }
    }
  }

  /**
   * finish removes this screen, so going back from the next selection does not return here.
   */
  private void goToNextMix() {
    startActivity(SelectSongActivity.createIntent(this));
    finish();
  }

  /**
   * A star shows once the score reaches its threshold: 4000, 6000, 8000 and 8888 for stars 2 to 5.
   * ivStar1 is not changed here. Example: 6500 shows stars 2 and 3 and hides 4 and 5.
   */
  private void showStars(int score){
    try {

      BiConsumer<ImageView, Integer> setStar = (view, threshold) -> {
        view.setVisibility(score < threshold ? View.INVISIBLE : View.VISIBLE);
      };

      setStar.accept(ivStar2, 4000);
      setStar.accept(ivStar3, 6000);
      setStar.accept(ivStar4, 8000);
      setStar.accept(ivStar5, 8888);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

   /**
    * Uses the same bands as showStars, so a threshold changed in one has to change in the other.
    * Example: 6500 is not below 6000 but is below 8000, so img_3_star is shown.
    */
   private void showRatingImage(int score){
    if(score < 4000){
      ivRating.setImageResource(R.drawable.img_1_star);
    }else if(score < 6000){
      ivRating.setImageResource(R.drawable.img_2_star);
    }else if(score < 8000){
      ivRating.setImageResource(R.drawable.img_3_star);
    }else if(score < 8888){
      ivRating.setImageResource(R.drawable.img_4_star);
    }else{
      ivRating.setImageResource(R.drawable.img_5_star);
    }
  }

  /**
   * Joins the share title, the description and a fixed address with spaces, and lets the user pick
   * an app to send it to as text.
   */
  private void shareResult() {
    String shareMsg = getString(R.string.wechat_share_title) + " " + getString(
        R.string.wechat_share_description) + " https://play.google.com/apps/testing/com.melvetia.mashup";

    ShareCompat.IntentBuilder.from(this)
        .setText(shareMsg).setType("text/*")
        .startChooser();
  }
}
