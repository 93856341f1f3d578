package com.jalvetro.helpers.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalvetro.R;

public class AuthenticationHelper {

    // Create a new dummy account for the sync adapter
    public static Account CreateSyncAccount(Context context) {
        // Create the account type and default account
        Account newAccount = new Account(
                context.getString(R.string.app_name), context.getString(R.string.account_type));
        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

    /*
     * Add the account and account type, no password or user data.
     * A failure is only logged; the Account object is returned either way.
     */
        try {
            // If the account already exists this returns false rather than throwing; the result is
            // ignored.
            accountManager.addAccountExplicitly(newAccount, null, null);
        } catch (SecurityException se) {
            Log.w(newAccount.type + "." + newAccount.name, se.getMessage());
        }
        // the periodic (not manual) sync, once a day as the sync's own lock-out
        ContentResolver.setSyncAutomatically(newAccount, context.getString(R.string.content_authority), true);
        // The period is in seconds: 24 * 60 * 60 = 86400, once a day.
        ContentResolver.addPeriodicSync(newAccount, context.getString(R.string.content_authority), Bundle.EMPTY, 24 * 60 * 60);
        return newAccount;
    }
}
