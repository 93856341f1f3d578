// Stand-in for Mapbox 4.x OfflineRegion (native renderer, can't load on the JVM): set active, it fetches its resources one per main-looper turn,
// reporting each status, or stops with an error when the device has no connection; set inactive, it stops; can be deleted.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {

  public static final int STATE_INACTIVE = 0;
  public static final int STATE_ACTIVE = 1;

  // what the stand-in fetches for any region
  private static final long REQUIRED_RESOURCE_COUNT = 4;

  private final OfflineManager offlineManager;
  private final long id;
  private final byte[] metadata;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private OfflineRegionObserver observer;
  private boolean active;
  private long completedResourceCount;

  /**
   * Each step only raises the counter; unlike the real region, no tile or style is downloaded or
   * stored.
   */
  private final Runnable fetchNext = new Runnable() {
    @Override
    public void run() {
      if (!active) {
        return;
      }
      NetworkInfo network = ((ConnectivityManager) offlineManager.context.getSystemService(Context.CONNECTIVITY_SERVICE))
          .getActiveNetworkInfo();
      if (network == null || !network.isConnected()) {
        active = false;
        if (observer != null) {
          observer.onError(new OfflineRegionError(OfflineRegionError.REASON_CONNECTION, "no connection"));
        }
        return;
      }
      completedResourceCount++;
      if (observer != null) {
        observer.onStatusChanged(new OfflineRegionStatus(completedResourceCount, REQUIRED_RESOURCE_COUNT));
      }
      if (completedResourceCount < REQUIRED_RESOURCE_COUNT) {
        handler.post(this);
      }
    }
  };

  OfflineRegion(OfflineManager offlineManager, long id, byte[] metadata) {
    this.offlineManager = offlineManager;
    this.id = id;
    this.metadata = metadata;
  }

  public long getID() {
    return id;
  }

  public byte[] getMetadata() {
    return metadata;
  }

  public void setObserver(OfflineRegionObserver observer) {
    this.observer = observer;
  }

  public void setDownloadState(int state) {
    boolean wasActive = active;
    active = state == STATE_ACTIVE && completedResourceCount < REQUIRED_RESOURCE_COUNT;
    if (active && !wasActive) {
      handler.post(fetchNext);
    }
  }

  public void getStatus(final OfflineRegionStatusCallback callback) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onStatus(new OfflineRegionStatus(completedResourceCount, REQUIRED_RESOURCE_COUNT));
      }
    });
  }

  public void delete(final OfflineRegionDeleteCallback callback) {
    offlineManager.remove(this);
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onDelete();
      }
    });
  }

  /**
   * This stub never calls mapboxTileCountLimitExceeded, whereas the real region reports through it
   * when a download goes over the tile limit.
   */
  public interface OfflineRegionObserver {
    void onStatusChanged(OfflineRegionStatus status);

    void onError(OfflineRegionError error);

    void mapboxTileCountLimitExceeded(long limit);
  }

  public interface OfflineRegionStatusCallback {
    void onStatus(OfflineRegionStatus status);

    void onError(String error);
  }

  public interface OfflineRegionDeleteCallback {
    void onDelete();

    void onError(String error);
  }
}
