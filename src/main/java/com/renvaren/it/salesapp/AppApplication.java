/*
 * Application subclass whose startup only runs the default Application behavior.
 */
package com.renvaren.it.salesapp;

import android.app.Application;

public class AppApplication extends Application {
    public void onCreate() {
        super.onCreate();
    }

}
