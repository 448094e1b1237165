/*
 * Tests the app update flow under Robolectric. It covers SelectSongActivity's version check and
 * UpdateDialog, ConfirmUpdateActivity's size message, and UpdateActivity's storage permission,
 * download, install intent and error dialog. awaitDialog and nextStarted advance the main looper
 * 100 ms at a time inside TestHost.idleUntil, so the app's delayed posts run while the test waits.
 * check calls the private checkForUpdate by reflection on a one-entry version list and reports
 * which form of dialog it shows. Every test relies on the host that setUp prepares and on the
 * Application from RuntimeEnvironment, through which activities started by any screen are read.
 */
package com.melvetia.mashup.ui.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.AppConfig;
import com.melvetia.mashup.testing.TestHost;
import com.melvetia.mashup.ui.songselect.SelectSongActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    /**
     * This permission is granted in some tests and asked for in others.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Permissions are granted through this Application, and nextStarted reads started activities
     * from it, whichever screen started them.
     */
    private Application app;

    @Before
    public void setUp() {
        TestHost.setUpHost();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newerServerVersionLeadsFromDialogThroughSizeToInstall() throws Exception {
        SelectSongActivity select = Robolectric.buildActivity(SelectSongActivity.class).setup().get();
        // The stand-in's web-production-release entry is 0.4.1 (type 2) against the app's 0.4.0.
        UpdateDialog dialog = awaitDialog(select, "UpdateDialog", null);
        dialog.getView().findViewById(R.id.button_update).performClick();
        // Tapping update also finishes the song selection screen.
        assertTrue(select.isFinishing());
        Intent confirmIntent = nextStarted();
        assertEquals(ConfirmUpdateActivity.class.getName(), confirmIntent.getComponent().getClassName());

        ConfirmUpdateActivity confirm = Robolectric.buildActivity(ConfirmUpdateActivity.class, confirmIntent).setup().get();
        TextView message = confirm.findViewById(R.id.text_confirm_update_message);
        // The stand-in's APK has 60,294 bytes: 0.06 binary megabytes.
        String expected = confirm.getString(R.string.update_screen_message, "0.06" + confirm.getString(R.string.megabyte));
        TestHost.idleUntil(() -> message.getText().toString().equals(expected));
        confirm.findViewById(R.id.button_confirm_download).performClick();
        Intent updateIntent = nextStarted();
        assertEquals(UpdateActivity.class.getName(), updateIntent.getComponent().getClassName());

        // With the permission already granted, UpdateActivity goes straight to the download
        // instead of asking first, as it does in deniedPermissionAsksAgainOrOpensTheAppSettings.
        shadowOf(app).grantPermissions(STORAGE);
        // On Android 7.0 (API 24) too the APK goes to the installer through the FileProvider.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field set by reflection. It is put back in the finally block, so a
        // failure inside cannot leave later code seeing API 24.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        UpdateActivity update;
        Intent install;
        try {
            // Both building the screen and taking its next intent run under the changed SDK_INT,
            // since the install intent is started during setup.
            update = Robolectric.buildActivity(UpdateActivity.class, updateIntent).setup().get();
            install = nextStarted();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.melvetia.mashup.fileprovider", install.getData().getAuthority());
        // Kept in the app's own storage, out of other apps' reach.
        File apk = new File(app.getCacheDir(), "temp.apk");
        assertArrayEquals(standInApk(), Files.readAllBytes(apk.toPath()));
        ProgressBar progress = update.findViewById(R.id.progressbar_update_download);
        // Progress 100 alone is not enough; the test also waits for the screen to finish.
        TestHost.idleUntil(() -> progress.getProgress() == 100 && update.isFinishing());
        // 60,294 bytes show as 0.1 MB to one decimal. startsWith allows trailing text after the
        // figures.
        assertTrue(((TextView) update.findViewById(R.id.text_update_status)).getText().toString().startsWith("0.1 MB of 0.1 MB"));
    }

    @Test
    public void versionRulesAndOnceADayForTheOptionalDialog() throws Exception {
        SelectSongActivity select = Robolectric.buildActivity(SelectSongActivity.class).setup().get();
        // Never closed before: the stand-in's newer type 2 entry shows the optional form, with close.
        View close = awaitDialog(select, "UpdateDialog", null).getView().findViewById(R.id.image_update_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The clock is read before the click, so the stored close time must be at least this
        // value.
        long beforeClose = System.currentTimeMillis();
        close.performClick();
        // The looper is idled so the dismissal completes before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(select.getSupportFragmentManager().findFragmentByTag("UpdateDialog"));
        assertTrue(select.getDataManager().getOptionalUpdateDialogClosedTime() >= beforeClose);

        // Type 2: not again within a day of closing; after a day only for a newer version.
        assertNull(check(select, "web-production-release", 2, "0.4.1"));
        // 25 × 60 × 60 × 1000 = 90,000,000 ms, just over a day. The L suffix keeps the arithmetic
        // in long.
        select.getDataManager().setOptionalUpdateDialogClosedTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertEquals(View.VISIBLE, (int) check(select, "web-production-release", 2, "0.4.1"));
        // 0.4.0 equals the app's version, so type 2 shows nothing even after a day.
        assertNull(check(select, "web-production-release", 2, "0.4.0"));
        // Type 1: required (no close) when newer part by part; equal or older shows nothing.
        assertEquals(View.INVISIBLE, (int) check(select, "web-production-release", 1, "0.10.0"));
        assertNull(check(select, "web-production-release", 1, "0.4.0"));
        assertNull(check(select, "web-production-release", 1, "0.3.9"));
        // Type 0: forced on any difference, older too; equal shows nothing.
        assertEquals(View.INVISIBLE, (int) check(select, "web-production-release", 0, "0.3.9"));
        assertNull(check(select, "web-production-release", 0, "0.4.0"));
        // Entries of other build types are not looked at.
        assertNull(check(select, "web-staging-release", 0, "9.9.9"));
    }

    @Test
    public void deniedPermissionAsksAgainOrOpensTheAppSettings() {
        // Without a granted permission the screen asks for it at once, with request code 1000.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(update);
        assertEquals(1000, shadow.getLastRequestedPermission().requestCode);

        // Calling the callback directly stands for the user refusing the request.
        update.onRequestPermissionsResult(1000, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        PermissionRequestDialog dialog = awaitDialog(update, "PermissionRequestDialog", null);
        assertEquals(update.getString(R.string.must_allow_permissions),
                ((TextView) dialog.getView().findViewById(R.id.text_update_error_title)).getText().toString());
        // The system would still ask: the action asks again.
        shadowOf(update.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // The request is kept so the test can compare identity: a different object afterwards
        // proves a new request was made.
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        dialog.getView().findViewById(R.id.button_update_error_try_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadow.getLastRequestedPermission());

        // "Don't ask again": the action opens the app's settings page.
        shadowOf(update.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        update.onRequestPermissionsResult(1000, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The old dialog is passed in, so only a newly shown dialog ends the wait.
        dialog = awaitDialog(update, "PermissionRequestDialog", dialog);
        dialog.getView().findViewById(R.id.button_update_error_try_again).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.melvetia.mashup", settings.getDataString());
    }

    @Test
    public void failedDownloadShowsErrorDialogWhoseTryAgainRetries() {
        // The grant lets the screen start downloading at once.
        shadowOf(app).grantPermissions(STORAGE);
        // AppConfig.updateApkUrl is static and is read when UpdateActivity downloads, so it must
        // be set before the screen is built.
        AppConfig.updateApkUrl = "http://127.0.0.1:1/mashup.apk";   // nothing listens there
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        UpdateErrorDialog dialog = awaitDialog(update, "UpdateErrorDialog", null);

        // Try again downloads anew: here the server answers 404, a failure too, and a new error
        // dialog shows instead of the installer.
        AppConfig.updateApkUrl = TestHost.startBackend() + "/files/missing.apk";
        dialog.getView().findViewById(R.id.button_update_error_try_again).performClick();
        // Waiting for a dialog other than the first proves that try again ran a new download and
        // failed again.
        awaitDialog(update, "UpdateErrorDialog", dialog);
        // No installer intent may follow a failed download.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Runs the version check on one server entry; the close button's visibility, or null without dialog. */
    private Integer check(SelectSongActivity select, String buildType, int priority, String version) throws Exception {
        // A single entry built from a hand-written JSON string with the build_type, priority,
        // min_version and url fields; Gson fills VersionInfo from it. The version under test goes
        // into min_version.
        List<VersionInfo> list = new Gson().fromJson("[{\"build_type\":\"" + buildType + "\",\"priority\":" + priority
                + ",\"min_version\":\"" + version + "\",\"url\":\"" + AppConfig.updateApkUrl + "\"}]", new TypeToken<List<VersionInfo>>() {}.getType());
        // checkForUpdate is private, so it is looked up by its List parameter and made accessible
        // before being invoked.
        Method checkForUpdate = SelectSongActivity.class.getDeclaredMethod("checkForUpdate", List.class);
        checkForUpdate.setAccessible(true);
        checkForUpdate.invoke(select, list);
        // Idling lets any dialog that checkForUpdate shows become attached before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialog dialog = (UpdateDialog) select.getSupportFragmentManager().findFragmentByTag("UpdateDialog");
        if (dialog == null) {
            return null;
        }
        // VISIBLE means the optional form with a close button; INVISIBLE means the required or
        // forced form. The value is read before the dialog is dismissed.
        int visibility = dialog.getView().findViewById(R.id.image_update_close).getVisibility();
        // The dialog is dismissed and the looper idled, so the next check starts with no
        // UpdateDialog under the tag; a leftover one would be wrongly reported.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return visibility;
    }

    /** Waits (the app's delays included) for a shown dialog under this tag other than previous. */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T awaitDialog(FragmentActivity activity, String tag, DialogFragment previous) {
        // Each poll first advances the clock 100 ms. A fragment counts only once it is not the
        // previous one and has created its view, since callers then read views from it.
        TestHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f != previous && f.getView() != null;
        });
        // The cast to T is unchecked and relies on the caller naming the right dialog class for
        // the tag.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits (the app's delays included) for the next activity the app starts. */
    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so the first non-null result is
        // kept in this array rather than fetched again after the wait.
        Intent[] next = new Intent[1];
        TestHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private static byte[] standInApk() throws Exception {
        // Reads the bundled package fully so it can be compared byte for byte with the file the
        // app wrote.
        try (InputStream in = UpdateFlowTest.class.getClassLoader().getResourceAsStream("mashup-backend/apk/mashup-update.apk")) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
