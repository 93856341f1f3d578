// Stand-in for Mapbox Android SDK 4.x Icon (the native renderer can't load on the JVM): the marker's image, never drawn.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.drawable.Drawable;

public class Icon {

  private final Drawable drawable;

  Icon(Drawable drawable) {
    this.drawable = drawable;
  }
}
