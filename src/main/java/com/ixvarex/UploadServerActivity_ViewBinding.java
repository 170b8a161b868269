/*
 * Binds UploadServerActivity's views and clicks. The constructor finds the next and back buttons
 * and the IP field in the given root view, stores them in the activity's fields, and attaches
 * debounced click listeners that call uploadPhoto and back. The one-argument form uses the
 * window's decor view as the root. unbind clears the fields and listeners, and it throws if called
 * a second time.
 */
package com.ixvarex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UploadServerActivity_ViewBinding implements Unbinder {
  private UploadServerActivity target;

  /**
   * Kept so that unbind can detach the listeners set here.
   */
  private View viewBtnNext;
  private View viewBtnBack;

  @UiThread
  public UploadServerActivity_ViewBinding(UploadServerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadServerActivity_ViewBinding(final UploadServerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, quoting this description, if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'uploadPhoto'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", TextView.class);
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadPhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'back'");
    target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", TextView.class);
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mEditTextIP = Utils.findRequiredViewAsType(source, R.id.et_ip, "field 'mEditTextIP'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadServerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind hit the exception above.
    this.target = null;

    target.mBtnNext = null;
    target.mBtnBack = null;
    target.mEditTextIP = null;

    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
