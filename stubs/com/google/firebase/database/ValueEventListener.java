// Firebase Realtime Database replacement (the service can't be had here): the callback a value read or watch reports to.
package com.google.firebase.database;

public interface ValueEventListener {

  void onDataChange(DataSnapshot snapshot);

  void onCancelled(DatabaseError error);
}
