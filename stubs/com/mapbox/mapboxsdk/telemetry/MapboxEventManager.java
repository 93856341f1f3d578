// Stand-in for Mapbox Android SDK 4.x telemetry (the native renderer can't load on the JVM): sends nothing.
package com.mapbox.mapboxsdk.telemetry;

public class MapboxEventManager {

  private static final MapboxEventManager mapboxEventManager = new MapboxEventManager();

  private MapboxEventManager() {
  }

  public static MapboxEventManager getMapboxEventManager() {
    return mapboxEventManager;
  }

  public void setTelemetryEnabled(boolean telemetryEnabled) {
  }
}
