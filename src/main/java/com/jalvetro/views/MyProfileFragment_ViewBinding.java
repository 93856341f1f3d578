/*
 * Connects MyProfileFragment's annotated fields and its click method to the views of an inflated
 * layout. The constructor looks up each view by id, casts it to the field's type, stores it in the
 * target, and gives the visits button a click listener that calls goToCheckInsByParkScreen. unbind
 * reverses all of this and may run only once per binding.
 */
package com.jalvetro.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvetro.biscayne.R;

public class MyProfileFragment_ViewBinding<T extends MyProfileFragment> implements Unbinder {
  /**
   * The bound fragment; it becomes null in unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept apart from the target's field so that unbind can still clear the click listener after
   * that field has been nulled.
   */
  private View btnVisitsByParkView;

  public MyProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field in its message, when the id is missing from the
    // layout.
    target.fullNameTv = Utils.findRequiredViewAsType(source, R.id.full_name, "field 'fullNameTv'", TextView.class);
    target.pointsTv = Utils.findRequiredViewAsType(source, R.id.points_tv, "field 'pointsTv'", TextView.class);
    target.badgeImageView = Utils.findRequiredViewAsType(source, R.id.badge_image_view, "field 'badgeImageView'", ImageView.class);
    target.badgeLabelTv = Utils.findRequiredViewAsType(source, R.id.badge_label_tv, "field 'badgeLabelTv'", TextView.class);
    target.numberOfParksTv = Utils.findRequiredViewAsType(source, R.id.number_of_parks_tv, "field 'numberOfParksTv'", TextView.class);
    target.numberOfCheckInsTv = Utils.findRequiredViewAsType(source, R.id.number_of_check_ins_tv, "field 'numberOfCheckInsTv'", TextView.class);
    // The button is first found as a plain View so that the same instance serves both the typed
    // field and the click listener.
    view = Utils.findRequiredView(source, R.id.btn_visits_by_park, "field 'btnVisitsByPark' and method 'goToCheckInsByParkScreen'");
    target.btnVisitsByPark = Utils.castView(view, R.id.btn_visits_by_park, "field 'btnVisitsByPark'", Button.class);
    btnVisitsByParkView = view;
    // A debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap opens the screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToCheckInsByParkScreen();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fullNameTv = null;
    target.pointsTv = null;
    target.badgeImageView = null;
    target.badgeLabelTv = null;
    target.numberOfParksTv = null;
    target.numberOfCheckInsTv = null;
    target.btnVisitsByPark = null;

    // Removing the listener drops the anonymous class's reference to the target, so the view no
    // longer holds the fragment.
    btnVisitsByParkView.setOnClickListener(null);
    btnVisitsByParkView = null;

    this.target = null;
  }
}
