/*
 * Callback contract that reports a product code's new total quantity, optionally with the view
 * involved.
 */
package com.renvaren.it.salesapp.order.listener;

import android.view.View;

public interface ProductQuantityChangeListener {

    void productQuantityChanged(String product_code, int total_qty);

    void productQuantityChanged(String product_code, int total_qty, View view);

}
