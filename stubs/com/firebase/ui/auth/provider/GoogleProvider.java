// Stand-in for FirebaseUI Auth's Google sign-in provider (it needs Google's services): there are no Google tokens to make a credential from.
package com.firebase.ui.auth.provider;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.AuthCredential;

public class GoogleProvider {

  public static AuthCredential createAuthCredential(IdpResponse response) {
    return null;
  }
}
