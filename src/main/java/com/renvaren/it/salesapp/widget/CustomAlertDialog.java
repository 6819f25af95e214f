package com.renvaren.it.salesapp.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Gives an alert builder its title.
 */
public class CustomAlertDialog {

    public CustomAlertDialog(Context context, AlertDialog.Builder builder, String title) {
        builder.setTitle(title);
    }
}
