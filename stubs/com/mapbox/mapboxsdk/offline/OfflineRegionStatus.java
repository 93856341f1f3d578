// Stand-in for Mapbox 4.x OfflineRegionStatus (native renderer, can't load on the JVM): how many of the region's resources are fetched; nothing is stored, so no size.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {

  private final long completedResourceCount;
  private final long requiredResourceCount;

  OfflineRegionStatus(long completedResourceCount, long requiredResourceCount) {
    this.completedResourceCount = completedResourceCount;
    this.requiredResourceCount = requiredResourceCount;
  }

  public long getCompletedResourceCount() {
    return completedResourceCount;
  }

  public long getCompletedResourceSize() {
    return 0;
  }

  public long getRequiredResourceCount() {
    return requiredResourceCount;
  }

  public boolean isRequiredResourceCountPrecise() {
    return true;
  }

  public boolean isComplete() {
    return completedResourceCount >= requiredResourceCount;
  }
}
