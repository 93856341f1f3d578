// Stand-in for Mapbox Android SDK 4.x Marker (the native renderer can't load on the JVM): a marker kept by the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {

  private final long id;
  private final LatLng position;
  private final String title;
  private final Icon icon;

  public Marker(MarkerOptions markerOptions, long id) {
    this.id = id;
    this.position = markerOptions.position;
    this.title = markerOptions.title;
    this.icon = markerOptions.icon;
  }

  public long getId() {
    return id;
  }

  public LatLng getPosition() {
    return position;
  }

  public String getTitle() {
    return title;
  }

  public Icon getIcon() {
    return icon;
  }
}
