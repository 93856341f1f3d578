// Stand-in for Mapbox 4.x OfflineRegionError (native renderer, can't load on the JVM): the stand-in's downloads don't fail, so none is made.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {

  private final String reason;
  private final String message;

  private OfflineRegionError(String reason, String message) {
    this.reason = reason;
    this.message = message;
  }

  public String getReason() {
    return reason;
  }

  public String getMessage() {
    return message;
  }
}
