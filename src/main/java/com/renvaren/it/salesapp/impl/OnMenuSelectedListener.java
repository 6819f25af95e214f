/*
 * Callback contract that hands a drawer label and an integer action to its implementer.
 */
package com.renvaren.it.salesapp.impl;

public interface OnMenuSelectedListener {
    void setDrawerMenuSection(String drawerLabel, int drawerNavAction);
}
