// Stand-in for Firebase Authentication (Google's sign-in service can't be reached here): nobody is signed in unless a test signs one in.
package com.google.firebase.auth;

public class FirebaseAuth {

  private static final FirebaseAuth instance = new FirebaseAuth();

  private FirebaseUser currentUser = null;

  private FirebaseAuth() {
  }

  public static FirebaseAuth getInstance() {
    return instance;
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public void signOut() {
    currentUser = null;
  }

  // For tests only: signs a named user in, as a finished sign-in flow would. signOut() ends it.
  public FirebaseUser signInForTest(String uid, String displayName, String email) {
    currentUser = new FirebaseUser(uid, displayName, email);
    return currentUser;
  }
}
