/*
 * Builds and parses the delimited text used for orders and their replies. createOrderMsg and
 * createOrderSMS produce the same shape: a header of comma-separated fields ending in "|", then
 * one "code,qty;" entry per product. They differ only in the header prefix and the extra SMS
 * fields. parseOrderReplyMsg checks a reply with isValidOrderReplyMsg before splitting it on "!",
 * while parseOrderStatusMsg splits on "|" with no check. The remaining static methods only format
 * user-facing text, and the msg field is per-instance state that the static helpers never touch.
 */
package com.renvaren.it.salesapp.order.message;

import android.util.Log;

import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.model.Order;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderMessage {

    /**
     * Opens createOrderMsg bodies; SMS_START_STRING opens createOrderSMS bodies.
     */
    private final static String START_STRING = "1 ";
    private static final String SMS_START_STRING = "ORD|";
    private final static String MSG_SEPARATION = "|";


    /**
     * Ends each product entry, so a body with at least one product always ends in ";". Both
     * parsers strip every ";" before splitting.
     */
    private final static String PRODUCT_ORDER_SEPARATOR = ";";
    private final static String COMPONENT_SEPARATION = ",";
    private static final String SMS_FLAG = "S";
    /**
     * Only read and written through the instance accessors. None of the static builders use it.
     */
    private String msg;

    /*
     * The order will come with this pattern:
     * "^OLY\!\d{1,10}+\!\d+\!\d+;$"
     */
    private final static String ORDER_RESPONSE_PATTERN = "^OLY\\!\\d{1,10}+\\!\\d+\\!\\d+;$";

    /**
     * Example: retailer "R7", time "AM", delivery date "05-12" and products (P1,2),(P2,3) give "1
     * R7,AM,5|P1,2;P2,3;". A null or empty list yields just the header.
     */
    public static String createOrderMsg(Order order, ArrayList<ProductModel> orderList) {
        String orderMsg = null;

        String customer_id = order.getRetailerCode();
        String delivery_time = order.getDeliveryTime();
        String deliver_date = order.getDeliveryDate();
        // Only the first two characters of the delivery date are kept and parsed as an int, so
        // "05" becomes 5. A date shorter than two characters, or with non-digits there, throws.
        int delivery_date = Integer.valueOf(deliver_date.substring(0, 2));
        orderMsg = START_STRING + customer_id + COMPONENT_SEPARATION + delivery_time
                + COMPONENT_SEPARATION + delivery_date + MSG_SEPARATION;
        Log.d("orderMsg :: ", orderMsg + "");

        StringBuilder stbProdutOrder = new StringBuilder();
        if (orderList != null && orderList.size() > 0) {
            Log.d("orderList :: ", orderList.size() + "");
            for (int i = 0; i < orderList.size(); i++) {
                stbProdutOrder.append(orderList.get(i).getProductCode());
                stbProdutOrder.append(COMPONENT_SEPARATION);
                stbProdutOrder.append(orderList.get(i).getQty());
                stbProdutOrder.append(PRODUCT_ORDER_SEPARATOR);
            }
        }
        String productMsg = stbProdutOrder.toString();
        Log.d("Product Order MSG  :: ", productMsg + "");

        String completeMsg = orderMsg + productMsg;
        Log.d("completeMsg  :: ", completeMsg);

        return completeMsg;

    }


    /**
     * Has the same product section as createOrderMsg, but the header adds sr_id, SMS_FLAG and
     * confirmCode, e.g. "ORD|9,R7,AM,5,S,X1|P1,2;".
     */
    public static String createOrderSMS(String sr_id, Order order, ArrayList<ProductModel> orderList, String confirmCode) {
        String orderMsg = null;

        String customer_id = order.getRetailerCode();
        String delivery_time = order.getDeliveryTime();
        String deliver_date = order.getDeliveryDate();
        int delivery_date = Integer.valueOf(deliver_date.substring(0, 2));


        orderMsg = SMS_START_STRING + sr_id + COMPONENT_SEPARATION + customer_id + COMPONENT_SEPARATION + delivery_time
                + COMPONENT_SEPARATION + delivery_date + COMPONENT_SEPARATION + SMS_FLAG + COMPONENT_SEPARATION +
                confirmCode + MSG_SEPARATION;
        Log.d("orderMsg :: ", orderMsg + "");

        StringBuilder stbProdutOrder = new StringBuilder();
        if (orderList != null && orderList.size() > 0) {
            Log.d("orderList :: ", orderList.size() + "");
            for (int i = 0; i < orderList.size(); i++) {
                stbProdutOrder.append(orderList.get(i).getProductCode());
                stbProdutOrder.append(COMPONENT_SEPARATION);
                stbProdutOrder.append(orderList.get(i).getQty());
                stbProdutOrder.append(PRODUCT_ORDER_SEPARATOR);
            }
        }
        String productMsg = stbProdutOrder.toString();
        Log.d("Product Order MSG  :: ", productMsg + "");

        String completeMsg = orderMsg + productMsg;
        Log.d("completeMsg  :: ", completeMsg);

        return completeMsg;

    }


    /**
     * Returns null for null or non-matching input. Example: "OLY!123!45!6;" matches, loses its ";"
     * and splits into ["OLY","123","45","6"].
     */
    public static String[] parseOrderReplyMsg(String oldMsg) {

        if (oldMsg != null) {
            if (isValidOrderReplyMsg(oldMsg)) {

                oldMsg = oldMsg.replace(PRODUCT_ORDER_SEPARATOR, "");
                String[] newmsg = oldMsg.split("\\!");
                return newmsg;
            }
        }
        return null;
    }

    /**
     * The pattern is anchored and matches() needs the whole string, so any extra text before or
     * after fails. The first numeric field allows 1 to 10 digits.
     */
    public static boolean isValidOrderReplyMsg(String oldMsg) {
        if (oldMsg != null) {
            Matcher m = Pattern.compile(ORDER_RESPONSE_PATTERN).matcher(oldMsg);

            if (m.matches()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Uses the singular "product" for any count of 1 or less, including 0.
     */
    public static String getDraftMsg(String distributorName, int itemCount) {
        if (itemCount > 1)
            return "The " + distributorName + " has  ordered " + itemCount + " products. Do you want to save your order?";
        else
            return "The " + distributorName + " has  ordered " + itemCount + " product. Do you want to save  your order?";
    }

    public static String saveDraftMsg(int itemCount) {
        return "Order with " + itemCount + " items saved successfully.";
    }

    public static String newOrderSaveError(int itemCount) {
        return "New Order with " + itemCount + " New Order insertion Problem..";

    }

    /**
     * Unlike parseOrderReplyMsg there is no format check: every ";" is removed and the rest is
     * split on "|", e.g. "A|B;" gives ["A","B"]. Trailing empty fields are dropped by split.
     */
    public static String[] parseOrderStatusMsg(String oldMsg) {

        if (oldMsg != null) {
            String txtMsg = oldMsg.replace(PRODUCT_ORDER_SEPARATOR, "");

            String result[] = txtMsg.split("\\|");

            return result;
        }
        return null;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    String msgGenerate() {
        return msg;
    }


}
