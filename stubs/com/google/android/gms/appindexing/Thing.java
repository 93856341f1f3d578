// Stand-in for Play services App Indexing Thing (the device has no Play services): the indexed content; nothing reads it here.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

  public static class Builder {

    public Builder setName(String name) {
      return this;
    }

    public Builder setDescription(String description) {
      return this;
    }

    public Builder setId(String id) {
      return this;
    }

    public Builder setUrl(Uri url) {
      return this;
    }

    public Builder setType(String type) {
      return this;
    }

    /**
     * Every set field is dropped; Play services' Thing keeps them.
     */
    public Thing build() {
      return new Thing();
    }
  }
}
