// Stand-in for Mapbox 4.x CameraPosition (native renderer, can't load on the JVM): a target and a zoom; an unset zoom (-1) keeps the map's.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Unlike Mapbox's, no bearing or tilt is kept.
 */
public final class CameraPosition {

  public final LatLng target;
  public final double zoom;

  private CameraPosition(LatLng target, double zoom) {
    this.target = target;
    this.zoom = zoom;
  }

  public static final class Builder {

    private LatLng target;
    private double zoom = -1;

    public Builder target(LatLng location) {
      this.target = location;
      return this;
    }

    public Builder zoom(double zoom) {
      this.zoom = zoom;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom);
    }
  }
}
