/*
 * Downloads an update APK and hands it to the system package installer, with a progress screen on
 * the way. Each time the screen starts, it checks the external storage write permission: if
 * granted it starts the download, if not it either asks for it or shows a dialog that leads back
 * to the request or to the app's settings page. The download runs through OkHttp on a background
 * thread and streams the body into a fixed file in the cache directory. As bytes arrive, the
 * progress bar and the status text are updated. A failure opens UpdateErrorDialog, whose retry
 * button comes back through retryDownload.
 */
package com.melvetia.mashup.ui.update;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.AppConfig;
import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.ui.base.BaseActivity;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Receives onAction from PermissionRequestDialog when the user taps its action button.
 */
public class UpdateActivity extends BaseActivity implements PermissionRequestDialog.ActionListener {

    @BindView(R.id.progressbar_update_download)
    ProgressBar progressBar;

    @BindView(R.id.text_update_status)
    TextView tvUpdateStatus;

    /**
     * Set to true when a download begins with a non-null URL, and never cleared in this class. Its
     * role is to stop onStart from starting a second download, for example when the user comes
     * back from the settings page. retryDownload does not check it.
     */
    private boolean isDownloading;

    public static Intent createIntent(Context context) {
        return new Intent(context, UpdateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);

        getActivityComponent().injectUpdateActivity(this);
        ButterKnife.bind(this);

        initViews();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs every time the screen becomes visible, so this path is followed again after
        // returning from the permission prompt, the dialog or the settings page.
        if (!isDownloading) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadApk(AppConfig.updateApkUrl);
            } else {
                // The rationale check returns true after an earlier denial where the system will
                // still show the prompt; then the explanatory dialog is shown first. On a first
                // request, or after a permanent denial, it returns false and the request is made
                // directly.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialogDelayed();
                } else {
                    // Request code 1000 is shared with onAction and matched in
                    // onRequestPermissionsResult.
                    requestPermissionsSafely(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                }
            }
        }
    }

    private void initViews() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Logger.logDebug("onRequestPermissionsResult() | requestCode:" + requestCode + " | grantResults:" + (grantResults.length > 0 ? grantResults[0] : "none"));

        switch (requestCode) {
            case 1000:
                // An empty result array, which Android delivers when the request is interrupted,
                // falls through and does nothing.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        downloadApk(AppConfig.updateApkUrl);
                    } else {
                        showPermissionDialogDelayed();
                        Logger.logDebug("Permission denied>>>>>>>>>>>>>>>>>>>>>>");
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAction() {
        // When the system will no longer show the prompt, asking again would return at once, so
        // the user is sent to the app settings page to grant the permission by hand.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissionsSafely(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        } else {
            openAppSettings();
        }
    }


    private void showPermissionDialogDelayed() {
        // The Handler is tied to the calling thread's looper, so the dialog appears on that thread
        // one second later.
        new Handler().postDelayed(this::showPermissionDialog, 1000);
    }

    private void showPermissionDialog() {
        PermissionRequestDialog.newInstance()
                .withTag("Update Download")
                .setListener(this)
                .setTitle(getString(R.string.must_allow_permissions))
                .setAction(getString(R.string.try_again))
                .show(getSupportFragmentManager());
    }

    /**
     * Opens this app's details page in the system settings. The three flags keep that page out of
     * the back stack and the recent apps list.
     */
    private void openAppSettings() {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(intent);
    }

    private void downloadApk(String apkUrl) {
        Logger.logDebug("downloadApk()");

        // Returning before the flag is set leaves isDownloading false, so the next onStart tries
        // again.
        if (apkUrl == null) {
            Logger.logWarning("Update APK URL is null!!!");
            return;
        }

        isDownloading = true;

        // A new client is built for every download, with connect, read and write timeouts of 1000
        // minutes each.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.MINUTES)
                .readTimeout(1000, TimeUnit.MINUTES)
                .writeTimeout(1000, TimeUnit.MINUTES)
                .build();

        final Request request = new Request.Builder()
                .url(apkUrl)
                .get()
                .build();

        // OkHttp runs both callbacks on its own worker thread, not on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logInfoWithError(e, "Error while downloading the APK from url: " + apkUrl);
                UpdateErrorDialog.newInstance()
                        .withTag("Update Download")
                        .showDialog(getSupportFragmentManager());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.logDebug("=============onResponse===============");
                Logger.logDebug("request headers:" + response.request().headers());
                Logger.logDebug("response headers:" + response.headers());

                // Wraps the response body so that reading from the returned source drives the
                // listener callbacks below. The bytes are counted as readAll consumes them.
                BufferedSource source = ProgressHelper.withProgress(response.body(),
                        new ProgressUIListener() {
                            @Override
                            public void onUIProgressFinish() {
                                super.onUIProgressFinish();
                                Logger.logWarning("onUIProgressFinish:");
                            }

                            @Override
                            public void onUIProgressStart(long numBytes) {
                                super.onUIProgressStart(numBytes);
                                Logger.logWarning("onUIProgressStart:" + numBytes);
                            }

                            @Override
                            public void onUIProgressChanged(long downloaded, long totalBytes, float percent, float speed) {
                                Logger.logDebug("=============onUIProgressChanged===============");
                                Logger.logDebug("downloadedBytes:" + downloaded + " | totalBytes:" + totalBytes + " | percent:" + percent + " | speed:" + speed);

                                // The percent is scaled by 100 and truncated, so 0.425 gives a
                                // progress of 42.
                                progressBar.setProgress((int) (percent * 100f));

                                // 5242880 bytes gives 5.0 MB.
                                float downloadedMB = downloaded / 1024f / 1024f;
                                float totalMB = totalBytes / 1024f / 1024f;
                                // The speed is treated as kilobytes per second: 800 shows as "800"
                                // plus the kilobyte suffix. From 1024 upwards it switches to
                                // megabytes with two decimals, so 1536 shows as "1.50" plus the
                                // megabyte suffix.
                                String speedStr = (int) speed + getString(R.string.kilobyte);
                                if (speed >= 1024) {
                                    speedStr = String.format(Locale.US, "%.02f", (speed / 1024f)) + getString(R.string.megabyte);
                                }

                                // remaining seconds, scaled down to minutes or hours when large
                                int remainingTime = (int) ((totalBytes - downloaded) / (speed * 1024));
                                // Example: 10485760 bytes left at 512 KB/s gives 10485760 / 524288
                                // = 20 seconds. 5000 seconds becomes 83 minutes, and 7200 seconds
                                // becomes 120 minutes and then 2 hours. A speed of 0 makes the
                                // float division infinite, which the int cast turns into
                                // Integer.MAX_VALUE and shows as 596523 hours.
                                String text = getString(R.string.second_abbrev);
                                if (remainingTime >= 60) {
                                    remainingTime = remainingTime / 60;
                                    text = getString(R.string.minute_abbrev);
                                    if (remainingTime >= 60) {
                                        remainingTime = remainingTime / 60;
                                        text = getString(R.string.hour_abbrev);
                                    }
                                }
                                String remainingTimeStr = remainingTime + " " + text;

                                tvUpdateStatus.setText(getString(R.string.update_progress_status, downloadedMB, totalMB, speedStr, remainingTimeStr));
                            }
                        }).source();

                // The file is created before the status check, so an HTTP error still leaves an
                // empty file behind. That file is replaced on the next attempt.
                File file = createTempApkFile();
                BufferedSink sink = Okio.buffer(Okio.sink(file));

                try {
                    // A non-2xx status is turned into an IOException, so it takes the same
                    // error-dialog path as a failed read.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Copies the whole body into the file before installation starts. The flush
                    // makes sure all buffered bytes reach the file before the installer reads it.
                    source.readAll(sink);
                    sink.flush();
                    source.close();

                    installApk(file);
                } catch (IOException e) {
                    Logger.logInfoWithError(e, "Error while downloading the APK: " + apkUrl);
                    UpdateErrorDialog.newInstance()
                            .withTag("Update Download")
                            .showDialog(getSupportFragmentManager());
                } finally {
                    // Runs on both success and failure, closing the file sink and releasing the
                    // HTTP connection.
                    sink.close();
                    response.close();
                }

            }

        });
    }

    private void downloadApkNow() {
        downloadApk(AppConfig.updateApkUrl);
    }

    /**
     * Called by UpdateErrorDialog's try-again button. It starts a new download after one second,
     * bypassing the permission check and the isDownloading guard in onStart.
     */
    public void retryDownload() {
        new Handler().postDelayed(this::downloadApkNow, 1000);
    }

    /**
     * Every download reuses the one path cacheDir/temp.apk. The old file is deleted first, so each
     * download starts from an empty file. If createNewFile fails, the error is only logged and the
     * file is still returned; Okio.sink then tries to create it when opening.
     */
    private File createTempApkFile() {
        File apkFile = new File(getCacheDir(), "temp.apk");
        Logger.logDebug("Temporary APK path: " + apkFile.getAbsolutePath());
        apkFile.delete();
        apkFile.getParentFile().mkdirs();
        try {
            apkFile.createNewFile();
        } catch (IOException e) {
            Logger.logInfoWithError(e, "Error while creating the temporary APK file: " + apkFile.getAbsolutePath());
        }

        return apkFile;
    }

    private void installApk(File apkFile) {
        Logger.logDebug("Open APK at path: " + apkFile.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(this, "com.melvetia.mashup.fileprovider", apkFile);
            intent.setData(contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
        } else {
            // The package installer reads the app's private file by its path
            apkFile.setReadable(true, false);
            contentUri = Uri.fromFile(apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }

        Logger.logDebug("APK content URI: " + contentUri);
        // The update screen closes once the installer has been launched, so going back does not
        // return to it.
        startActivity(intent);
        finish();
    }

}
