/*
 * Wraps Toast so that making a new message cancels the previous one. A static weak reference
 * points to the last WToast made, and makeText cancels that one before replacing it. The Toast
 * itself is built only in show(), using the application context and an optional gravity.
 */
package com.ixvarex;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class WToast {

    private static WeakReference<WToast> sPreToastRef;
    private Context mContext;
    private String mString;
    private int mLength;
    private int mGravity;
    private Toast mToast;

    private WToast(Context pContext, String pString, int pLength) {
        mContext = pContext;
        mString = pString;
        mLength = pLength;
        // A value of -1 marks gravity as unset, so show() keeps the Toast's default position.
        mGravity = -1;
    }

    public static WToast makeText(Context pContext, String pString, int pLength) {

        //check pre-toast status
        if (sPreToastRef != null
                && sPreToastRef.get() != null) {

            sPreToastRef.get().cancel();
        }

        final WToast toast = new WToast(pContext, pString, pLength);
        // The reference is weak, so an old wrapper can be garbage-collected.
        sPreToastRef = new WeakReference<WToast>(toast);

        return toast;
    }

    //Please call show() to show toast
    public void show() {

        mToast = Toast.makeText(mContext.getApplicationContext(), mString, mLength);
        if (mGravity != -1) {
            mToast.setGravity(mGravity, 0, 0);
        }
        mToast.show();
    }

    public void cancel() {

        if (mToast != null) {

            mToast.cancel();
        }
    }

    public WToast setGravity(int pGravity) {

        mGravity = pGravity;
        return this;
    }

}
