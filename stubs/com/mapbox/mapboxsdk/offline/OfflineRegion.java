// Stand-in for Mapbox 4.x OfflineRegion (native renderer, can't load on the JVM): set active, it reports a complete status on the main looper; can be deleted.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {

  public static final int STATE_INACTIVE = 0;
  public static final int STATE_ACTIVE = 1;

  private final OfflineManager offlineManager;
  private final long id;
  private final byte[] metadata;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private OfflineRegionObserver observer;
  private boolean complete;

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
    if (state == STATE_ACTIVE) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          complete = true;
          if (observer != null) {
            observer.onStatusChanged(new OfflineRegionStatus(true));
          }
        }
      });
    }
  }

  public void getStatus(final OfflineRegionStatusCallback callback) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onStatus(new OfflineRegionStatus(complete));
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
