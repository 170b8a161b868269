/*
 * Builds and runs HTTP requests through one shared OkHttp client and turns status codes and
 * exceptions into user-facing text. A caller gets an instance from a create factory, which formats
 * the URL, builds the Request and prepares an OkHttp Call. The caller then runs execute on a
 * worker thread, because the call blocks, and may call cancel from another thread. execute returns
 * an ApiResponse with status, body text and headers, and records the call's duration in a static
 * field shared by all instances. The RequestId factory maps each named operation to a gateway path
 * and HTTP method and attaches the caller's headers.
 */
package com.ixvarex;

import com.ixvarex.utilis.WordingHelper;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class ApiCall {

    private static final String TAG = ApiCall.class.getSimpleName();
    public static final boolean ENABLE_LONG_LOG = false;
    public static final int LONG_LOG_CHAR_COUNT = 8500;
    public static final String HEADER_USER_ID = "userid";
    public static final String HEADER_APP_VERSION_CODE = "appvcode";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_DATE = "Date";
    public static final String HEADER_ACCESS_TOKEN = "accesstoken";
    public static final String HEADER_APP_DEBUG_MODE = "App-Debug-Mode";

    public static final String DATA_APP_ID = "app_id";

    public static final String DATA_USER_ID = "user_id";
    public static final String DATA_LANG = "lang";
    public static final String DATA_REGION = "region";
    public static final String DATA_EVENT = "event";
    public static final String DATA_DEBUG = "debug";
    public static final String DATA_TESTING = "testing";

    /**
     * Built lazily by the first create call and shared by every ApiCall; execute may replace it
     * with a rebuilt client after an SSL failure.
     */
    private static OkHttpClient sOkHttpClient;
    /**
     * Set on the first SSL peer or handshake failure in the process; after that, such failures are
     * no longer retried and execute returns null for them.
     */
    private static boolean sIsCustomKeystore = false;

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Base URL placed in front of every RequestId path; it is public and non-final, so it can be
     * changed before create is called.
     */
    public static String GATEWAY = "http://192.168.1.108:8888";


    // response codes
    public static final int STATUS_CODE_INEXISTENT_ACCOUNT = 401;
    public static final int STATUS_INVALID_USERNAME = 601;
    public static final int STATUS_NUMBER_NOT_OWNER = 602;
    public static final int STATUS_SERVICE_UNAVAILABLE = 503;
    public static final int STATUS_SERVICE_TOOMANYREQUESTS = 429;
    public static final int STATUS_NOT_FOUND = 404;
    public static final int STATUS_INVALID_PARAMETERS = 400;

    public static final int STATUS_UPGRADE_APP = 426;
    public static final int STATUS_BAN_WORD_INPUT = 631;
    public static final int STATUS_BLACK_WORD_INPUT = 632;

    public static final int STATUS_OK = 200;


    /**
     * Milliseconds taken by the most recent call from any instance, or CALL_DURATION_VALUE_FAILED
     * when that call threw; the last call to finish wins.
     */
    static int sLatestApiCallDuration = 0;
    public static final int CALL_DURATION_VALUE_FAILED = 10000;
    public static final int CALL_DURATION_VALUE_BAD_INTERNET = 2500;

    public enum Method {
        GET, PATCH, POST, PUT, DELETE
    }

    private boolean mIsCdn = false;

    /**
     * Replaced by getResponse when the call is cloned and by execute on an SSL retry, so cancel
     * always targets the most recent call.
     */
    private Call mCall;
    private String mUrl;
    private Headers mHeaders;
    private String[] mArgs;
    private Method mMethod;
    private JSONObject mBody;
    private RequestId mRequestId;

    /**
     * Filled by getResponse after the body has been read fully into a string, so it stays usable
     * after the response is closed.
     */
    public static class ApiResponse {
        public int code;
        public String body;
        public Headers headers;
    }

    public enum RequestId {
        GET_ALL_IMAGES,
        GET_IMAGE,
        POST_UPLOAD_IMAGE,
        DELETE_IMAGE,
        PATCH_UPDATE_IMAGE
    }

    /**
     * The url is a format string and args fill its placeholders, so "/api/imgs/%s" with "42" gives
     * "/api/imgs/42"; a url with no placeholders ignores args.
     */
    public static ApiCall create(String url, Method method, Headers headers, JSONObject body, String... args) {
        // Built on first use with 60-second connect, read and write timeouts.
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

        }
        final ApiCall api = new ApiCall();
        api.mUrl = String.format(url, (Object[]) args);
        api.mMethod = method;
        api.mHeaders = headers;
        api.mArgs = args;
        api.mBody = body;

        // The Request is fixed here, so changing the fields afterwards does not change mCall.
        Request request = api.createRequest();
        api.mCall = sOkHttpClient.newCall(request);
        return api;
    }

    /**
     * OkHttp rejects a POST, PATCH or PUT without a body, so a null mBody becomes an empty body
     * with no content type, while any non-null mBody is sent as JSON text.
     */
    private Request createRequest() {
        Request.Builder builder = new Request.Builder().url(mUrl);

        if (mHeaders != null) {
            builder.headers(mHeaders);
        }

        if (mMethod.equals(Method.GET)) {
            builder.get();
        } else if (mMethod.equals(Method.POST)) {
            if (mBody != null) {
                RequestBody body = RequestBody.create(JSON, mBody.toString());
                builder.post(body);
            } else {
                builder.post(RequestBody.create(null, new byte[0]));
            }
        } else if (mMethod.equals(Method.PATCH)) {
            if (mBody != null) {
                RequestBody body = RequestBody.create(JSON, mBody.toString());
                builder.patch(body);
            } else {
                builder.patch(RequestBody.create(null, new byte[0]));
            }
        } else if (mMethod.equals(Method.DELETE)) {
            // DELETE is the only method that may go without a body, so a null mBody sends a
            // bodiless DELETE.
            if (mBody == null) {
                builder.delete();
            } else {
                RequestBody body = RequestBody.create(JSON, mBody.toString());
                builder.delete(body);
            }
        } else if (mMethod.equals(Method.PUT)) {
            if (mBody != null) {
                RequestBody body = RequestBody.create(JSON, mBody.toString());
                builder.put(body);
            } else {
                // PUT also requires a body, so it gets the same empty fallback as POST.
                builder.put(RequestBody.create(null, new byte[0]));
            }
        }

        return builder.build();
    }

    /**
     * Shortcut with no JSON body and no custom headers.
     */
    public static ApiCall create(RequestId type, String... args) {
        return create(type, null, null, args);
    }

    /**
     * Copies customHeaders into OkHttp headers, picks the gateway path and method for type, and
     * tags the result with type so the caller can tell requests apart.
     */
    public static ApiCall create(RequestId type, JSONObject data, HashMap<String, String> customHeaders, String... args) {
        ApiCall api = null;
        Headers.Builder hb = new Headers.Builder();

        if (customHeaders != null && customHeaders.size() > 0) {
            Set<String> h = customHeaders.keySet();
            for (String key : h) {
                hb.add(key, customHeaders.get(key));
            }
        }

        // Encodes args in place, so the caller's array is changed: "a b/c" becomes "a+b%2Fc"; if
        // encoding throws, that element keeps its old value.
        for (int i = 0; i < args.length; i++) {
            try {
                args[i] = URLEncoder.encode(args[i], "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (type) {
            case GET_ALL_IMAGES:
                 api = create(GATEWAY + "/api/imgs", Method.GET, hb.build(), data);
                break;
            case GET_IMAGE:
                api = create(GATEWAY + "/api/imgs", Method.GET, hb.build(), data);
                break;
            case POST_UPLOAD_IMAGE:
                api = create(GATEWAY + "/api/imgs:id=", Method.POST, hb.build(), data);
                break;
            case DELETE_IMAGE:
                api = create(GATEWAY + "/api/imgs", Method.DELETE, hb.build(), data);
                break;
            case PATCH_UPDATE_IMAGE:
                api = create(GATEWAY + "/api/imgs", Method.PATCH, hb.build(), data);
                break;
        }
        if (api != null) {
            api.mRequestId = type;
        }

        return api;
    }

    private ApiResponse getResponse(Call call) throws Exception {
        ApiResponse r = null;
        // A call runs once, so a retry of this ApiCall runs a fresh copy that cancel() still reaches.
        if (call.isExecuted()) {
            call = mCall = call.clone();
        }
        long start = System.currentTimeMillis();
        // try-with-resources closes the response only after the body string has been read.
        try (Response response = call.execute()) {
            r = new ApiResponse();
            r.code = response.code();
            r.body = response.body().string();
            r.headers = response.headers();
        } catch (Exception e) {
            // Records the failure marker before rethrowing, so the duration field also reflects
            // failed calls.
            sLatestApiCallDuration = CALL_DURATION_VALUE_FAILED;
            throw e;
        }
        sLatestApiCallDuration = (int) (System.currentTimeMillis() - start);
        return r;
    }

    /**
     * Exceptions other than the two SSL types reach the caller. The first SSL failure in the
     * process rebuilds the client and request and runs them once; a later SSL failure is swallowed
     * and null is returned.
     */
    public ApiResponse execute() throws Exception {
        ApiResponse responseBody = null;

        try {
            responseBody = getResponse(mCall);
        } catch (SSLPeerUnverifiedException e) {
            if (!sIsCustomKeystore) {
                sIsCustomKeystore = true;
                sOkHttpClient = sOkHttpClient.newBuilder().build();
                mCall = sOkHttpClient.newCall(new Request.Builder().url(mUrl).headers(mHeaders).get().build());
                responseBody = getResponse(mCall);
            }
        } catch (SSLHandshakeException e) {
            if (!sIsCustomKeystore) {
                sIsCustomKeystore = true;
                sOkHttpClient = sOkHttpClient.newBuilder().build();
                mCall = sOkHttpClient.newCall(new Request.Builder().url(mUrl).headers(mHeaders).get().build());
                responseBody = getResponse(mCall);
            }
        }


        return responseBody;
    }

    /**
     * Cancels whichever call is current, including a clone made by getResponse; a call that is
     * already cancelled is left alone.
     */
    public void cancel() {
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
    }



    /**
     * 503, 429 and 601 get their own messages; any other code, such as 404, fills the generic
     * server message with the number, giving text containing "404".
     */
    public static String getErrorMsg(int errorCode) {
        String str;
        if (errorCode == ApiCall.STATUS_SERVICE_UNAVAILABLE) {
            str = WordingHelper.getSyncString(R.string.error_code_server_fail);
        } else if (errorCode == ApiCall.STATUS_SERVICE_TOOMANYREQUESTS) {
            str = WordingHelper.getSyncString(R.string.error_code_request_limit);
        } else if (errorCode == ApiCall.STATUS_INVALID_USERNAME) {
            str = WordingHelper.getSyncString(R.string.errorcode_forbidden);
        } else {
            str = String.format(WordingHelper.getSyncString(R.string.error_code_server), String.valueOf(errorCode));
        }

        return str;
    }

    /**
     * Refused and unknown-host connections count as no internet, and both timeout types count as a
     * timeout; anything else names the exception's simple class, or "UnknownException" when t is
     * null.
     */
    public static String getErrorMsg(Throwable t) {
        String str;
        if (t instanceof ConnectException ||
                t instanceof UnknownHostException) {
            str = WordingHelper.getSyncString(R.string.error_code_nointernet);
        } else if (t instanceof ConnectTimeoutException ||
                t instanceof SocketTimeoutException) {
            str = WordingHelper.getSyncString(R.string.error_code_timeout);
        } else {
            str = String.format(WordingHelper.getSyncString(R.string.error_code_client),
                    t == null ? "UnknownException" : t.getClass().getSimpleName());
        }
        return str;
    }

}
