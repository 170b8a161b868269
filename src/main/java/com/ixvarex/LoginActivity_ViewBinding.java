/*
 * Wires LoginActivity's two buttons: each is looked up by id in the source view, assigned to the
 * activity field, and given a debounced click listener that calls the activity's sign-in method.
 * unbind reverses this by clearing the fields and listeners, and it throws if called a second
 * time.
 */
package com.ixvarex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.common.SignInButton;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View facebookView;
  private View googleView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Binds against the window's decor view, so the activity must set its content view first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_facebook, "field 'mBtnFacebook' and method 'signInWithFacebook'");
    target.mBtnFacebook = view;
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInWithFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_google, "field 'mBtnGoogle' and method 'signInWithGoogle'");
    // castView checks that the view is a SignInButton; the untyped view is kept so unbind can
    // remove its listener.
    target.mBtnGoogle = Utils.castView(view, R.id.btn_google, "field 'mBtnGoogle'", SignInButton.class);
    googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInWithGoogle();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A null target marks a finished unbind, so a second call fails instead of touching fields
    // that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnFacebook = null;
    target.mBtnGoogle = null;

    facebookView.setOnClickListener(null);
    facebookView = null;
    googleView.setOnClickListener(null);
    googleView = null;
  }
}
