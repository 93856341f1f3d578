// Stand-in for Firebase Authentication's Google provider (the sign-in service can't be reached here): its provider id.
package com.google.firebase.auth;

public class GoogleAuthProvider {

  public static final String PROVIDER_ID = "google.com";
}
