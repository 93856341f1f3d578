// Firebase Realtime Database replacement (the service can't be had here): an unchanging copy of one node of the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

  private final String key;
  private final Object node;

  DataSnapshot(String key, Object node) {
    this.key = key;
    this.node = node;
  }

  public String getKey() {
    return key;
  }

  public Object getValue() {
    return Tree.toPlain(node);
  }

  public <T> T getValue(Class<T> valueType) {
    return Tree.toClass(node, valueType);
  }

  public DataSnapshot child(String path) {
    // Path characters are not checked here, whereas Firebase throws a DatabaseException for a
    // child path containing . # $ [ or ].
    List<String> segments = Tree.append(new ArrayList<String>(), path);
    String childKey = segments.isEmpty() ? key : segments.get(segments.size() - 1);
    return new DataSnapshot(childKey, Tree.get(node, segments));
  }

  public Iterable<DataSnapshot> getChildren() {
    List<DataSnapshot> children = new ArrayList<>();
    if (node instanceof Map) {
      for (Map.Entry<String, Object> entry : Tree.children(node).entrySet()) {
        children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
      }
    }
    return children;
  }
}
