// Stand-in for Mapbox Android SDK 4.x LatLng (the SDK's native renderer can't load on the JVM): a plain coordinate.
package com.mapbox.mapboxsdk.geometry;

import android.location.Location;

public class LatLng {

  private final double latitude;
  private final double longitude;
  private final double altitude;

  public LatLng(double latitude, double longitude) {
    this(latitude, longitude, 0.0);
  }

  public LatLng(double latitude, double longitude, double altitude) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
  }

  public LatLng(Location location) {
    this(location.getLatitude(), location.getLongitude(), location.getAltitude());
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public double getAltitude() {
    return altitude;
  }

  @Override
  public String toString() {
    return "LatLng [latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude + "]";
  }
}
