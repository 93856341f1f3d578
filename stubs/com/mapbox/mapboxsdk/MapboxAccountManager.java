// Stand-in for Mapbox Android SDK 4.x MapboxAccountManager (the native renderer can't load on the JVM): the token is not needed.
package com.mapbox.mapboxsdk;

import android.content.Context;

public class MapboxAccountManager {

  private MapboxAccountManager() {
  }

  public static void start(Context context, String accessToken) {
  }
}
