/*
 * Each instance carries one request's state. The ApiCall, the last Throwable and the abort and
 * no-network flags are written on the io thread or the abort thread and read on the main thread,
 * hence volatile. Nothing resets these fields, so a second connect on the same instance starts
 * with whatever the first left. connect has to run on a looper thread such as the main thread,
 * because it shows the dialog and runs OnBeforeConnect where it is called.
 */
package com.ixvarex.utilis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.ixvarex.ApiCall;
import com.ixvarex.R;
import com.ixvarex.dialog.MProgressDialog;

import java.io.EOFException;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs one ApiCall off the main thread with an optional progress dialog, the Rx form of
 * CancellableNetworkProgressAsyncTask: OnBeforeConnect on the main thread, then in the background
 * the call (tried once more after an EOFException) and OnAfterConnectInBackground, then on the
 * main thread OnAfterConnect, and OnError when that returns false. A cancel in the dialog cancels
 * the call and marks a user abort.
 */
public class NetworkRxHelper {

    public interface OnGetApiCall {
        ApiCall call();
    }

    public interface OnBeforeConnect {
        void call();
    }

    public interface OnAfterConnectInBackground {
        void call(ApiCall.ApiResponse apiResponse);
    }

    public interface OnAfterConnect {
        /**
         * Boxed so that a null answer counts as unhandled, the same as false.
         */
        Boolean call(ApiCall.ApiResponse apiResponse);
    }

    public interface OnError {
        /**
         * Receives the helper's own state, so the throwable is null after a failed network check
         * or a response judged unhandled, unless a callback supplied one through setThrowable.
         */
        void call(Context context, Throwable throwable, ApiCall.ApiResponse response, Boolean isUserAbort, Boolean isNoNetwork);
    }

    private final Context mContext;
    private final boolean mEnableProgressDialog;
    private final String mProgressMessage;
    private final View mCustomProgressView;
    private Dialog mProgressDialog;
    private volatile ApiCall mApiCall;
    private volatile Throwable mThrowable;
    private volatile boolean mIsUserAbort = false;
    private volatile boolean mIsNoNetwork = false;

    private NetworkRxHelper(Context context, boolean enableProgressDialog, String progressMessage, View customProgressView) {
        mContext = context;
        mEnableProgressDialog = enableProgressDialog;
        mProgressMessage = progressMessage;
        mCustomProgressView = customProgressView;
    }

    public static NetworkRxHelper create(Context context, boolean enableProgressDialog, String progressMessage, View customProgressView) {
        return new NetworkRxHelper(context, enableProgressDialog, progressMessage, customProgressView);
    }

    /**
     * Lets a callback such as OnAfterConnect record why a response failed before returning false,
     * since mThrowable is what OnError receives.
     */
    public void setThrowable(Throwable throwable) {
        mThrowable = throwable;
    }

    public void connect(final OnGetApiCall onGetApiCall, OnBeforeConnect onBeforeConnect,
                        final OnAfterConnectInBackground onAfterConnectInBackground,
                        final OnAfterConnect onAfterConnect, final OnError onError) {
        // Runs on the calling thread before the dialog appears and before any background work
        // starts.
        onBeforeConnect.call();
        if (mEnableProgressDialog) {
            showProgressDialog();
        }
        Observable.fromCallable(new Callable<ApiCall.ApiResponse>() {
            @Override
            public ApiCall.ApiResponse call() {
                return connectInBackground(onGetApiCall, onAfterConnectInBackground);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ApiCall.ApiResponse>() {
                    @Override
                    public void call(ApiCall.ApiResponse apiResponse) {
                        // A cancel may already have dismissed the dialog, so it is dismissed only
                        // while still showing.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Boolean handled = onAfterConnect.call(apiResponse);
                        // Example: a 200 response rejected by OnAfterConnect reaches OnError with
                        // that response and no throwable. With no network the response is null, so
                        // OnAfterConnect must accept null.
                        if (handled == null || !handled) {
                            onError.call(mContext, mThrowable, apiResponse, mIsUserAbort, mIsNoNetwork);
                        }
                    }
                }, RxUtils.getDefaultErrorAction());
    }

    private ApiCall.ApiResponse connectInBackground(OnGetApiCall onGetApiCall, OnAfterConnectInBackground onAfterConnectInBackground) {
        // With no network no ApiCall is created; null is returned and mIsNoNetwork tells OnError
        // why.
        if (!Utils.hasNetwork(mContext)) {
            mIsNoNetwork = true;
            return null;
        }
        mApiCall = onGetApiCall.call();
        // Covers an abort clicked before the call existed: the abort thread found mApiCall null,
        // so the cancel is applied here instead.
        if (mIsUserAbort && mApiCall != null) mApiCall.cancel();
        // Trace: the first execute throws EOFException, it is recorded and attempt 1 runs; a
        // second EOFException ends the loop and null is returned with that exception kept. Any
        // other exception ends after one try, and a null ApiCall skips the loop.
        for (int attempt = 0; mApiCall != null && attempt < 2; attempt++) {
            try {
                ApiCall.ApiResponse apiResponse = mApiCall.execute();
                // Runs inside the try, so an exception here is recorded like a failed call and the
                // response is dropped.
                onAfterConnectInBackground.call(apiResponse);
                return apiResponse;
            } catch (EOFException e) {
                mThrowable = e;
            } catch (Exception e) {
                mThrowable = e;
                break;
            }
        }
        return null;
    }

    private void showProgressDialog() {
        // The call is cancelled off the main thread, so the click returns at once.
        final Runnable abort = new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        // Marked first, so the failing call already counts as a user abort, and a
                        // call made later is cancelled as soon as it exists.
                        mIsUserAbort = true;
                        if (mApiCall != null) {
                            mApiCall.cancel();
                        }
                    }
                }.start();
            }
        };
        if (mCustomProgressView != null) {
            // With a custom view the dialog cannot be cancelled by back or outside touch, and its
            // one button is the only way to abort.
            mProgressDialog = new AlertDialog.Builder(mContext)
                    .setView(mCustomProgressView)
                    .setTitle(WordingHelper.getSyncString(R.string.url_checking_title))
                    .setCancelable(false)
                    .setPositiveButton(WordingHelper.getSyncString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            abort.run();
                        }
                    }).create();
        } else {
            // The default dialog ignores outside touches but still cancels on back, and that
            // cancel triggers the abort.
            mProgressDialog = new MProgressDialog(mContext, mProgressMessage);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    abort.run();
                }
            });
        }
        // A dialog shown from a non-Activity context has no window token.
        if (!(mContext instanceof Activity)) {
            mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        PermissionUtils.showSystemAlertDialog(mProgressDialog);
    }
}
