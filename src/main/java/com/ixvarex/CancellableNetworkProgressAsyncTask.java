/*
 * Runs one ApiCall in the background while an optional cancellable progress dialog is shown, then
 * passes the result to subclass hooks and a default error display. Subclasses supply getApiCall
 * and postExecute. onPreExecute runs preExecute and shows the dialog. doInBackground optionally
 * waits, checks connectivity, builds and executes the call, and runs postExecuteInBackground.
 * onPostExecute dismisses the dialog and calls onHandleError unless postExecute returns true. The
 * cancel threads, the worker and the main thread share mApiCall and mIsUserAbort, which are
 * volatile. runAsRxHelper hands the same hooks to NetworkRxHelper instead of running as an
 * AsyncTask.
 */
package com.ixvarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvarex.dialog.MDialog;
import com.ixvarex.dialog.MProgressDialog;
import com.ixvarex.utilis.NetworkRxHelper;
import com.ixvarex.utilis.PermissionUtils;
import com.ixvarex.utilis.Utils;
import com.ixvarex.utilis.WordingHelper;

import java.io.EOFException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
@Deprecated: use runAsRxHelper instead.
This class adds Cancel, handles any Error & error MDialog, automatically dismisses the progress dialog
 */
@Deprecated
public abstract class CancellableNetworkProgressAsyncTask extends AsyncTask<Void, Void, ApiCall.ApiResponse> {

    /**
     * Read by both onPreExecute and onPostExecute, so setEnableBeforeStart must be called before
     * the task starts.
     */
    private boolean mEnableProgressDialog;
    private String mProgressString;
    private View mView;
    private Dialog mProgressDialog;
    private Context mContext;
    private volatile ApiCall mApiCall;
    /**
     * Set by the dialog's cancel threads or by setUserAbort; when true, onHandleError shows
     * nothing.
     */
    private volatile boolean mIsUserAbort = false;
    /**
     * Set when preExecute or the dialog setup throws; doInBackground then does no work and
     * onPostExecute skips the dialog and every hook.
     */
    private boolean mIsActivityAbort = false;
    /**
     * Delay in milliseconds before the call; zero or less, including the default -1, means no
     * delay.
     */
    private int mDelayTime = -1;
    private boolean mIsNoNetwork;

    /**
     * Last failure, from getApiCall, execute, postExecuteInBackground or postExecute; it is handed
     * to onHandleError.
     */
    protected Throwable mThrowable;

    public CancellableNetworkProgressAsyncTask(final Context context,
                                               boolean enableProgressDialog,
                                               String processingMessage,
                                               View customProgressDialogView) {
        mContext = context;
        mProgressString = processingMessage;
        mEnableProgressDialog = enableProgressDialog;
        mView = customProgressDialogView;
    }

    /**
     * Default Constructor, User may change enable status before any outside process invoke.. Such as dialog
     */
    public CancellableNetworkProgressAsyncTask(final Context context) {
        this(context, false, "");
    }

    public CancellableNetworkProgressAsyncTask(final Context context,
                                               boolean enableProgressDialog,
                                               String processingMessage) {
        this(context, enableProgressDialog, processingMessage, null);
    }

    public void setEnableBeforeStart(boolean enable) {
        mEnableProgressDialog = enable;
    }

    /**
     * User call. Suppresses the error prompt in onHandleError.
     */
    public void setUserAbort(boolean b) {
        mIsUserAbort = b;
    }

    public boolean getIsUserAbort(){
        return mIsUserAbort;
    }

