/*
 * Callback contract that receives an integer tab number to select.
 */
package com.renvaren.it.salesapp.impl;

public interface SetNavSelectedMenu {
    void setCurrentTab(int numOfTab);
}
