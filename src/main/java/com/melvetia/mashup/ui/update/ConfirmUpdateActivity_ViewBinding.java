/*
 * Connects ConfirmUpdateActivity to its layout by filling tvMessage and attaching a click listener
 * that calls onUpdateClicked. It keeps the button view so that unbind can detach the listener and
 * release every reference it set.
 */
package com.melvetia.mashup.ui.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class ConfirmUpdateActivity_ViewBinding implements Unbinder {
  private ConfirmUpdateActivity target;

  private View downloadButton;

  @UiThread
  public ConfirmUpdateActivity_ViewBinding(final ConfirmUpdateActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a TextView.
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.text_confirm_update_message, "field 'tvMessage'", TextView.class);
    View view;
    // The description names the method, so a missing button produces an error message that points
    // at onUpdateClicked.
    view = Utils.findRequiredView(source, R.id.button_confirm_download, "method 'onUpdateClicked'");
    downloadButton = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a double tap does not start
    // UpdateActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmUpdateActivity target = this.target;
    // Guards against a second unbind, which would otherwise fail on the cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMessage = null;

    // Removing the listener stops the button from keeping the activity reachable through the
    // anonymous class.
    downloadButton.setOnClickListener(null);
    downloadButton = null;
  }
}
