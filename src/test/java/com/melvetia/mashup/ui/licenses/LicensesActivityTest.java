/*
 * Tests that the legal notices link on the song selection screen opens the licenses screen. It
 * then checks that this screen shows a header line followed by a blank line and each library's
 * notice. Finally it checks that the toolbar's navigation button closes the screen.
 */
package com.melvetia.mashup.ui.licenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvetia.mashup.R;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicensesActivityTest {

    @Before
    public void setUp() {
        TestHost.setUpHost();
    }

    @Test
    public void legalNoticesShowHeaderAndLicencesAndNavigationCloses() {
        SelectSongActivity songSelect = Robolectric.buildActivity(SelectSongActivity.class).setup().get();
        // The click must start the licenses screen as the next activity; that intent then builds
        // the screen under test.
        songSelect.findViewById(R.id.text_legal_notices).performClick();
        Intent next = shadowOf(songSelect).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), next.getComponent().getClassName());

        LicensesActivity activity = Robolectric.buildActivity(LicensesActivity.class, next).setup().get();
        String text = ((TextView) activity.findViewById(R.id.text_licenses)).getText().toString();
        assertTrue(text.startsWith("Sample Mixer v0.4.0.20190505.1436.fbe903f1da1f-web-production\n\n"));
        assertTrue(text.contains("Picasso 2.71828\nCopyright 2013 Square, Inc.\nLicensed under the Apache License, Version 2.0\n"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar_licenses);
        // The toolbar's navigation button has no id of its own, so it is found as the toolbar's
        // image button child and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
