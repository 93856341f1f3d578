// Stand-in for Play services App Indexing Action (the device has no Play services): a user action (schema.org type) on a Thing; nothing reads it here.
package com.google.android.gms.appindexing;

public class Action {

  public static final String TYPE_VIEW = "http://schema.org/ViewAction";
  public static final String TYPE_BOOKMARK = "http://schema.org/BookmarkAction";
  public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

  public static class Builder {

    public Builder(String type) {
    }

    public Builder setObject(Thing object) {
      return this;
    }

    public Builder setActionStatus(String actionStatus) {
      return this;
    }

    /**
     * The set values are dropped; Play services' builder keeps them.
     */
    public Action build() {
      return new Action();
    }
  }
}
