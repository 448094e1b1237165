/*
 * A dialog offering an app update, in one of two modes chosen by the factory argument. When the
 * update is optional, the dialog can be cancelled and shows a close button; pressing it records
 * the time of dismissal in the data manager. When the update is required, the close button is
 * hidden and the dialog cannot be cancelled. The update button opens ConfirmUpdateActivity and
 * finishes the host activity. Views are bound only when an activity component is available.
 */
package com.melvetia.mashup.ui.update;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvetia.mashup.R;
import com.melvetia.mashup.injection.component.UiMembersInjector;
import com.melvetia.mashup.ui.base.BaseDialogFragment;

public class UpdateDialog extends BaseDialogFragment<UpdateDialog> {

    @BindView(R.id.image_update_close)
    ImageView ivClose;

    /**
     * The optional flag becomes the dialog's cancelable state, and initViews later reads that same
     * state to decide on the close button.
     */
    public static UpdateDialog newInstance(boolean optional) {
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(new Bundle());

        dialog.setCancelable(optional);

        return dialog;
    }

    public void showDialog(FragmentManager manager) {
        // The tag "UpdateDialog" is the same one passed to dismissDialog in the click handlers.
        super.show(manager, "UpdateDialog");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_update, container, false);
        UiMembersInjector component = getActivityComponent();
        // Without a component, neither injection nor view binding happens, and ivClose stays null.
        if (component != null) {
            component.injectUpdateDialog(this);
            setUnbinder(ButterKnife.bind(this, rootView));
        }

        return rootView;
    }

    @Override
    protected void initViews(View view) {
        if (!isCancelable()) {
            // INVISIBLE hides the button but keeps the space it takes in the layout.
            ivClose.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        screenName = "Update";
    }

    @OnClick(R.id.image_update_close)
    void onCloseClicked() {
        // Saves the current time in milliseconds when an optional update is dismissed.
        getBaseActivity().getDataManager().setOptionalUpdateDialogClosedTime(System.currentTimeMillis());
        dismissDialog("UpdateDialog");
    }

    @OnClick(R.id.button_update)
    void onUpdateClicked() {
        startUpdate();
    }

    /**
     * Finishes the host activity before the dialog dismisses itself, so the user moves on to
     * ConfirmUpdateActivity with no screen left behind.
     */
    void startUpdate() {
        startActivity(ConfirmUpdateActivity.getStartIntent(getBaseActivity()));
        getBaseActivity().finish();
        dismissDialog("UpdateDialog");
    }
}
