/*
 * Holds the last user id and password as static strings shared across the process.
 */
package com.renvaren.it.salesapp.utils;

public class TempData {

    public static String LAST_USER_ID;
    public static String LAST_PASSWORD;

}
