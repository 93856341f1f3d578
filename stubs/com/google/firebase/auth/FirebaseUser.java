// Stand-in for Firebase Authentication's user (the sign-in service can't be reached here): the user a test signed in.
package com.google.firebase.auth;

public class FirebaseUser {

  private final String uid;
  private final String displayName;
  private final String email;

  FirebaseUser(String uid, String displayName, String email) {
    this.uid = uid;
    this.displayName = displayName;
    this.email = email;
  }

  // Only named users exist here: nothing signs in anonymously.
  public boolean isAnonymous() {
    return false;
  }

  public String getUid() {
    return uid;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getEmail() {
    return email;
  }
}
