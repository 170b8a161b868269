/*
 * Stand-in for a Facebook login result (stubs/: the sign-in service is not rebuilt): the signed-in
 * user's id, and name and mail where the login screen returned them.
 */
package com.facebook.login;

public class LoginResult {
    private final String mUserId;
    private final String mName;
    private final String mEmail;

    LoginResult(String userId, String name, String email) {
        mUserId = userId;
        mName = name;
        mEmail = email;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }
}
