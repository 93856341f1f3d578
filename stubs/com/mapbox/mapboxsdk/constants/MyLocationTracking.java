// Stand-in for Mapbox Android SDK 4.x MyLocationTracking (the native renderer can't load on the JVM): the tracking mode used.
package com.mapbox.mapboxsdk.constants;

/**
 * Only the follow mode is defined; Mapbox's class also has TRACKING_NONE.
 */
public final class MyLocationTracking {

  public static final int TRACKING_FOLLOW = 4;

  private MyLocationTracking() {
  }
}
