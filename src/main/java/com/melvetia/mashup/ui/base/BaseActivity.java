/*
 * Shared base for the app's activities. onCreate locks portrait, builds the per-activity injection
 * component from the application's app component, starts the analytics tracker and attaches the
 * feedback button. onResume and onPause forward to the tracker, and onResume also hides the system
 * UI. Subclasses also get permission helpers that work below Android M, toast messages and status
 * bar coloring.
 */
package com.melvetia.mashup.ui.base;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.analytics.sdk.EventTracker;
import com.melvetia.mashup.AppController;
import com.melvetia.mashup.R;
import com.melvetia.mashup.data.MashupDataSource;
import com.melvetia.mashup.helpers.AppUtils;
import com.melvetia.mashup.helpers.InstabugHelper;
import com.melvetia.mashup.helpers.ViewUtils;
import com.melvetia.mashup.injection.component.UiMembersInjector;
import com.melvetia.mashup.injection.component.UiMembersInjectorImpl;
import com.melvetia.mashup.injection.module.ActivityModule;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Public so that BaseActivity_MembersInjector can set it; null until that injection runs.
     */
    public MashupDataSource mDataManager;

    UiMembersInjector mActivityComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppUtils.resetAnimatorDurationScale(this);

        // Requires the application to be an AppController, since the cast throws otherwise.
        mActivityComponent = UiMembersInjectorImpl
                .builder()
                .setActivityModule(new ActivityModule(this))
                .setAppComponent(((AppController) getApplication()).getAppComponent())
                .build();
        EventTracker.init(this, EventTracker.Mode.E_DUM_NORMAL);

        addFeedbackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.hideSystemUi(getWindow());
        AppUtils.onActivityResume(this);
        EventTracker.onResume(this);
        System.out.println("On resume called --------- now ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPause(this);
        System.out.println("On pause called --------- now ");
    }

    public MashupDataSource getDataManager() {
        return mDataManager;
    }


    @Override
    public void onBackPressed() {
        //Disabled back button
    }

    public UiMembersInjector getActivityComponent() {
        return mActivityComponent;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionsSafely(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermission(String permission) {
        // Below Android M permissions are granted at install, so this always reports true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void showMessage(String message) {
        // A null message falls back to the generic some_error string, so a toast always appears.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.some_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(@StringRes int resId) {
        showMessage(getString(resId));
    }

    public void setStatusBarColor(@ColorRes int resource) {
        // The status bar color can only be set from Lollipop on; earlier versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, resource));
        }
    }

    public void addFeedbackButton() {
        InstabugHelper.attachFeedbackButton(this, getWindow());
    }
}
