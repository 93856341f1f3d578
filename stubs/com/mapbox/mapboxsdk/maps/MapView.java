// Stand-in for Mapbox 4.x MapView (native renderer, can't load on the JVM): a plain View that draws nothing, keeps its map and hands it over on the main looper.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

  private final MapboxMap mapboxMap;
  private final Handler handler = new Handler(Looper.getMainLooper());

  public MapView(Context context) {
    this(context, null);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mapboxMap = new MapboxMap(context);
  }

  public void onCreate(Bundle savedInstanceState) {
  }

  public void getMapAsync(final OnMapReadyCallback callback) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onMapReady(mapboxMap);
      }
    });
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onDestroy() {
  }

  public void onSaveInstanceState(Bundle outState) {
  }

  public void onLowMemory() {
  }
}
