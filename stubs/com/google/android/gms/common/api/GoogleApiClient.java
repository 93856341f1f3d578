// Stand-in for Play services GoogleApiClient (the device has no Play services): connect() reports SERVICE_MISSING on the main looper; never connects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

  private final List<OnConnectionFailedListener> failedListeners;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable reportMissing = new Runnable() {
    @Override
    public void run() {
      for (OnConnectionFailedListener listener : failedListeners) {
        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
      }
    }
  };

  private GoogleApiClient(List<OnConnectionFailedListener> failedListeners) {
    this.failedListeners = failedListeners;
  }

  public void connect() {
    handler.removeCallbacks(reportMissing);
    handler.post(reportMissing);
  }

  public void disconnect() {
    handler.removeCallbacks(reportMissing);
  }

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static final class Builder {

    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

    public Builder(Context context) {
    }

    /**
     * The callbacks are dropped in this stub, so onConnected never runs, whereas a real client
     * calls it once a connection succeeds.
     */
    public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      failedListeners.add(listener);
      return this;
    }

    public Builder addApi(Api api) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(new ArrayList<>(failedListeners));
    }
  }
}
