/*
 * Tests the share dialog on a result screen that shows a score of 5000, with the messaging app
 * installed. Each of the three messaging choices must start that app with its scene number. The
 * other apps choice must share the title and description text. Close must remove the dialog from
 * the fragment manager. The main looper is idled after each step so that posted work, such as the
 * dialog's view and the button clicks it triggers, runs before the checks.
 */
package com.melvetia.mashup.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melvetia.mashup.R;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.ResultActivity;
import com.melvetia.mashup.ui.ResultActivityTest;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Before
    public void setUp() {
        TestHost.setUpHost();
        // A click elsewhere whose re-enabling post was dropped with its test's looper leaves ButterKnife's buttons off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void eachChoiceSharesToItsPlaceAndCloseDismisses() {
        ResultActivityTest.installWeChat();
        ResultActivity host = ResultActivityTest.showScore(5000);
        ShareDialog dialog = ShareDialog.newInstance();
        dialog.showDialog(host.getSupportFragmentManager());
        // Idling lets the pending fragment transaction run, so the dialog's view exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();

        int[] choices = {R.id.layout_share_wechat, R.id.layout_share_moments, R.id.layout_share_favorites};
        // The three messaging choices are listed in scene order, so each choice's index is the
        // scene it must send, 0 to 2.
        for (int scene = 0; scene < choices.length; scene++) {
            view.findViewById(choices[scene]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // These shares are read from the application's record of started activities, not the
            // host's.
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        }

        view.findViewById(R.id.layout_share_other_apps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The other apps choice shares one text: the share title, a space, then the share
        // description.
        assertEquals(host.getString(R.string.wechat_share_title) + " " + host.getString(R.string.wechat_share_description),
                ResultActivityTest.sharedText(shadowOf(host).getNextStartedActivity()));

        view.findViewById(R.id.image_share_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After close, no fragment remains under the dialog's tag.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("ShareDialog"));
    }
}
