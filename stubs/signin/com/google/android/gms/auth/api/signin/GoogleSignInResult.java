/*
 * Stand-in for the result of a Google sign-in (stubs/: the sign-in service is not rebuilt): a
 * success when it holds an account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount mAccount;

    public GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    public boolean isSuccess() {
        return mAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }

    public String getStatus() {
        return isSuccess() ? "SUCCESS" : "SIGN_IN_FAILED";
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{" + getStatus() + "}";
    }
}
