// Stand-in for Mapbox Android SDK 4.x CameraUpdate (the native renderer can't load on the JVM): the position to move to.
package com.mapbox.mapboxsdk.camera;

import android.support.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

  CameraPosition getCameraPosition(@NonNull MapboxMap mapboxMap);
}
