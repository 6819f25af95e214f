package com.renvaren.it.salesapp.widget;

import android.widget.TextView;

/**
 * What the quantity dialog reports: the quantity it opened with and the one it closed with.
 */
public interface ValueInterface {
    void onSuccess(String initialQty, String newQty, TextView tvOrderQty, int clickedPosition);

    void onCancel(String initialQty, String newQty, TextView tvOrderQty, int clickedPosition);
}
