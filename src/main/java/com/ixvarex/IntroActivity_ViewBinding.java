/*
 * Wires IntroActivity's pager and next button: each is looked up by id in the source view and
 * assigned to the activity field, and the button gets a debounced click listener that calls
 * selectPhoto. unbind clears the fields and the listener, and it throws if called a second time.
 */
package com.ixvarex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class IntroActivity_ViewBinding implements Unbinder {
  private IntroActivity target;

  private View viewBtnNext;

  @UiThread
  public IntroActivity_ViewBinding(IntroActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntroActivity_ViewBinding(final IntroActivity target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.vp_pager, "field 'mPager'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextBtn' and method 'selectPhoto'");
    target.mNextBtn = Utils.castView(view, R.id.btn_next, "field 'mNextBtn'", TextView.class);
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPhoto();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mNextBtn = null;

    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
  }
}
