/*
 * Wraps Google Sign-In for a FragmentActivity. The constructor builds sign-in options that request
 * the email address, plus an API client whose lifecycle is auto-managed by the activity. login()
 * starts the sign-in screen under RC_SIGN_IN. The host activity must pass that result to
 * onActivityResult, which parses it, stores the account id, name and email in Prefs on success,
 * and then calls the callback's onSuccess or onError.
 */
package com.ixvarex.utilis;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixvarex.Prefs;

public class GoogleLoginUtils {
    private static final String TAG = GoogleLoginUtils.class.getSimpleName();
    /**
     * Request code the sign-in screen is started with, so the host can tell its result apart from
     * other activity results.
     */
    public static final int RC_SIGN_IN = 9001;
    private GoogleSignInOptions mGso;
    private GoogleApiClient mGoogleApiClient;
    private FragmentActivity mFragmentActivity;
    private GoogleCallBack mGoogleCallBack;

    /**
     * handleSignInResult calls onSuccess or onError; nothing in this class calls onCancel.
     */
    public interface GoogleCallBack {
        public void onCancel();

        public void onSuccess();

        public void onError();
    }

    public GoogleLoginUtils(FragmentActivity fragmentActivity, GoogleCallBack googleCallBack) {
        mFragmentActivity = fragmentActivity;
        mGoogleCallBack = googleCallBack;

        // requestEmail is needed so that getEmail on the returned account has a value for
        // Prefs.USER_MAIL.
        mGso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage lets the activity connect the client in onStart and disconnect it in
        // onStop, so callers never connect it themselves.
        mGoogleApiClient = new GoogleApiClient
                .Builder(mFragmentActivity)
                .enableAutoManage(fragmentActivity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGso)
                .build();
    }

    public void login() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mFragmentActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * requestCode and resultCode are not checked, so the caller should forward only results for
     * RC_SIGN_IN.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        handleSignInResult(result);
    }

    /**
     * A successful result writes four Prefs entries before onSuccess runs, so the callback can
     * already read them; a failure writes nothing.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully, store the account details.
            GoogleSignInAccount acct = result.getSignInAccount();
            String id = acct.getId();
            String name = acct.getDisplayName();
            String email = acct.getEmail();
            Prefs.putString(Prefs.USER_ID, id);
            Prefs.putString(Prefs.USER_NAME, name);
            Prefs.putString(Prefs.USER_MAIL, email);
            // After this, Utils.isMember sees a non-empty USER_ID and Utils.getUidOrDeviceIdHash
            // returns the account id.
            Prefs.putString(Prefs.LOGIN_TYPE, "google");
            mGoogleCallBack.onSuccess();
        } else {
            // The status carries the sign-in status code, which is the main clue when debugging an
            // onError.
            Log.d("LoginDebug", "" + result.toString());
            Log.d("LoginDebug", "" + result.getStatus());
            mGoogleCallBack.onError();
        }
    }

}
