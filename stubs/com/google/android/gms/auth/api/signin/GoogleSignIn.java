/*
 * Stand-in for Google Sign-In's GoogleSignIn: the client, and the account that the sign-in
 * screen's result Intent carries as extras (see GoogleSignInAccount).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /**
     * The activity is ignored here, unlike the real client's.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInAccount.EXTRA_ID) == null) {
            return new Task<>(null, new ApiException("no account was chosen"));
        }
        return new Task<>(new GoogleSignInAccount(data), null);
    }
}
