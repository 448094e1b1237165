/*
 * Connects UpdateDialog to its layout. The close image is stored in ivClose and routed to
 * onCloseClicked, while the update button has no field and only routes to onUpdateClicked. Both
 * views are kept here so that unbind can remove their listeners and clear the field.
 */
package com.melvetia.mashup.ui.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class UpdateDialog_ViewBinding implements Unbinder {
    private UpdateDialog target;

    /**
     * Kept only so that unbind can detach the listeners.
     */
    private View closeView;
    private View updateView;

    @UiThread
    public UpdateDialog_ViewBinding(final UpdateDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.image_update_close, "field 'ivClose' and method 'onCloseClicked'");
        target.ivClose = Utils.castView(view, R.id.image_update_close, "field 'ivClose'", ImageView.class);
        closeView = view;
        // DebouncingOnClickListener ignores further clicks that arrive right after one it has
        // handled, so a quick double tap calls onCloseClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClicked();
            }
        });
        // Only a click handler is attached to the update button; it has no matching field on the
        // dialog.
        view = Utils.findRequiredView(source, R.id.button_update, "method 'onUpdateClicked'");
        updateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUpdateClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UpdateDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivClose = null;

        // Removing the listeners stops them from holding on to the dialog after the bindings are
        // cleared.
        closeView.setOnClickListener(null);
        closeView = null;
        updateView.setOnClickListener(null);
        updateView = null;
    }
}
