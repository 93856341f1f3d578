// Stand-in for FirebaseUI Auth's sign-in screen (its providers need Google's services): it shows nothing and hands back RESULT_CANCELED with no response.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {

  static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);
    finish();
  }
}
