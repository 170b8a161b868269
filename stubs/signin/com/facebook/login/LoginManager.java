/*
 * Stand-in for Facebook's login service (stubs/: the sign-in service is not rebuilt). logIn starts
 * the login screen, an Intent with ACTION_LOGIN, for a result; onActivityResult turns the Intent
 * that comes back into a LoginResult: an OK result with EXTRA_USER_ID is a success (with
 * EXTRA_NAME, and EXTRA_EMAIL when the "email" permission was asked), RESULT_CANCELED a cancel,
 * anything else an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;
    private boolean mIsEmailAsked;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        mIsEmailAsked = permissions.contains("email");
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns false for a result that is not a login's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            mCallback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_USER_ID) != null) {
            mCallback.onSuccess(new LoginResult(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_NAME),
                    mIsEmailAsked ? data.getStringExtra(EXTRA_EMAIL) : null));
        } else {
            mCallback.onError(new FacebookException("Login failed with result " + resultCode));
        }
        return true;
    }
}
