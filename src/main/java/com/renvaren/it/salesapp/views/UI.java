package com.renvaren.it.salesapp.views;

import android.app.Activity;
import android.content.Context;

import com.renvaren.it.salesapp.utils.CustomProgressDialog;

public class UI {

    /**
     * Shows a new progress dialog on the given Activity; the caller dismisses it.
     */
    public static CustomProgressDialog show(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog();
        dialog.show(((Activity) context).getFragmentManager(), "progress");
        return dialog;
    }
}
