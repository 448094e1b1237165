/*
 * Shows the size of the update APK before the user downloads it. onCreate injects dependencies,
 * binds views, shows a checking message and starts the size request. downloadApkSize runs on the
 * io scheduler and reads the response's content length. It posts either a megabyte figure or an
 * error message back to the UI thread through runOnUiThread, because observeOn affects only the
 * observer callbacks. The download button opens UpdateActivity, and the CompositeDisposable ties
 * the pending request to this activity's lifetime.
 */
package com.melvetia.mashup.ui.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvetia.mashup.R;
import com.melvetia.mashup.helpers.AppConfig;
import com.melvetia.mashup.helpers.Logger;
import com.melvetia.mashup.ui.base.BaseActivity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Response;

public class ConfirmUpdateActivity extends BaseActivity {

    @BindView(R.id.text_confirm_update_message)
    TextView tvMessage;

    CompositeDisposable disposables = new CompositeDisposable();

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ConfirmUpdateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_update);

        getActivityComponent().injectConfirmUpdateActivity(this);
        ButterKnife.bind(this);

        // Runs after binding, because it writes to tvMessage right away.
        startUpdateCheck();
    }

    private void startUpdateCheck() {
        showChecking();
        fetchApkSize();
    }

    @OnClick(R.id.button_confirm_download)
    void onUpdateClicked() {
        startActivity(UpdateActivity.createIntent(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a request still in flight, so it no longer completes or errors through
        // the observer after the screen is gone.
        disposables.dispose();
    }

    private void fetchApkSize() {
        DisposableCompletableObserver disposable = new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                Logger.logDebug("Fetching APK size completed...");
            }

            @Override
            public void onError(Throwable e) {
                Logger.logInfoWithError(e, "Error while downloading the APK size...");
            }
        };

        // Added before subscribing, so onDestroy can dispose the observer even while the request
        // is still running.
        disposables.add(disposable);

        downloadApkSize()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposable);
    }

    private Completable downloadApkSize() {
        return Completable.create(emitter -> {
            // try-with-resources closes the response once its length has been read; the body
            // itself is never consumed.
            try (Response response = getDataManager().downloadFile(AppConfig.updateApkUrl)) {
                long apkSize = response.body().contentLength();

                // contentLength returns -1 when the server gives no length, and that case shows an
                // error in place of a size.
                if (apkSize != -1) {
                    // Bytes are turned into megabytes by dividing by 1024 twice. For example,
                    // 5242880 gives 5.0, which formats as "5.00" followed by the megabyte string.
                    // Locale.US makes the decimal separator a dot.
                    float fileSizeInMegaBytes = apkSize / 1024.0F / 1024.0F;
                    String message = String.format(Locale.US, "%.02f", fileSizeInMegaBytes) + getString(R.string.megabyte);

                    runOnUiThread(() -> showApkSize(message));
                } else {
                    runOnUiThread(this::showFileSizeError);
                }

                Logger.logDebug("APK Size: " + apkSize);

                // The request completes in both the size case and the -1 case, so only an
                // IOException reaches onError.
                emitter.onComplete();
            } catch (IOException e) {
                emitter.onError(e);
            }
        });
    }

    private void showApkSize(String message) {
        // Puts the size text into the same message template that showChecking uses, replacing the
        // checking text.
        tvMessage.setText(getString(R.string.update_screen_message, message));
    }

    private void showFileSizeError() {
        showMessage("Error fetching file size!!!");
    }

    private void showChecking() {
        String checking = getString(R.string.update_screen_message, getString(R.string.checking));
        tvMessage.setText(checking);
    }
}
