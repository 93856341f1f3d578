// Stand-in for Mapbox Android SDK 4.x CameraUpdateFactory (the native renderer can't load on the JVM).
package com.mapbox.mapboxsdk.camera;

import android.support.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

  private CameraUpdateFactory() {
  }

  public static CameraUpdate newCameraPosition(@NonNull final CameraPosition cameraPosition) {
    return new CameraUpdate() {
      @Override
      public CameraPosition getCameraPosition(@NonNull MapboxMap mapboxMap) {
        return cameraPosition;
      }
    };
  }
}
