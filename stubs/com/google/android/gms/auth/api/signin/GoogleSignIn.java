package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Sign-In (play-services-auth; a sign-in service, not rebuilt). The account of
 * an extension is a local one; its permissions are granted only by a run's or a test's own call
 * {@link #setPermissionsGranted}. requestPermissions starts the consent screen for a result, as the
 * real flow does: a run answers it.
 */
public final class GoogleSignIn {

    public static final String ACTION_CONSENT = "com.google.android.gms.auth.api.signin.CONSENT";

    private static boolean sGranted = false;

    public static void setPermissionsGranted(boolean granted) {
        sGranted = granted;
    }

    public static GoogleSignInAccount getAccountForExtension(Context context, GoogleSignInOptionsExtension extension) {
        return GoogleSignInAccount.fromAccount(new Account("<<default account>>", "com.google"));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        // Ignores the extension's scopes: one global flag answers every check, unlike the library.
        return account != null && sGranted;
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        activity.startActivityForResult(new Intent(ACTION_CONSENT), requestCode);
    }
}
