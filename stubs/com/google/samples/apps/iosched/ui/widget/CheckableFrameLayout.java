// Replacement for the iosched CheckableFrameLayout the app had copied (not served): a checkable FrameLayout.
package com.google.samples.apps.iosched.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

  private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

  private boolean checked;

  public CheckableFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Sets the checked state; the drawable state changes at once, so there is nothing to animate here. */
  public void setChecked(boolean checked, boolean allowAnimate) {
    if (this.checked != checked) {
      this.checked = checked;
      refreshDrawableState();
    }
  }

  @Override public void setChecked(boolean checked) {
    setChecked(checked, false);
  }

  @Override public boolean isChecked() {
    return checked;
  }

  @Override public void toggle() {
    setChecked(!checked);
  }

  @Override protected int[] onCreateDrawableState(int extraSpace) {
    int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (checked) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }
}
