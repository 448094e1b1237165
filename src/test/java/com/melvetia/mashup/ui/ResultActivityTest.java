/*
 * Tests the result screen. For scores at and just below each threshold, it counts the visible
 * stars and checks the rating image and the score text. It checks the share-mix toast, and that
 * next-mix opens song selection and finishes the screen. It checks that invite friends opens the
 * share dialog when a given package is installed, and otherwise starts a plain-text share chooser.
 * showScore, installWeChat and sharedText are public static so other tests can reuse them, and
 * setUp turns ButterKnife's click debounce back on before each test.
 */
package com.melvetia.mashup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetia.mashup.R;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.share.ShareDialog;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private static final int[] STARS = {R.id.img_star_1, R.id.img_star_2, R.id.img_star_3, R.id.img_star_4, R.id.img_star_5};

    @Before
    public void setUp() {
        TestHost.setUpHost();
        // A click elsewhere whose re-enabling post was dropped with its test's looper leaves ButterKnife's buttons off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * The score reaches the screen as the EXTRA_SCORE int extra on the screen's own intent. setup
     * runs the whole create-to-resume path before the screen is returned.
     */
    public static ResultActivity showScore(int score) {
        Intent intent = ResultActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("EXTRA_SCORE", score);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /** A device with the WeChat app on it. */
    public static void installWeChat() {
        // Only a package name and matching application info are registered with Robolectric's
        // package manager, which is enough for a lookup by that package name to find it.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The text a plain share started by this activity carries. */
    public static String sharedText(Intent chooser) {
        // A plain share goes through a chooser that wraps the actual send intent in EXTRA_INTENT,
        // so the text is read from that inner intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void starsAndRatingAroundEachThreshold() {
        // Each case is a score, the expected number of visible stars and the expected rating
        // drawable. The boundaries at 4000, 6000, 8000 and 8888 are each tested at the value and
        // one below, so 5999 gives two stars and 6000 gives three.
        int[][] cases = {{3999, 1, R.drawable.img_1_star}, {4000, 2, R.drawable.img_2_star}, {5999, 2, R.drawable.img_2_star},
            {6000, 3, R.drawable.img_3_star}, {7999, 3, R.drawable.img_3_star}, {8000, 4, R.drawable.img_4_star},
            {8887, 4, R.drawable.img_4_star}, {8888, 5, R.drawable.img_5_star}};
        for (int[] c : cases) {
            // A fresh screen for each case, so one score's state cannot affect the next.
            ResultActivity result = showScore(c[0]);
            int stars = 0;
            for (int id : STARS) {
                // Invisible and gone stars both count as not shown.
                stars += result.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals("stars for " + c[0], c[1], stars);
            ImageView rating = result.findViewById(R.id.img_result_rating);
            // The drawable is matched by the resource id it was created from.
            assertEquals("rating for " + c[0], c[2], shadowOf(rating.getDrawable()).getCreatedFromResId());
            assertEquals(String.valueOf(c[0]), ((TextView) result.findViewById(R.id.text_result_score)).getText().toString());
        }
    }

    @Test
    public void shareMixShowsItsMessageAndNextMixOpensSongSelection() {
        ResultActivity result = showScore(5000);
        result.findViewById(R.id.button_result_sharemix).performClick();
        // The toast is checked right after the click, before any idling.
        assertEquals("Share Your Mix", ShadowToast.getTextOfLatestToast());
        // Idling runs ButterKnife's posted re-enable, so the next click on this screen is not
        // dropped.
        shadowOf(Looper.getMainLooper()).idle();

        result.findViewById(R.id.button_result_nextmix).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectSongActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void inviteFriendsWithWeChatOpensTheShareDialog() {
        installWeChat();
        ResultActivity result = showScore(5000);
        result.findViewById(R.id.button_result_invitefriends).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is found by its fragment tag, while its tag field carries the share's label.
        ShareDialog dialog = (ShareDialog) result.getSupportFragmentManager().findFragmentByTag("ShareDialog");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Mix Result", dialog.tag);
        // When the dialog path is taken, no activity is started.
        assertEquals(null, shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void inviteFriendsWithoutWeChatSharesPlainText() {
        // With no such package installed, the same button takes the plain-text path.
        ResultActivity result = showScore(5000);
        result.findViewById(R.id.button_result_invitefriends).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The shared text is the share title and description strings joined with one space.
        assertEquals(result.getString(R.string.wechat_share_title) + " " + result.getString(R.string.wechat_share_description),
                sharedText(shadowOf(result).getNextStartedActivity()));
        assertEquals(null, result.getSupportFragmentManager().findFragmentByTag("ShareDialog"));
    }
}
