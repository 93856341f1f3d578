// Stand-in for Mapbox 4.x OfflineManager (native renderer, can't load on the JVM): an in-memory region store per application, callbacks on the main looper.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {

  private static OfflineManager instance;

  final Context context;
  private final List<OfflineRegion> regions = new ArrayList<>();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private long nextRegionId = 1;

  private OfflineManager(Context context) {
    this.context = context;
  }

  public static synchronized OfflineManager getInstance(Context context) {
    Context applicationContext = context.getApplicationContext();
    if (instance == null || instance.context != applicationContext) {
      instance = new OfflineManager(applicationContext);
    }
    return instance;
  }

  /**
   * The definition is ignored, while the real manager keeps it and fetches the tiles it covers;
   * regions live only in this in-memory list and are lost when the process ends, and onError is
   * never called.
   */
  public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata,
      final CreateOfflineRegionCallback callback) {
    final OfflineRegion region = new OfflineRegion(this, nextRegionId++, metadata);
    synchronized (regions) {
      regions.add(region);
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onCreate(region);
      }
    });
  }

  public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
    final OfflineRegion[] list;
    synchronized (regions) {
      list = regions.toArray(new OfflineRegion[regions.size()]);
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onList(list);
      }
    });
  }

  void remove(OfflineRegion region) {
    synchronized (regions) {
      regions.remove(region);
    }
  }

  public interface CreateOfflineRegionCallback {
    void onCreate(OfflineRegion offlineRegion);

    void onError(String error);
  }

  public interface ListOfflineRegionsCallback {
    void onList(OfflineRegion[] offlineRegions);

    void onError(String error);
  }
}
