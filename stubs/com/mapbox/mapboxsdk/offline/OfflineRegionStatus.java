// Stand-in for Mapbox 4.x OfflineRegionStatus (native renderer, can't load on the JVM): complete once the download was set active; no resources fetched.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {

  private final boolean complete;

  OfflineRegionStatus(boolean complete) {
    this.complete = complete;
  }

  public long getCompletedResourceCount() {
    return 0;
  }

  public long getCompletedResourceSize() {
    return 0;
  }

  public long getRequiredResourceCount() {
    return 0;
  }

  public boolean isRequiredResourceCountPrecise() {
    return true;
  }

  public boolean isComplete() {
    return complete;
  }
}
