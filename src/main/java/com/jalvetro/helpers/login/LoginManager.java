/*
 * Offers static checks of whether the current user is signed in as a named or as an anonymous
 * user, each delegating to FirebaseHelper with the given context.
 */
package com.jalvetro.helpers.login;

import android.content.Context;

import com.jalvetro.helpers.FirebaseHelper;

public class LoginManager {
    public static boolean isSignedInAsNamedUser(Context context) {
        return FirebaseHelper.isNamedUser(context);
    }

    public static boolean isSignedInAsAnonymousUser(Context context) {
        return FirebaseHelper.isAnonymousUser(context);
    }
}
