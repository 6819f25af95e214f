/*
 * Sorts an order list in place by date and flips the menu item's title, so the next tap sorts the
 * other way.
 */
package com.renvaren.it.salesapp.utils;

import android.view.MenuItem;

import com.renvaren.it.salesapp.order.model.Order;

import java.util.ArrayList;
import java.util.Collections;

public class OrderSort {

    public static void sortByOrderDate(MenuItem item,String itemTitle,ArrayList<Order> order) {
        // Any title other than the ascending label, with case ignored, sorts descending.
        if (itemTitle.equalsIgnoreCase("sort by order date asc")) {
            item.setTitle("sort by order date desc");
            Collections.sort(order, new OrderDateComparator("ASC"));
        } else {
            Collections.sort(order, new OrderDateComparator("DESC"));
            item.setTitle("sort by order date asc");
        }
    }
}
