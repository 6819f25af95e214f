/*
 * Orders Order objects by their date strings, compared character by character. The order is
 * ascending when the comparator is built with exactly "ASC" and descending for any other value,
 * including null.
 */
package com.renvaren.it.salesapp.utils;

import android.util.Log;

import com.renvaren.it.salesapp.order.model.Order;

import java.util.Comparator;

public class OrderDateComparator implements Comparator<Order> {

        private String sortOrder;

        public OrderDateComparator(String sortOrder){
            this.sortOrder = sortOrder;
            Log.d("sortOrder::", ""+sortOrder);
        }

        @Override
        public int compare(Order order1, Order order2) {
            String orderDate1 = order1.getOrderDate();
            String orderDate2 = order2.getOrderDate();

            // The comparison is textual, so it matches chronological order only when every date
            // string uses one fixed-width format with the most significant part first.
            if ("ASC".equals(sortOrder)){
                return orderDate1.compareTo(orderDate2);
            }else {
                return orderDate2.compareTo(orderDate1);
            }
        }
}
