/*
 * Empty public class with no fields, methods or behaviour.
 */
package com.renvaren.it.salesapp.helper;

public class test {
}
