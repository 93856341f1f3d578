// Stand-in for Mapbox Android SDK 4.x LatLngBounds: a north/east/south/west box with its real containment test.
package com.mapbox.mapboxsdk.geometry;

/**
 * Has no equals or hashCode, so two boxes with the same edges compare unequal, unlike Mapbox's
 * LatLngBounds.
 */
public class LatLngBounds {

  private final double latNorth;
  private final double lonEast;
  private final double latSouth;
  private final double lonWest;

  public LatLngBounds(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
    this.latNorth = northLatitude;
    this.lonEast = eastLongitude;
    this.latSouth = southLatitude;
    this.lonWest = westLongitude;
  }

  public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
    return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
  }

  public double getLatNorth() {
    return latNorth;
  }

  public double getLatSouth() {
    return latSouth;
  }

  public double getLonEast() {
    return lonEast;
  }

  public double getLonWest() {
    return lonWest;
  }

  public LatLng getCenter() {
    return new LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2);
  }

  public boolean contains(LatLng latLng) {
    double latitude = latLng.getLatitude();
    double longitude = latLng.getLongitude();
    return latitude <= latNorth && latitude >= latSouth && longitude <= lonEast && longitude >= lonWest;
  }
}
