package com.firebase.ui.auth.provider;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;

/**
 * Utility for building AuthCredentials using IDP tokens.
 */
public final class AuthCredentialHelper {

    /**
     * Build a Firebase {@link AuthCredential} from a given {@link IdpResponse}.
     * This credential can be passed to {@link com.google.firebase.auth.FirebaseUser#link}
     * or {@link com.google.firebase.auth.FirebaseAuth#signInWithCredential} to sign in or link a given user with
     * the provider of the credential.
     *
     * @return null when credential cannot be built.
     */
    public static AuthCredential getAuthCredential(IdpResponse response) {
        // Only the Google, Facebook and Twitter provider ids map to a builder. Any other provider
        // type returns null, so callers must check the result before linking or signing in.
        switch (response.getProviderType()) {
            case GoogleAuthProvider.PROVIDER_ID:
                return GoogleProvider.createAuthCredential(response);
            case FacebookAuthProvider.PROVIDER_ID:
                return FacebookProvider.createAuthCredential(response);
            case TwitterAuthProvider.PROVIDER_ID:
                return TwitterProvider.createAuthCredential(response);
            default:
                return null;
        }
    }
}
