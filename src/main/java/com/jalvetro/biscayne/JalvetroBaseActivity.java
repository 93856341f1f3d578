/*
 * Base activity that handles the result of the Firebase sign-in flow for its subclasses.
 * onActivityResult routes request code 1001 to handleResultOfFirebaseSignIn, which on success
 * greets the user, refreshes and merges their data and opens their profile, and on failure shows a
 * snackbar matched to the error.
 */
package com.jalvetro.biscayne;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

import com.jalvetro.biscayne.profile.MyProfileActivity;
import com.jalvetro.helpers.FirebaseHelper;
import com.firebase.ui.auth.IdpResponse;

public class JalvetroBaseActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Subclasses that override onActivityResult must call super, as BootstrapActivity does, or
        // sign-in results never reach this handler.
        super.onActivityResult(requestCode, resultCode, data);

        // result of the Firebase sign-in flow
        if (requestCode == 1001) {
            handleResultOfFirebaseSignIn(resultCode, data);
        }
    }

    private void handleResultOfFirebaseSignIn(int resultCode, Intent data) {
        IdpResponse response = IdpResponse.fromResultIntent(data);

        // Successfully signed in
        if (resultCode == RESULT_OK) {
            onSignInSuccess();
            return;
        } else {
            // Sign in failed
            if (response == null) {
                // User pressed back button
                showSnackbar(R.string.sign_in_cancelled);
                return;
            }

            // no network
            if (response.getErrorCode() == 10) {
                showSnackbar(R.string.no_internet_connection);
                return;
            }

            // unknown error
            if (response.getErrorCode() == 20) {
                showSnackbar(R.string.unknown_error);
                return;
            }
        }

        // Reached when sign-in failed with an error code other than the two handled above.
        showSnackbar(R.string.unknown_sign_in_response);
    }

    private void onSignInSuccess() {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.welcome_back, FirebaseHelper.getUser().getDisplayName()), Snackbar.LENGTH_LONG).show();
        FirebaseHelper.refreshCurrentUserData(getApplicationContext());
        // Runs after the refresh call, moving data recorded while anonymous onto the signed-in
        // account.
        FirebaseHelper.moveAnonymousDataToCurrentKnownUser(getApplicationContext());

        Intent i = new Intent(this, MyProfileActivity.class);
        startActivity(i);
    }

    private void showSnackbar(int errorMessageRes) {
        Snackbar.make(findViewById(android.R.id.content), errorMessageRes, Snackbar.LENGTH_LONG).show();
    }
}
