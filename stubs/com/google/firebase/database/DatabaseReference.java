// Firebase Realtime Database replacement (the service can't be had here): a location in the in-process JSON tree.
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference {

  private final FirebaseDatabase database;
  private final List<String> path;

  DatabaseReference(FirebaseDatabase database, List<String> path) {
    this.database = database;
    this.path = path;
  }

  public DatabaseReference child(String pathString) {
    return new DatabaseReference(database, Tree.append(path, pathString));
  }

  // The tree lives in the process, so everything is always at hand.
  public void keepSynced(boolean keepSynced) {
  }

  public void setValue(Object value) {
    database.write(path, Tree.toNode(value));
  }

  public void removeValue() {
    database.write(path, null);
  }

  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    database.addListener(path, listener, false);
    return listener;
  }

  public void addListenerForSingleValueEvent(ValueEventListener listener) {
    database.addListener(path, listener, true);
  }

  public void removeEventListener(ValueEventListener listener) {
    database.removeListener(path, listener);
  }
}
