// Replacement for the rest of the AsymmetricGridView fork whose other files are in src/main: its size helper.
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.util.TypedValue;

public final class Utils {

  private Utils() {
  }

  public static int dpToPx(Context context, float dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }
}
