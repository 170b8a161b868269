/*
 * Gives an Action1 error handler that drops every Throwable, so subscribing with it avoids
 * RxJava's unhandled-error exception.
 */
package com.ixvarex.utilis;

import rx.functions.Action1;

public class RxUtils {
    public static Action1<Throwable> getDefaultErrorAction() {
        return new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                // Errors are ignored.
            }
        };
    }
}
