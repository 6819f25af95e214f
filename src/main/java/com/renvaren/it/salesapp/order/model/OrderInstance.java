/*
 * Holds the current order's id, totals and changed values in static fields, so every caller in the
 * process shares one copy and the last setter wins. Totals are kept as strings with no parsing or
 * validation. v_context is a public, mutable list of activities that callers can change directly
 * or replace entirely through setV_context.
 */
package com.renvaren.it.salesapp.order.model;

import android.app.Activity;

import java.util.Vector;

public class OrderInstance {
    private static String orderId;
    private static String totaltk;
    private static String totalqty;
    private static String changedValue;
    private static String changedCust;

    public static String getOrderId() {
        return orderId;
    }

    public static void setOrderId(String orderId) {
        OrderInstance.orderId = orderId;
    }

    public static String getChangedValue() {
        return changedValue;
    }

    public static void setChangedValue(String changedValue) {
        OrderInstance.changedValue = changedValue;
    }

    /**
     * Starts empty rather than null, so getV_context returns null only after setV_context is
     * passed null.
     */
    public static Vector<Activity> v_context=new Vector<Activity>();

    public static Vector<Activity> getV_context() {
        return v_context;
    }

    public static void setV_context(Vector<Activity> v_context) {
        OrderInstance.v_context = v_context;
    }

    public static String getTotaltk() {
        return totaltk;
    }

    public static void setTotaltk(String totaltk) {
        OrderInstance.totaltk = totaltk;
    }

    public static String getTotalqty() {
        return totalqty;
    }

    public static void setTotalqty(String totalqty) {
        OrderInstance.totalqty = totalqty;
    }

    public static String getChangedCust() {
        return changedCust;
    }

    public static void setChangedCust(String changedCust) {
        OrderInstance.changedCust = changedCust;
    }
}
