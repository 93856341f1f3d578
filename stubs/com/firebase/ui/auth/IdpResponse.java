// Stand-in for FirebaseUI Auth's sign-in response (its providers need Google's services): the stand-in sign-in screen only cancels, so there is never one.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

  private IdpResponse() {
  }

  public static IdpResponse fromResultIntent(Intent resultIntent) {
    return null;
  }

  public String getProviderType() {
    return null;
  }

  public int getErrorCode() {
    return 0;
  }
}
