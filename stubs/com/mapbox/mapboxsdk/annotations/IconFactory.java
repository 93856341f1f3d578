// Stand-in for Mapbox Android SDK 4.x IconFactory (the native renderer can't load on the JVM).
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class IconFactory {

  private IconFactory() {
  }

  public static IconFactory getInstance(Context context) {
    return new IconFactory();
  }

  public Icon fromDrawable(Drawable drawable) {
    return new Icon(drawable);
  }
}
