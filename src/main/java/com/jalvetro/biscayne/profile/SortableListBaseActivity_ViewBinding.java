/*
 * Wires SortableListBaseActivity's header, list and three sort toggles. The constructor finds each
 * required view under the root, assigns the activity's fields and sends toggle clicks to the
 * matching handlers. unbind clears the fields and removes the listeners. The private view fields
 * keep the toggles only for that removal, and a second unbind throws.
 */
package com.jalvetro.biscayne.profile;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvetro.biscayne.R;

public class SortableListBaseActivity_ViewBinding<T extends SortableListBaseActivity> implements Unbinder {
  protected T target;

  private View view2131952259;

  private View view2131952261;

  private View view2131952263;

  public SortableListBaseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // A missing id throws here with a message naming the field, so any layout bound through this
    // class must contain all five ids.
    target.headerLabel = Utils.findRequiredViewAsType(source, R.id.header_label, "field 'headerLabel'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    View view = Utils.findRequiredView(source, R.id.toggle_alpha_sort, "field 'toggleAlphaSort' and method 'onSortByAlphaClick'");
    target.toggleAlphaSort = Utils.castView(view, R.id.toggle_alpha_sort, "field 'toggleAlphaSort'", TextView.class);
    view2131952259 = view;
    // Repeated clicks are debounced before the sort handler runs, so a quick double tap does not
    // call it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortByAlphaClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_most_recent, "field 'toggleMostRecent' and method 'onSortByMostRecentClick'");
    target.toggleMostRecent = Utils.castView(view, R.id.toggle_most_recent, "field 'toggleMostRecent'", TextView.class);
    view2131952261 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortByMostRecentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_verified, "field 'toggleVerified' and method 'onOnlyVerifiedClick'");
    target.toggleVerified = Utils.castView(view, R.id.toggle_verified, "field 'toggleVerified'", TextView.class);
    view2131952263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOnlyVerifiedClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After a first unbind the target is null, so any further call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerLabel = null;
    target.listView = null;
    target.toggleAlphaSort = null;
    target.toggleMostRecent = null;
    target.toggleVerified = null;

    // Removing the click listeners drops the views' references back to the activity.
    view2131952259.setOnClickListener(null);
    view2131952259 = null;
    view2131952261.setOnClickListener(null);
    view2131952261 = null;
    view2131952263.setOnClickListener(null);
    view2131952263 = null;

    this.target = null;
  }
}
