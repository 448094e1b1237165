/*
 * Connects UpdateErrorDialog's try-again button to onTryAgainClicked through a debounced listener,
 * which ignores a second click that comes right after the first. The button view is kept so that
 * unbind can detach the listener. Like the other bindings, unbind throws if it is called a second
 * time.
 */
package com.melvetia.mashup.ui.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class UpdateErrorDialog_ViewBinding implements Unbinder {
    private UpdateErrorDialog target;

    private View tryAgainView;

    @UiThread
    public UpdateErrorDialog_ViewBinding(final UpdateErrorDialog target, View source) {
        this.target = target;

        View view;
        // Only a click handler is bound here; the dialog has no field for this button.
        view = Utils.findRequiredView(source, R.id.button_update_error_try_again, "method 'onTryAgainClicked'");
        tryAgainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTryAgainClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UpdateErrorDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        tryAgainView.setOnClickListener(null);
        tryAgainView = null;
    }
}
