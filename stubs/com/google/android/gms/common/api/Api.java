// Stand-in for Google Play services Api (the device has no Play services): names an API added to a client.
package com.google.android.gms.common.api;

public final class Api {

  public Api() {
  }
}
