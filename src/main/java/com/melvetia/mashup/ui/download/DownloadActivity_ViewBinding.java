/*
 * Wires the download screen's views into a DownloadActivity. The constructor looks up each view by
 * id in the source layout, stores it in the activity's fields, and attaches click listeners that
 * forward to the activity's next, previous and back handlers. The three clickable views are also
 * kept in this object's own fields, so unbind can detach their listeners after the activity's
 * references are cleared. unbind may run only once after construction; a second call throws.
 */
package com.melvetia.mashup.ui.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvetia.mashup.R;

public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  /**
   * These views are held here, apart from the activity, so unbind can still reach them to remove
   * listeners after the activity fields are nulled. The back view has no activity field at all, so
   * its field here is its only reference.
   */
  private View viewNextTouchDelegate;

  private View viewPreviousTouchDelegate;

  private View viewBack;

  @UiThread
  public DownloadActivity_ViewBinding(final DownloadActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has a different type,
    // and the quoted text names the failing field. A layout change therefore shows up at
    // construction rather than as a later null.
    target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'mViewFlipper'", ViewFlipper.class);
    target.llPageIndicators = Utils.findRequiredViewAsType(source, R.id.layout_download_page_indicators, "field 'llPageIndicators'", LinearLayout.class);
    target.ivFirstSong = Utils.findRequiredViewAsType(source, R.id.image_selected_first_song, "field 'ivFirstSong'", ImageView.class);
    target.ivSecondSong = Utils.findRequiredViewAsType(source, R.id.image_selected_second_song, "field 'ivSecondSong'", ImageView.class);
    target.ivThirdSong = Utils.findRequiredViewAsType(source, R.id.image_selected_third_song, "field 'ivThirdSong'", ImageView.class);
    target.ivFourthSong = Utils.findRequiredViewAsType(source, R.id.image_selected_fourth_song, "field 'ivFourthSong'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_download, "field 'progressBar'", ProgressBar.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.image_download_next, "field 'ivNext'", ImageView.class);
    target.ivPrevious = Utils.findRequiredViewAsType(source, R.id.image_download_previous, "field 'ivPrevious'", ImageView.class);
    target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_download_parent, "field 'layoutParent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.image_next_touch_delegate, "field 'ivNextTouchDelegate' and method 'onNextClicked'");
    target.ivNextTouchDelegate = view;
    viewNextTouchDelegate = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not call onNextClicked twice. The anonymous class keeps
    // the final target, which is why unbind has to clear the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_previous_touch_delegate, "field 'ivPreviousTouchDelegate' and method 'onPreviousClicked'");
    target.ivPreviousTouchDelegate = view;
    viewPreviousTouchDelegate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviousClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_download_back, "method 'onBackClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadActivity target = this.target;
    // A null target means unbind already ran; without this throw, the listener fields below would
    // be dereferenced as null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewFlipper = null;
    target.llPageIndicators = null;
    target.ivFirstSong = null;
    target.ivSecondSong = null;
    target.ivThirdSong = null;
    target.ivFourthSong = null;
    target.progressBar = null;
    target.ivNext = null;
    target.ivPrevious = null;
    target.layoutParent = null;
    target.ivNextTouchDelegate = null;
    target.ivPreviousTouchDelegate = null;

    // Removing the listeners breaks the link from these views to the activity captured by each
    // anonymous listener.
    viewNextTouchDelegate.setOnClickListener(null);
    viewNextTouchDelegate = null;
    viewPreviousTouchDelegate.setOnClickListener(null);
    viewPreviousTouchDelegate = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
