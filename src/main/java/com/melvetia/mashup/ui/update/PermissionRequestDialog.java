/*
 * Non-cancelable dialog that shows a title and one action button. Callers build it in a chain,
 * newInstance then setTitle, setAction and setListener, and then call show. The title and action
 * text stay in fields, not in arguments, and initViews copies them into the bound views. Pressing
 * the button dismisses the dialog and calls the listener.
 */
package com.melvetia.mashup.ui.update;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvetia.mashup.R;
import com.melvetia.mashup.injection.component.UiMembersInjector;
import com.melvetia.mashup.ui.base.BaseDialogFragment;

public class PermissionRequestDialog extends BaseDialogFragment<PermissionRequestDialog> {
    @BindView(R.id.text_update_error_title)
    TextView tvTitle;
    @BindView(R.id.button_update_error_try_again)
    Button btnAction;

    private ActionListener listener;

    /**
     * Shown as is when the caller does not call setTitle or setAction.
     */
    private String title = "Title";
    private String action = "Action";

    public static PermissionRequestDialog newInstance() {
        PermissionRequestDialog frag = new PermissionRequestDialog();
        frag.setArguments(new Bundle());
        // Back and outside touches cannot close it, so the action button is the only way out.
        frag.setCancelable(false);
        return frag;
    }

    /**
     * Returns this, so the setters can be chained.
     */
    public PermissionRequestDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public PermissionRequestDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PermissionRequestDialog setAction(String action) {
        this.action = action;
        return this;
    }

    public void show(FragmentManager fragmentManager) {
        // Uses a fixed tag, so every instance is added under the same name.
        super.show(fragmentManager, "PermissionRequestDialog");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View listDialogView = inflater.inflate(R.layout.dialog_update_error, container, false);

        // Injection and view binding happen only when an activity component is available;
        // otherwise the views stay unbound.
        UiMembersInjector uiMembersInjector = getActivityComponent();
        if (uiMembersInjector != null) {
            uiMembersInjector.injectPermissionRequestDialog(this);
            // Hands the unbinder to the base class, which owns releasing the bindings.
            setUnbinder(ButterKnife.bind(this, listDialogView));
        }

        return listDialogView;
    }

    @Override
    protected void initViews(View rootView) {
        tvTitle.setText(this.title);
        btnAction.setText(this.action);
    }

    @Override
    protected void initData() {
        // Sets the screenName field declared in the base class, in the same way as the other
        // dialogs.
        screenName = "Permission Request";
    }

    @OnClick(R.id.button_update_error_try_again)
    void onActionButtonClick() {
        // With no listener set, a press does nothing and the dialog stays open, since it cannot be
        // canceled.
        if (listener != null) {
            // Dismisses before calling the listener, so whatever the listener opens appears
            // without this dialog on screen.
            dismiss();
            listener.onAction();
        }
    }

    public interface ActionListener {
        void onAction();
    }
}
