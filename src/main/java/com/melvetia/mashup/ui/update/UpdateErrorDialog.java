/*
 * A dialog shown when the APK download fails, either at the network level or because of a non-2xx
 * status. It cannot be cancelled, so the try-again button is its only way out. That button
 * dismisses it and asks the host UpdateActivity to download again after a short delay.
 */
package com.melvetia.mashup.ui.update;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvetia.mashup.R;
import com.melvetia.mashup.injection.component.UiMembersInjector;
import com.melvetia.mashup.ui.base.BaseDialogFragment;

public class UpdateErrorDialog extends BaseDialogFragment<UpdateErrorDialog> {

    public static UpdateErrorDialog newInstance() {
        UpdateErrorDialog dialog = new UpdateErrorDialog();
        dialog.setArguments(new Bundle());

        // A non-cancelable dialog does not close on back press or outside taps.
        dialog.setCancelable(false);

        return dialog;
    }

    public void showDialog(FragmentManager manager) {
        super.show(manager, "UpdateErrorDialog");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_update_error, container, false);
        UiMembersInjector component = getActivityComponent();
        // With no activity component, the try-again button gets no click handler.
        if (component != null) {
            component.injectUpdateErrorDialog(this);
            setUnbinder(ButterKnife.bind(this, rootView));
        }

        return rootView;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {
        screenName = "Update Error";
    }

    @OnClick(R.id.button_update_error_try_again)
    void onTryAgainClicked() {
        // Casts the host to UpdateActivity, so it throws ClassCastException if the dialog is shown
        // from any other activity.
        dismiss();
        ((UpdateActivity) getBaseActivity()).retryDownload();
    }
}