    @Override
    protected final void onPreExecute() {
        // Thrown on the main thread before any dialog exists, because a Context is needed to build
        // one.
        if (mContext == null) {
            throw new RuntimeException();
        }

        try {
            preExecute();
            if (mEnableProgressDialog) {
                if (mView != null) {
                    mProgressDialog = new AlertDialog.Builder(mContext)
                            .setView(mView)
                            .setTitle(getSyncString(R.string.url_checking_title))
                            .setCancelable(false)
                            .setPositiveButton(getSyncString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Thread t = new Thread() {
                                                @Override
                                                public void run() {
                                                    // Marked first, also before the call is created,
                                                    // so doInBackground cancels a call it makes later.
                                                    mIsUserAbort = true;
                                                    if (mApiCall != null) {
                                                        mApiCall.cancel();
                                                    }
                                                }
                                            };
                                            t.start();
                                        }
                                    }).create();

                } else {
                    mProgressDialog = new MProgressDialog(mContext,
                            mProgressString);

                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    mIsUserAbort = true;
                                    if (mApiCall != null) {
                                        mApiCall.cancel();
                                    }
                                }
                            };
                            t.start();
                        }
                    });
                }
                // A dialog from a non-Activity context has no activity window, so its window type
                // is set to system alert.
                if (!(mContext instanceof Activity)) {
                    mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                PermissionUtils.showSystemAlertDialog(mProgressDialog);
            }
        } catch(Exception e){
            // Any failure here marks the task as aborted instead of crashing onPreExecute.
            e.printStackTrace();
            mIsActivityAbort = true;
        }
        super.onPreExecute();
    }

    public void preExecute() {
    }

    @Override
    protected final ApiCall.ApiResponse doInBackground(Void... voids) {
        ApiCall.ApiResponse result = null;
        if (!mIsActivityAbort) {
            if (mDelayTime > 0) {
                try {
                    Thread.sleep(mDelayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // With no network, result stays null and onHandleError later shows the no-internet
            // message, unless postExecute returns true.
            if (!Utils.hasNetwork(mContext)) {
                mIsNoNetwork = true;
            } else {
                try {
                    mApiCall = getApiCall();
                    // A cancel that happened before the call existed is applied now, so execute
                    // fails at once.
                    if (mIsUserAbort) mApiCall.cancel();
                    int j = 0;
                    // Up to two attempts; only an EOFException leads to another attempt
                    while (j < 2) {
                        try {
                            result = mApiCall.execute();
                            // Runs inside the retry loop, so an exception thrown here counts as a
                            // failed attempt.
                            postExecuteInBackground(result);
                            return result;
                        } catch (Throwable e) {
                            mThrowable = e;
                            // Only a throwable whose simple class name is EOFException retries:
                            // two EOF failures end the loop with j at 2 and mThrowable holding the
                            // last one; any other throwable stops at once.
                            if (mThrowable.getClass().getSimpleName().equals(EOFException.class.getSimpleName())) {
                                ++j;
                                continue;
                            } else {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches a failure in getApiCall itself, which is not retried.
                    mThrowable = e;
                }
            }
        }
        return result;
    }

    /**
     * Runs on the worker thread after each successful execute, which can return null after a
     * swallowed SSL failure; an exception thrown here goes to mThrowable.
     */
    public void postExecuteInBackground(ApiCall.ApiResponse response) throws Exception{

    }

    /**
     * Called on the worker thread by doInBackground, or from NetworkRxHelper's callback in
     * runAsRxHelper.
     */
    public abstract ApiCall getApiCall() throws Exception;

    @Override
    protected final void onPostExecute(ApiCall.ApiResponse apiResponse) {
        super.onPostExecute(apiResponse);
        if (!mIsActivityAbort) {
            // Dismisses only a dialog that was enabled, created and is still showing; any error
            // from dismiss is ignored.
            if (mEnableProgressDialog && mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }
            boolean postExecuteHandle = false;
            try {
                // An exception here replaces mThrowable and leaves postExecuteHandle false, so
                // onHandleError still runs.
                postExecuteHandle = postExecute(apiResponse);
            } catch(Exception e) {
                mThrowable = e;
            }
            if(!postExecuteHandle) {
                onHandleError(mContext, mThrowable, apiResponse, mIsUserAbort, mIsNoNetwork);
            }
        }
    }

    /**
     * Shows nothing after a user abort. A response with code 631 or 632 gets a dialog listing the
     * banned words, and any other code, even 200, gets a toast. With no response, a missing
     * network gives the no-internet text; otherwise the toast describes the throwable.
     */
    protected void onHandleError(Context context, Throwable throwable, ApiCall.ApiResponse response, boolean isUserAbort, boolean isNoNetwork) {
        if (!isUserAbort) {

            if (response != null) {
                switch (response.code) {

                    case ApiCall.STATUS_BAN_WORD_INPUT:
                        MDialog md = new MDialog(context);
                        String badWordStr = String.format(getSyncString(R.string.post_dialog_err_msg_ban_word),
                                getBadWording(response.body));
                        md.setMessage(badWordStr);
                        md.setPositive(R.string.post_dialog_err_msg_ok);
                        md.show();
                        break;

                    case ApiCall.STATUS_BLACK_WORD_INPUT:
                        md = new MDialog(context);
                        badWordStr = String.format(getSyncString(R.string.post_dialog_err_msg_black_word),
                                getBadWording(response.body));

                        md.setMessage(badWordStr);
                        md.setPositive(R.string.post_dialog_err_msg_ok);
                        md.show();
                        break;
                    default:
                        WToast.makeText(context, ApiCall.getErrorMsg(response.code), Toast.LENGTH_LONG).show();
                        break;
                }
            } else if (isNoNetwork) {
                WToast.makeText(context, getSyncString(R.string.error_code_nointernet), Toast.LENGTH_LONG).show();
            } else {
                WToast.makeText(context, ApiCall.getErrorMsg(throwable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called on the main thread once the call has finished. The response may be null.
     *
     * @param response ApiCall.ApiResponse
     * @return boolean: if success return true else false.
     * false will trigger onHandleError by main class.
     * Once you handle error in your class. Please return true to disable main class handle for you.
     * @throws Exception : a thrown exception is passed on to onHandleError
     */
    public abstract boolean postExecute(ApiCall.ApiResponse response) throws Exception;

    /**
     * Milliseconds doInBackground sleeps before checking the network; values of zero or less mean
     * no delay.
     */
    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public static String getSyncString(int resid) {
        return WordingHelper.getSyncString(resid);
    }

    public static String getSyncString(int resid, Object ... objects) {
        return WordingHelper.getSyncString(resid, objects);
    }

    /**
     * Expects a "message" string that itself holds JSON with a "banned_words" array, so
     * {"message":"{\"banned_words\":[\"x\",\"y\"]}"} gives "x, y"; a JSON parse failure prints the
     * stack trace and gives an empty string.
     */
    public static String getBadWording(String apiResponse) {
        String wordStr = "";
        try {
            JSONObject jobj = new JSONObject(apiResponse);
            JSONObject msgObj = new JSONObject(jobj.getString("message"));
            JSONArray jsonArray = msgObj.getJSONArray("banned_words");

            StringBuilder b = new StringBuilder();

            for(int i = 0; i < jsonArray.length(); ++i) {
                b.append(jsonArray.get(i));

                if (i != jsonArray.length()-1) {
                    b.append(", ");
                }
            }

            wordStr = b.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return wordStr;
    }

    /**
     * The hooks do not throw here; their exceptions are passed to rxHelper.setThrowable. A failed
     * getApiCall hands NetworkRxHelper a null call.
     */
    public void runAsRxHelper() {
        final NetworkRxHelper rxHelper = NetworkRxHelper.create(mContext, mEnableProgressDialog, mProgressString, mView);
        rxHelper.connect(new NetworkRxHelper.OnGetApiCall() {
            @Override
            public ApiCall call() {
                ApiCall apiCall = null;
                try {
                    apiCall = getApiCall();
                } catch (Exception e) {
                    rxHelper.setThrowable(e);
                }

                return apiCall;
            }
        }, new NetworkRxHelper.OnBeforeConnect() {
            @Override
            public void call() {
                preExecute();
            }
        }, new NetworkRxHelper.OnAfterConnectInBackground() {
            @Override
            public void call(ApiCall.ApiResponse apiResponse) {
                try {
                    postExecuteInBackground(apiResponse);
                } catch (Exception e) {
                    rxHelper.setThrowable(e);
                }
            }
        }, new NetworkRxHelper.OnAfterConnect() {
            @Override
            public Boolean call(ApiCall.ApiResponse apiResponse) {
                // Stays false when postExecute throws, so the error handler runs for that case.
                Boolean postExecuteHandle = false;
                try {
                    postExecuteHandle = postExecute(apiResponse);
                } catch(Exception e) {
                    rxHelper.setThrowable(e);
                }

                return postExecuteHandle;
            }
        }, new NetworkRxHelper.OnError() {
            @Override
            public void call(Context context, Throwable throwable, ApiCall.ApiResponse response, Boolean isUserAbort, Boolean isNoNetwork) {
                onHandleError(context, throwable, response, isUserAbort, isNoNetwork);
            }
        });

    }
}
