/*
 * Stand-in for Google's sign-in API (stubs/: the sign-in service is not rebuilt). The sign-in
 * screen is an Intent with ACTION_SIGN_IN; the Intent it returns carries the account in
 * EXTRA_ID, EXTRA_DISPLAY_NAME and EXTRA_EMAIL, and one without an id is a failed sign-in.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static class GoogleSignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
        public static final String EXTRA_REQUEST_EMAIL = "request_email";
        public static final String EXTRA_ID = "id";
        public static final String EXTRA_DISPLAY_NAME = "display_name";
        public static final String EXTRA_EMAIL = "email";

        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.putExtra(EXTRA_REQUEST_EMAIL, client.getSignInOptions() != null && client.getSignInOptions().isEmailRequested());
            return intent;
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra(EXTRA_ID) == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                    data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL)));
        }
    }
}
