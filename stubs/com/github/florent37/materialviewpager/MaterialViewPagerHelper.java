// Replacement for MaterialViewPager's helper (library not served): ties a page's scroll view to the header.
package com.github.florent37.materialviewpager;

import android.app.Activity;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

public final class MaterialViewPagerHelper {

  private MaterialViewPagerHelper() {
  }

  /** The header follows the scroll view; {@code callbacks} (may be null) still get its events. */
  public static void registerScrollView(final Activity activity, ObservableScrollView scrollView,
      final ObservableScrollViewCallbacks callbacks) {
    if (scrollView == null) {
      return;
    }
    scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
      @Override public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        MaterialViewPager pager = MaterialViewPager.forActivity(activity);
        if (pager != null) {
          pager.onPageScrolled(scrollY);
        }
        if (callbacks != null) {
          callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
      }

      @Override public void onDownMotionEvent() {
        if (callbacks != null) {
          callbacks.onDownMotionEvent();
        }
      }

      @Override public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (callbacks != null) {
          callbacks.onUpOrCancelMotionEvent(scrollState);
        }
      }
    });
  }
}
