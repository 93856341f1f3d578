/*
 * Checks under Robolectric that LoginManager reports the user as anonymous before a sign-in and as
 * named after one, with each of the two checks always the inverse of the other.
 */
package com.jalvetro.helpers.login;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

  /**
   * Signing out after each test keeps the shared FirebaseAuth instance from carrying a signed-in
   * user into the next test.
   */
  @After
  public void signOut() {
    FirebaseAuth.getInstance().signOut();
  }

  @Test
  public void userIsNamedOnlyOnceSignedIn() {
    Context context = RuntimeEnvironment.getApplication();

    // With no one signed in, the user must count as anonymous and not as named.
    assertTrue(LoginManager.isSignedInAsAnonymousUser(context));
    assertFalse(LoginManager.isSignedInAsNamedUser(context));

    FirebaseAuth.getInstance().signInForTest("ranger-1", "Ranger Rick", "rick@example.org");

    assertTrue(LoginManager.isSignedInAsNamedUser(context));
    assertFalse(LoginManager.isSignedInAsAnonymousUser(context));
  }
}
