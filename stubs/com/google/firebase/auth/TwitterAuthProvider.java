// Stand-in for Firebase Authentication's Twitter provider (the sign-in service can't be reached here): its provider id.
package com.google.firebase.auth;

public class TwitterAuthProvider {

  public static final String PROVIDER_ID = "twitter.com";
}
