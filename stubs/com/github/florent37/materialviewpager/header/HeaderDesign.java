// Replacement for MaterialViewPager's HeaderDesign (library not served): a page's header colour and picture.
package com.github.florent37.materialviewpager.header;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;

public class HeaderDesign {

  private final int colorRes;
  private final Drawable drawable;

  private HeaderDesign(int colorRes, Drawable drawable) {
    this.colorRes = colorRes;
    this.drawable = drawable;
  }

  public static HeaderDesign fromColorResAndDrawable(@ColorRes int colorRes, Drawable drawable) {
    return new HeaderDesign(colorRes, drawable);
  }

  public int getColorRes() {
    return colorRes;
  }

  public Drawable getDrawable() {
    return drawable;
  }
}
