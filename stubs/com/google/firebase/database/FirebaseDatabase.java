// Firebase Realtime Database replacement (the service can't be had here): one in-process JSON tree whose listeners are told on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FirebaseDatabase {

  private static final FirebaseDatabase instance = new FirebaseDatabase();

  // The data, and the read-only ".info" node (always connected: the tree is in the process).
  private Object root = null;
  private final Object info = Tree.toNode(Collections.singletonMap("connected", true));
  private final List<Registration> registrations = new ArrayList<>();

  private FirebaseDatabase() {
  }

  public static FirebaseDatabase getInstance() {
    return instance;
  }

  public DatabaseReference getReference() {
    return new DatabaseReference(this, Collections.<String>emptyList());
  }

  // Nothing is kept on disk: the tree lasts as long as the process.
  public void setPersistenceEnabled(boolean isEnabled) {
  }

  synchronized void write(List<String> path, Object node) {
    root = Tree.put(root, path, 0, node);
    for (Registration registration : registrations) {
      if (!registration.once) {
        Object now = read(registration.path);
        if (!Tree.same(now, registration.last)) {
          registration.last = now;
          deliver(registration, now);
        }
      }
    }
  }

  synchronized void addListener(List<String> path, ValueEventListener listener, boolean once) {
    Registration registration = new Registration(path, listener, once);
    registration.last = read(path);
    registrations.add(registration);
    deliver(registration, registration.last);
  }

  synchronized void removeListener(List<String> path, ValueEventListener listener) {
    for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
      Registration registration = it.next();
      if (registration.listener == listener && registration.path.equals(path)) {
        registration.active = false;
        it.remove();
      }
    }
  }

  private Object read(List<String> path) {
    if (!path.isEmpty() && ".info".equals(path.get(0))) {
      return Tree.get(info, path.subList(1, path.size()));
    }
    return Tree.get(root, path);
  }

  // The snapshot is taken now; the listener hears it on the main looper unless it is removed first.
  private void deliver(final Registration registration, final Object node) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        synchronized (FirebaseDatabase.this) {
          if (!registration.active) {
            return;
          }
          if (registration.once) {
            registration.active = false;
            registrations.remove(registration);
          }
        }
        List<String> path = registration.path;
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        registration.listener.onDataChange(new DataSnapshot(key, node));
      }
    });
  }

  private static final class Registration {
    final List<String> path;
    final ValueEventListener listener;
    final boolean once;
    Object last;
    boolean active = true;

    Registration(List<String> path, ValueEventListener listener, boolean once) {
      this.path = path;
      this.listener = listener;
      this.once = once;
    }
  }
}
