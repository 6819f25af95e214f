/*
 * Callback contract that passes a count to its implementer as a string.
 */
package com.renvaren.it.salesapp.impl;

public interface ProductCountImpl {
    public void getCount(final String count);
}
