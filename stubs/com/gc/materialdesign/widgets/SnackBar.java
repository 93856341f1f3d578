// Replacement for MaterialDesign's SnackBar (navasmdc library, not served), shown through the design Snackbar.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackBar {

  private final Snackbar snackbar;

  public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
    snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
        .setAction(buttonText, onClickListener);
  }

  /** How long the message stays, in milliseconds. */
  public void setDismissTimer(int time) {
    snackbar.setDuration(time);
  }

  public void show() {
    snackbar.show();
  }
}
