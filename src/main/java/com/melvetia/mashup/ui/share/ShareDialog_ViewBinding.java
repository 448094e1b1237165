/*
 * Connects ShareDialog's five clickable views to its handler methods and later detaches them. The
 * constructor looks up each view in the inflated layout, keeps a reference to it and installs a
 * debouncing listener that calls the matching method on target. unbind clears target and removes
 * every listener, and it may run only once.
 */
package com.melvetia.mashup.ui.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class ShareDialog_ViewBinding implements Unbinder {
  private ShareDialog target;

  private View wechatView;

  private View momentsView;

  private View favoritesView;

  private View otherAppsView;

  private View closeView;

  @UiThread
  public ShareDialog_ViewBinding(final ShareDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_share_wechat, "method 'onWechatClicked'");
    wechatView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not start two
    // shares.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onWechatClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_share_moments, "method 'onMomentsClicked'");
    momentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMomentsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_share_favorites, "method 'onFavoritesClicked'");
    favoritesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFavoritesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_share_other_apps, "method 'onOtherAppsClicked'");
    otherAppsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOtherAppsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_share_close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws instead of touching views that are already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners releases the anonymous listeners, which hold the dialog as target.
    wechatView.setOnClickListener(null);
    wechatView = null;
    momentsView.setOnClickListener(null);
    momentsView = null;
    favoritesView.setOnClickListener(null);
    favoritesView = null;
    otherAppsView.setOnClickListener(null);
    otherAppsView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
