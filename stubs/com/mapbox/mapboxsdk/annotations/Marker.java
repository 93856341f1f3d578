// Stand-in for Mapbox Android SDK 4.x Marker (the native renderer can't load on the JVM): a marker kept by the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {

  private final long id;
  private final LatLng position;

  public Marker(MarkerOptions markerOptions, long id) {
    this.id = id;
    this.position = markerOptions.position;
  }

  public long getId() {
    return id;
  }

  public LatLng getPosition() {
    return position;
  }
}
