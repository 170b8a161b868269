/*
 * Keeps the application instance in a static field so code without a Context can reach one; it is
 * null until onCreate runs.
 */
package com.ixvarex;

import android.content.Context;

public class Application extends android.app.Application {
    private static Context sGlobalContext;

    public static Context getGlobalContext(){
        return sGlobalContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sGlobalContext = this;
    }
}
