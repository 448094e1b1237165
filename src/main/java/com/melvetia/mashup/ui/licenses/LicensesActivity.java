/*
 * Shows the bundled license text under a fixed header, with a toolbar whose navigation button
 * closes the screen. onCreate sets the layout and binds the views before filling them, because the
 * text view and toolbar are null until binding runs.
 */
package com.melvetia.mashup.ui.licenses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.ui.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LicensesActivity extends BaseActivity {

    @BindView(R.id.text_licenses)
    TextView tvLicenses;

    @BindView(R.id.toolbar_licenses)
    Toolbar toolbar;

    public static Intent createIntent(Context context) {
        return new Intent(context, LicensesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        setupToolbar();
        loadLicenses();
    }

    /**
     * Takes a View only to match the click listener signature, so it can be passed as a method
     * reference.
     */
    private void onBackClicked(View view) {
        finish();
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    private void loadLicenses() {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getAssets().open("licenses.txt")));
            // readLine strips line endings, so each line is joined again with a newline. The
            // header goes in first so it appears above the asset text.
            String line;
            StringBuilder content = new StringBuilder();
            content.append(getHeaderText());
            while ((line = in.readLine()) != null) {
                content.append(line).append("\n");
            }
            tvLicenses.setText(content);
        } catch (IOException e) {
            Logger.logInfoWithError(e, "Error while trying to read licenses.txt from assets");
        } finally {
            // Closing runs in finally so the asset stream is released whether reading worked or
            // not; in is still null if open itself threw.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Logger.logInfoWithError(e, "Error while closing the buffered reader!!");
            }
        }
    }

    /**
     * Ends with two newlines so a blank line separates the header from the license text.
     */
    private String getHeaderText() {
        return "Sample Mixer v0.4.0.20190505.1436.fbe903f1da1f-web-production\n\n";
    }
}
