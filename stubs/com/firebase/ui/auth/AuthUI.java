// Stand-in for FirebaseUI Auth 1.x (its sign-in providers need Google's services): the sign-in screen cancels at once; signing out always succeeds.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.List;

public class AuthUI {

  public static final String EMAIL_PROVIDER = "password";
  public static final String GOOGLE_PROVIDER = GoogleAuthProvider.PROVIDER_ID;
  public static final String FACEBOOK_PROVIDER = FacebookAuthProvider.PROVIDER_ID;

  private static final AuthUI instance = new AuthUI();

  private AuthUI() {
  }

  public static AuthUI getInstance() {
    return instance;
  }

  public SignInIntentBuilder createSignInIntentBuilder() {
    return new SignInIntentBuilder();
  }

  /**
   * Only the Firebase session ends, in an already finished task; FirebaseUI also signs out of each
   * provider.
   */
  public Task<Void> signOut(Activity activity) {
    FirebaseAuth.getInstance().signOut();
    return Tasks.forResult(null);
  }

  public static class IdpConfig {

    private IdpConfig() {
    }

    public static class Builder {

      public Builder(String providerId) {
      }

      public IdpConfig build() {
        return new IdpConfig();
      }
    }
  }

  // The choices only shape a screen that isn't there, so they are not kept.
  public class SignInIntentBuilder {

    private SignInIntentBuilder() {
    }

    public SignInIntentBuilder setProviders(List<IdpConfig> providers) {
      return this;
    }

    public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
      return this;
    }

    public SignInIntentBuilder setTheme(int theme) {
      return this;
    }

    public Intent build() {
      return new Intent(SignInActivity.ACTION_SIGN_IN);
    }
  }
}
