/*
 * Assigns the licenses screen's text view and toolbar straight into the activity's fields, which
 * is why those fields cannot be private, and clears them again on unbind. A missing or mistyped
 * view throws during construction, and a second unbind throws.
 */
package com.melvetia.mashup.ui.licenses;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class LicensesActivity_ViewBinding implements Unbinder {
  private LicensesActivity target;

  @UiThread
  public LicensesActivity_ViewBinding(LicensesActivity target, View source) {
    this.target = target;

    target.tvLicenses = Utils.findRequiredViewAsType(source, R.id.text_licenses, "field 'tvLicenses'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_licenses, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LicensesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLicenses = null;
    target.toolbar = null;
  }
}
