package com.renvaren.it.salesapp.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alerts with a title, a message and an OK button that closes them.
 */
public class AlertMessage {

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The alert of a failed draft or send; it can only be closed with OK.
     */
    public static void showDraftAlertMsg(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .show();
    }
}
