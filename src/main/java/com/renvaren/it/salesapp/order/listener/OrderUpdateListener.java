package com.renvaren.it.salesapp.order.listener;

/**
 * Callbacks through which a change to an order or its removal is reported.
 */
public interface OrderUpdateListener {

    /**
     * Every field, quantity and total included, is passed as a String.
     */
    void updateOrderData(String productCode, String productName, String genericName, String packSize,
                         String tradePrice, String unitVat, String orderQty
                         );

    /**
     * Carries both the list position and the product code of the removed entry.
     */
    void removeOrder(int position, String productCode);
}
