// Stand-in for Play services App Indexing AppIndexApi (the device has no Play services): starts and ends a user action.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

  void start(GoogleApiClient client, Action action);

  void end(GoogleApiClient client, Action action);
}
