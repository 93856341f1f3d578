// Stand-in for Mapbox 4.x OfflineTilePyramidRegionDefinition (native renderer, can't load on the JVM): no tiles are fetched, so it keeps nothing.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition {

  /**
   * Keeps none of its arguments, unlike Mapbox's, which stores them and returns them through
   * getters.
   */
  public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom,
      float pixelRatio) {
  }
}
