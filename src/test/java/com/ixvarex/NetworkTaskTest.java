/*
 * Runs a small network task against a local HTTP server whose address replaces ApiCall.GATEWAY,
 * then checks the shared task behaviour. The response must reach postExecute on the main thread.
 * Unhandled codes must bring up a dialog or toast, and no network must skip the call. Cancelling
 * the progress dialog must abort silently, and an end-of-stream error must be retried. The request
 * runs on another thread and its result is posted back, so each test polls a done flag while
 * idling the paused main looper.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixvarex.dialog.MDialog;
import com.ixvarex.dialog.MProgressDialog;
import com.ixvarex.utilis.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.EOFException;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private LocalHttpServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalHttpServer();
        // GATEWAY is static, so each test points it at its own server on a free port before any
        // task builds a call.
        ApiCall.GATEWAY = server.gateway();
        // Clears toasts left by earlier tests, so the null-toast asserts see only this test's.
        ShadowToast.reset();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Gets all images; postExecute keeps the response and answers handled.
     */
    private class Task extends CancellableNetworkProgressAsyncTask {
        /**
         * When true, postExecute reports the response as handled; when false, the tests expect the
         * base class to show an error dialog or toast.
         */
        final boolean handled;
        /**
         * These fields are volatile so the polling loop sees writes the task makes from its own
         * thread.
         */
        volatile int calls;
        volatile boolean done;
        volatile ApiCall.ApiResponse response;
        volatile boolean onMainThread;

        Task(boolean enableProgressDialog, boolean handled) {
            super(activity, enableProgressDialog, "Loading");
            this.handled = handled;
        }

        @Override
        public ApiCall getApiCall() {
            // Counted so the offline test can prove no call was ever built.
            calls++;
            return ApiCall.create(ApiCall.RequestId.GET_ALL_IMAGES);
        }

        @Override
        public boolean postExecute(ApiCall.ApiResponse response) {
            this.response = response;
            // Records whether the result was delivered on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
            return handled;
        }
    }

    private static void await(Task task) throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so the
        // posted result can run.
        for (int i = 0; i < 500 && !task.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("postExecute ran", task.done);
        // One more idle lets work posted after postExecute, such as toasts or dialog changes,
        // finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundTaskGetsItsResponseOnTheMainThread() throws Exception {
        server.body = "[{\"name\":\"a.png\"}]";
        Task task = new Task(false, true);
        Utils.executeAsyncTaskBackground(task);
        await(task);

        assertEquals(200, task.response.code);
        assertEquals("[{\"name\":\"a.png\"}]", task.response.body);
        assertTrue(task.onMainThread);
        // handled is true, so no error toast may appear.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void asyncTaskPathReachesTheSamePostExecute() throws Exception {
        // Grants the overlay setting in the shadow settings before a task that shows a progress
        // dialog.
        ShadowSettings.setCanDrawOverlays(true);
        Task task = new Task(true, true);
        // Started through execute() rather than Utils.executeAsyncTaskBackground; both paths must
        // end in the same postExecute.
        task.execute();
        await(task);

        assertEquals(200, task.response.code);
        assertTrue(task.onMainThread);
        // The progress dialog must be closed once the result is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unhandledBanWordResponseShowsTheWords() throws Exception {
        server.code = ApiCall.STATUS_BAN_WORD_INPUT;
        // The message field holds an escaped JSON string whose banned_words array lists foo and
        // bar. The dialog is expected to join them as "foo, bar".
        server.body = "{\"message\":\"{\\\"banned_words\\\":[\\\"foo\\\",\\\"bar\\\"]}\"}";
        Task task = new Task(false, false);
        Utils.executeAsyncTaskBackground(task);
        await(task);

        MDialog dialog = (MDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.post_dialog_err_msg_ban_word, "foo, bar"), dialog.mTvMessage.getText().toString());
    }

    @Test
    public void unhandledCodeShowsItsErrorToast() throws Exception {
        // 503 must map to the server-fail toast when the task doesn't handle it.
        server.code = 503;
        Task task = new Task(false, false);
        Utils.executeAsyncTaskBackground(task);
        await(task);
        assertEquals(activity.getString(R.string.error_code_server_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheCallIsNeverMadeAndTheToastShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Task task = new Task(false, false);
        Utils.executeAsyncTaskBackground(task);
        await(task);

        // The call was never built, yet await saw done set, so postExecute still ran, with a null
        // response, and the no-internet toast shows.
        assertEquals(0, task.calls);
        assertNull(task.response);
        assertEquals(activity.getString(R.string.error_code_nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheProgressDialogAbortsQuietly() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The latch makes the server hold the request for up to 5 s, so it is still open when the
        // dialog is cancelled; close() releases it.
        server.hold = new CountDownLatch(1);
        Task task = new Task(true, false);
        Utils.executeAsyncTaskBackground(task);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MProgressDialog);
        assertTrue(progress.isShowing());
        // Waits until the server has the request, so the cancel lands mid-request rather than
        // before it starts.
        while (server.lastUri == null) {
            Thread.sleep(10);
        }

        progress.cancel();
        await(task);
        assertNull(task.response);
        assertNull(ShadowToast.getLatestToast());
        // No response, no toast and no newer dialog: the abort is silent.
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    @Test
    public void anEndOfStreamIsTriedOnceMore() throws Exception {
        final int[] attempts = {0};
        Task task = new Task(false, true) {
            @Override
            public ApiCall getApiCall() {
                final ApiCall real = super.getApiCall();
                return new ApiCall() {
                    @Override
                    public ApiResponse execute() throws Exception {
                        // The first execute throws EOFException and the second delegates to the
                        // real call. A count of exactly 2 shows a single retry that then succeeds.
                        if (++attempts[0] == 1) {
                            throw new EOFException();
                        }
                        return real.execute();
                    }
                };
            }
        };
        Utils.executeAsyncTaskBackground(task);
        await(task);

        assertEquals(2, attempts[0]);
        assertEquals(200, task.response.code);
    }
}
