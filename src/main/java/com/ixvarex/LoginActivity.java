/*
 * Signs the user in with Facebook or Google and, on success from either, starts IntroActivity and
 * finishes itself. Each button first checks for a network connection, then hands off to
 * FbLoginUtili or GoogleLoginUtils, and onActivityResult routes the returned result to the
 * matching helper so its callback can fire.
 */
package com.ixvarex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixvarex.utilis.FbLoginUtili;
import com.ixvarex.utilis.GoogleLoginUtils;
import com.ixvarex.utilis.Utils;

public class LoginActivity extends AppCompatActivity {
    @BindView(R.id.btn_facebook)
    View mBtnFacebook;

    @BindView(R.id.btn_google)
    SignInButton mBtnGoogle;

    private Context mContext;

    private FbLoginUtili mFbLoginUtil;
    private GoogleApiClient mGoogleApiClient;
    private GoogleLoginUtils mGoogleLoginUtil;

    /**
     * Success replaces this screen with IntroActivity, and finishing means Back won't return to
     * login. Cancel and error do nothing, leaving the user on this screen.
     */
    private FacebookCallback mFacebookCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object result) {
            /*Start new activity*/
            Intent intent = new Intent(mContext, IntroActivity.class);
            startActivity(intent);
            LoginActivity.this.finish();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    };

    private GoogleLoginUtils.GoogleCallBack mGoogleCallBack = new GoogleLoginUtils.GoogleCallBack() {
        @Override
        public void onSuccess() {
            /*Start new activity*/
            Intent intent = new Intent(mContext, IntroActivity.class);
            startActivity(intent);
            LoginActivity.this.finish();
        }

        @Override
        public void onCancel() {

        }

        // Only Google failures are reported, with a long toast.
        @Override
        public void onError() {
            Toast.makeText(LoginActivity.this, getString(R.string.google_sign_in_error), Toast.LENGTH_LONG).show();
        }
    };

    @OnClick(R.id.btn_facebook)
    public void signInWithFacebook(){
        // Without a network the login is not started and the user sees the no-internet message
        // instead.
        if (!Utils.hasNetwork(mContext)) {
            WToast.makeText(mContext, getString(R.string.error_code_nointernet), Toast.LENGTH_LONG).show();
        } else {
            mFbLoginUtil.loginWithFb(this, mFacebookCallback, true);
        }
    }

    @OnClick(R.id.btn_google)
    public void signInWithGoogle(){
        if (!Utils.hasNetwork(mContext)){
            WToast.makeText(mContext, getString(R.string.error_code_nointernet), Toast.LENGTH_LONG).show();
        }else {
            mGoogleLoginUtil.login();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        ButterKnife.bind(this);

        mContext = this;
        /*Init fb*/
        mFbLoginUtil = new FbLoginUtili();
        /*Init google*/
        mGoogleLoginUtil = new GoogleLoginUtils(this,mGoogleCallBack);
        // Relabels the Google button by changing the text of its first child when that child is
        // found.
        TextView googleTextView = (TextView) mBtnGoogle.getChildAt(0);
        if(googleTextView != null){
            googleTextView.setText(getString(R.string.signin_button_google));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with code RC_SIGN_IN go to GoogleLoginUtils and every other code goes to
        // FbLoginUtili, so the Facebook flow must never use it.
        if (requestCode == GoogleLoginUtils.RC_SIGN_IN){
            mGoogleLoginUtil.onActivityResult(requestCode, resultCode, data);
        }else {
            mFbLoginUtil.onActivityResult(requestCode, resultCode, data);
        }
    }
}
