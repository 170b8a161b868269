/*
 * Exercises ApiCall against real local HTTP servers: ImageServer on a free port for the image
 * list, and LocalHttpServer, which records the last request and answers with a code the test can
 * set. Each test points the static ApiCall.GATEWAY at its own server, so the tests overwrite
 * shared statics, sLatestApiCallDuration included. Robolectric supplies the Application context
 * whose strings the error messages are checked against.
 */
package com.ixvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApiCallTest {
    /**
     * Each test gets a fresh empty folder for ImageServer to serve from.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getAllImagesFromTheServerGivesCodeBodyHeadersAndDuration() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back through getAddress.
        HttpServer server = ImageServer.start("127.0.0.1", 0, folder.getRoot());
        try {
            // Reset to the failed value first, so the range check below proves this call wrote a
            // new duration.
            ApiCall.sLatestApiCallDuration = ApiCall.CALL_DURATION_VALUE_FAILED;
            ApiCall.GATEWAY = "http://127.0.0.1:" + server.getAddress().getPort();
            ApiCall.ApiResponse response = ApiCall.create(ApiCall.RequestId.GET_ALL_IMAGES).execute();

            assertEquals(200, response.code);
            assertEquals("[]", response.body);
            assertEquals("application/json; charset=utf-8", response.headers.get("Content-Type"));
            assertTrue(ApiCall.sLatestApiCallDuration >= 0 && ApiCall.sLatestApiCallDuration < ApiCall.CALL_DURATION_VALUE_FAILED);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedCallThrowsAndMarksTheDurationFailed() throws Exception {
        HttpServer server = ImageServer.start("127.0.0.1", 0, folder.getRoot());
        // Starting and at once stopping the server leaves a port nothing listens on, so the
        // connect is refused.
        server.stop(0);
        ApiCall.GATEWAY = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            ApiCall.create(ApiCall.RequestId.GET_ALL_IMAGES).execute();
            fail("a refused call throws");
        } catch (ConnectException e) {
            assertEquals(ApiCall.CALL_DURATION_VALUE_FAILED, ApiCall.sLatestApiCallDuration);
            // A refused connection maps to the same no-internet message the app shows.
            assertEquals(Application.getGlobalContext().getString(R.string.error_code_nointernet), ApiCall.getErrorMsg(e));
        }
    }

    @Test
    public void requestIdCallEncodesArgsAndSendsCustomHeadersAndRunsAgain() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            ApiCall.GATEWAY = server.gateway();
            HashMap<String, String> headers = new HashMap<>();
            headers.put(ApiCall.HEADER_USER_ID, "u9");
            String[] args = {"a b&c"};
            ApiCall call = ApiCall.create(ApiCall.RequestId.GET_IMAGE, null, headers, args);

            // create encodes the args array in place as form data: the space becomes '+' and '&'
            // becomes %26.
            assertEquals("a+b%26c", args[0]);
            assertEquals(200, call.execute().code);
            assertEquals("u9", server.lastHeaders.getFirst(ApiCall.HEADER_USER_ID));
            // A retry of the same ApiCall (as the network task does after an EOFException) runs again.
            server.code = 201;
            assertEquals(201, call.execute().code);

            // A URL pattern is filled from the args, so "42" lands as the last path segment the
            // server records.
            ApiCall pattern = ApiCall.create(server.gateway() + "/api/imgs/%s", ApiCall.Method.POST, null, null, "42");
            assertEquals(201, pattern.execute().code);
            assertEquals("/api/imgs/42", server.lastUri);

            ApiCall cancelled = ApiCall.create(ApiCall.RequestId.GET_ALL_IMAGES);
            // A call cancelled before execute still throws an IOException and marks the duration
            // failed.
            cancelled.cancel();
            try {
                cancelled.execute();
                fail("a cancelled call throws");
            } catch (IOException expected) {
                assertEquals(ApiCall.CALL_DURATION_VALUE_FAILED, ApiCall.sLatestApiCallDuration);
            }
        }
    }

    @Test
    public void errorMessagesForCodesAndThrowables() {
        android.content.Context context = Application.getGlobalContext();
        assertEquals(context.getString(R.string.error_code_server_fail), ApiCall.getErrorMsg(503));
        assertEquals(context.getString(R.string.error_code_request_limit), ApiCall.getErrorMsg(429));
        // 601 has its own message even though it is not an HTTP status; codes without one, like
        // 404, fall back to the generic "Server error (code)." form, and a null throwable becomes
        // UnknownException.
        assertEquals(context.getString(R.string.errorcode_forbidden), ApiCall.getErrorMsg(601));
        assertEquals("Server error (404).", ApiCall.getErrorMsg(404));
        assertEquals(context.getString(R.string.error_code_timeout), ApiCall.getErrorMsg(new SocketTimeoutException()));
        assertEquals("Connection error (IllegalStateException).", ApiCall.getErrorMsg(new IllegalStateException()));
        assertEquals("Connection error (UnknownException).", ApiCall.getErrorMsg((Throwable) null));
    }
}
