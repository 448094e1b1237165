/*
 * Connects PermissionRequestDialog to its view by filling tvTitle and btnAction and routing clicks
 * on the button to onActionButtonClick. unbind clears both fields and the listener, and throws if
 * it is called twice.
 */
package com.melvetia.mashup.ui.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class PermissionRequestDialog_ViewBinding implements Unbinder {
  private PermissionRequestDialog target;

  private View buttonView;

  @UiThread
  public PermissionRequestDialog_ViewBinding(final PermissionRequestDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.text_update_error_title, "field 'tvTitle'", TextView.class);
    View view;
    // A single lookup serves both the btnAction field and the click handler, so the description
    // names both in case the view is missing.
    view = Utils.findRequiredView(source, R.id.button_update_error_try_again, "field 'btnAction' and method 'onActionButtonClick'");
    // Checks that the view found is a Button before assigning it.
    target.btnAction = Utils.castView(view, R.id.button_update_error_try_again, "field 'btnAction'", Button.class);
    buttonView = view;
    // The debouncing listener ignores rapid repeat taps, so the action runs once per deliberate
    // press.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionRequestDialog target = this.target;
    // A null target means the bindings have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnAction = null;

    // Detaching the listener releases the button's reference to the dialog.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
