// Stand-in for Mapbox Android SDK 4.x OnMapReadyCallback (the native renderer can't load on the JVM).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

  void onMapReady(MapboxMap mapboxMap);
}
