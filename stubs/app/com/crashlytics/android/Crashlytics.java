/*
 * Stand-in for the Crashlytics crash reporter, which no package registry serves. It sends
 * nothing anywhere: it writes each exception it is given to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
