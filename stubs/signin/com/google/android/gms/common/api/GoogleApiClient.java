/*
 * Stand-in for Google Play services' API client (stubs/: the sign-in service is not rebuilt). It
 * holds the sign-in options it was built with; it needs no connection, so it never fails one.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final GoogleSignInOptions mSignInOptions;

    private GoogleApiClient(GoogleSignInOptions signInOptions) {
        mSignInOptions = signInOptions;
    }

    public GoogleSignInOptions getSignInOptions() {
        return mSignInOptions;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }

    public static class Builder {
        private GoogleSignInOptions mSignInOptions;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            mSignInOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mSignInOptions);
        }
    }
}
