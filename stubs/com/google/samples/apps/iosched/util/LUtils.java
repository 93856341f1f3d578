// Replacement for the iosched LUtils the app had copied and changed (not served): version checks, check-in icon.
package com.google.samples.apps.iosched.util;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class LUtils {

  private final AppCompatActivity activity;

  private LUtils(AppCompatActivity activity) {
    this.activity = activity;
  }

  public static LUtils getInstance(AppCompatActivity activity) {
    return new LUtils(activity);
  }

  public static boolean hasL() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static boolean hasJellybean() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  /**
   * Shows the arrowhead icon as checked or not through its selected state (a selector drawable on
   * android:state_selected draws the two looks); when animating, the icon turns over once.
   */
  public void setOrAnimateArrowheadIcon(ImageView imageView, boolean isChecked, boolean allowAnimate) {
    if (imageView == null) {
      return;
    }
    boolean changed = imageView.isSelected() != isChecked;
    imageView.setSelected(isChecked);
    if (allowAnimate && changed) {
      imageView.setRotationY(0f);
      imageView.animate().rotationY(360f)
          .setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime))
          .start();
    }
  }
}
