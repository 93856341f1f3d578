// Stand-in for FirebaseUI Auth's Twitter sign-in provider (it needs Google's services): there are no Twitter tokens to make a credential from.
package com.firebase.ui.auth.provider;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.AuthCredential;

public class TwitterProvider {

  public static AuthCredential createAuthCredential(IdpResponse response) {
    return null;
  }
}
