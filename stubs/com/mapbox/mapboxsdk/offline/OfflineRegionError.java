// Stand-in for Mapbox 4.x OfflineRegionError (native renderer, can't load on the JVM): why a download failed; the stand-in's fail only for want of a connection.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {

  static final String REASON_CONNECTION = "REASON_CONNECTION";

  private final String reason;
  private final String message;

  OfflineRegionError(String reason, String message) {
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
