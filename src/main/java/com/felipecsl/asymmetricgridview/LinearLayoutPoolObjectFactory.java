/*
 * Creates a new LinearLayout on the stored context each time a pool asks for one; no orientation
 * or layout parameters are set here.
 */
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.widget.LinearLayout;

// Factory that generate a new LinearLayout if needed
public class LinearLayoutPoolObjectFactory
    implements PoolObjectFactory<LinearLayout> {

  private final Context context;

  public LinearLayoutPoolObjectFactory(final Context context) {
    this.context = context;
  }

  @SuppressWarnings("deprecation")
  @Override public LinearLayout createObject() {
    return new LinearLayout(context, null);
  }
}
