// Stand-in for Mapbox Android SDK 4.x Icon (the native renderer can't load on the JVM): the marker's image, never drawn.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.drawable.Drawable;

public class Icon {

  private final Drawable drawable;

  Icon(Drawable drawable) {
    this.drawable = drawable;
  }

  // not the SDK's (which has getBitmap): the stand-in draws nothing, so the icon is still the drawable it was made from
  public Drawable getDrawable() {
    return drawable;
  }
}
