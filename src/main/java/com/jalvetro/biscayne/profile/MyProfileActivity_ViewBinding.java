/*
 * Wires MyProfileActivity's views and click handlers. The constructor finds each required view
 * under the given root, stores it in the activity's fields and attaches a click listener that
 * calls the matching activity method. unbind undoes all of that and may run only once. The five
 * private view fields exist so unbind can remove the listeners it attached.
 */
package com.jalvetro.biscayne.profile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvetro.biscayne.R;

public class MyProfileActivity_ViewBinding<T extends MyProfileActivity> implements Unbinder {
  protected T target;

  private View view2131951890;

  private View view2131951891;

  private View view2131951892;

  private View view2131951893;

  private View view2131951895;

  /**
   * Each lookup throws an exception whose message includes the field or method description if the
   * id is missing under source, so the layout must contain every id used here.
   */
  public MyProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.fullNameTv = Utils.findRequiredViewAsType(source, R.id.full_name_tv, "field 'fullNameTv'", TextView.class);
    target.badgeImageView = Utils.findRequiredViewAsType(source, R.id.badge_image_view, "field 'badgeImageView'", ImageView.class);
    target.badgeLabelTv = Utils.findRequiredViewAsType(source, R.id.badge_label_tv, "field 'badgeLabelTv'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", SeekBar.class);
    target.pointsTv = Utils.findRequiredViewAsType(source, R.id.points_tv, "field 'pointsTv'", TextView.class);
    target.nextScoreTv = Utils.findRequiredViewAsType(source, R.id.next_score_tv, "field 'nextScoreTv'", TextView.class);
    // Each tile is both a field and a click target, so it is found once, cast to FrameLayout for
    // the field, and kept for removing its listener later.
    View view = Utils.findRequiredView(source, R.id.park_visits_grid_item, "field 'parkVisitsGridItem' and method 'goToCheckInsByParkScreen'");
    target.parkVisitsGridItem = Utils.castView(view, R.id.park_visits_grid_item, "field 'parkVisitsGridItem'", FrameLayout.class);
    view2131951890 = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, which keeps a quick double tap from opening a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToCheckInsByParkScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.check_ins_grid_item, "field 'checkInsGridITem' and method 'goToCheckInsScreen'");
    target.checkInsGridITem = Utils.castView(view, R.id.check_ins_grid_item, "field 'checkInsGridITem'", FrameLayout.class);
    view2131951891 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToCheckInsScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.join_the_game_grid_item, "field 'joinTheGameGridItem' and method 'openHowItWorksScreen'");
    target.joinTheGameGridItem = Utils.castView(view, R.id.join_the_game_grid_item, "field 'joinTheGameGridItem'", FrameLayout.class);
    view2131951892 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHowItWorksScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.bookmarks_grid_item, "field 'bookmarksGridItem' and method 'openBookmarksScreen'");
    target.bookmarksGridItem = Utils.castView(view, R.id.bookmarks_grid_item, "field 'bookmarksGridItem'", FrameLayout.class);
    view2131951893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBookmarksScreen();
      }
    });
    // The sign-out button has no field in the activity; it is kept here only so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.sign_out_btn, "method 'signOut'");
    view2131951895 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signOut();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fullNameTv = null;
    target.badgeImageView = null;
    target.badgeLabelTv = null;
    target.progressBar = null;
    target.pointsTv = null;
    target.nextScoreTv = null;
    target.parkVisitsGridItem = null;
    target.checkInsGridITem = null;
    target.joinTheGameGridItem = null;
    target.bookmarksGridItem = null;

    // Removing the listeners drops their references to the activity, so the views no longer hold
    // it once unbound.
    view2131951890.setOnClickListener(null);
    view2131951890 = null;
    view2131951891.setOnClickListener(null);
    view2131951891 = null;
    view2131951892.setOnClickListener(null);
    view2131951892 = null;
    view2131951893.setOnClickListener(null);
    view2131951893 = null;
    view2131951895.setOnClickListener(null);
    view2131951895 = null;

    this.target = null;
  }
}
