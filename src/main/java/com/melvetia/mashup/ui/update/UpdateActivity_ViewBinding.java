/*
 * Connects UpdateActivity to its layout. It looks up the progress bar and the status text by id
 * and stores them in the activity's fields. unbind clears those fields and may run only once; a
 * second call throws IllegalStateException.
 */
package com.melvetia.mashup.ui.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  @UiThread
  public UpdateActivity_ViewBinding(UpdateActivity target, View source) {
    this.target = target;

    // Throws if the view is missing from the layout or is not of the expected type. The quoted
    // field name appears in that error message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_update_download, "field 'progressBar'", ProgressBar.class);
    target.tvUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_update_status, "field 'tvUpdateStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tvUpdateStatus = null;
  }
}
