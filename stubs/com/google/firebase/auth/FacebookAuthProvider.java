// Stand-in for Firebase Authentication's Facebook provider (the sign-in service can't be reached here): its provider id.
package com.google.firebase.auth;

public class FacebookAuthProvider {

  public static final String PROVIDER_ID = "facebook.com";
}
