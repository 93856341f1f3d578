// Replacement for Play services basement's Preconditions (not served): the served play-services-tasks checks its arguments and state through it.
package com.google.android.gms.common.internal;

public final class Preconditions {

  private Preconditions() {
  }

  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  public static void checkState(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
  }
}
