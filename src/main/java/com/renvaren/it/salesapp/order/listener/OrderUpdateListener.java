package com.renvaren.it.salesapp.order.listener;

/**
 * Callbacks through which a change to an order or its removal is reported.
 */
public interface OrderUpdateListener {

    /**
     * Every field, quantity and total included, is passed as a String.
     */
    void updateOrderData(String order_id, String product_code, String customer_name, String order_date,
                         String delivery_date, String ord_qty_1, String total_tk
                         );

    /**
     * Carries both the list position and the order id of the removed entry.
     */
    void removeOrder(int position, String orderId);
}
