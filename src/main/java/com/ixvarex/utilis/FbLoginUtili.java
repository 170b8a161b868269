package com.ixvarex.utilis;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixvarex.Prefs;

import java.util.Arrays;
import java.util.Collections;

/**
 * Wraps Facebook login and saves the signed-in user to Prefs, as GoogleLoginUtils does for
 * Google.
 */
public class FbLoginUtili {

    /**
     * The outcome arrives in the activity's onActivityResult, which must forward it here. On
     * success the user is saved before the caller's onSuccess runs.
     */
    public void loginWithFb(Activity activity, final FacebookCallback callback, boolean requestEmail) {
        LoginManager.getInstance().registerCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Prefs.putString(Prefs.USER_ID, result.getUserId());
                Prefs.putString(Prefs.USER_NAME, result.getName());
                Prefs.putString(Prefs.USER_MAIL, result.getEmail());
                Prefs.putString(Prefs.LOGIN_TYPE, "facebook");
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
        LoginManager.getInstance().logIn(activity, requestEmail
                ? Arrays.asList("public_profile", "email") : Collections.singletonList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
