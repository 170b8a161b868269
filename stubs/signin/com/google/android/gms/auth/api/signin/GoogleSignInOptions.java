/*
 * Stand-in for Google's sign-in options (stubs/: the sign-in service is not rebuilt): whether the
 * mail address is asked for.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean mIsEmailRequested;

    private GoogleSignInOptions(boolean isEmailRequested) {
        mIsEmailRequested = isEmailRequested;
    }

    public boolean isEmailRequested() {
        return mIsEmailRequested;
    }

    public static class Builder {
        private boolean mIsEmailRequested;

        public Builder(GoogleSignInOptions options) {
            mIsEmailRequested = options.mIsEmailRequested;
        }

        public Builder requestEmail() {
            mIsEmailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mIsEmailRequested);
        }
    }
}
