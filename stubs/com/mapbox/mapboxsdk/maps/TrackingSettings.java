// Stand-in for Mapbox Android SDK 4.x TrackingSettings (the native renderer can't load on the JVM): keeps the mode.
package com.mapbox.mapboxsdk.maps;

public class TrackingSettings {

  private int myLocationTrackingMode;

  TrackingSettings() {
  }

  public void setMyLocationTrackingMode(int myLocationTrackingMode) {
    this.myLocationTrackingMode = myLocationTrackingMode;
  }
}
