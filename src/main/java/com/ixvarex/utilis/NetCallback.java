/*
 * Abstract callback that receives an HTTP status code, a body string and OkHttp headers.
 */
package com.ixvarex.utilis;

import okhttp3.Headers;

public abstract class NetCallback {
    public abstract void onComplete(final int code, final String result, final Headers headers) throws Exception;
}
