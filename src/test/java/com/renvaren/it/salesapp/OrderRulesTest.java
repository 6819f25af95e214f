/*
 * Tests of order rules in Utils and DatabaseHelper: minimum amount, line sub totals, delivery date
 * checks, order id allocation, the customer table, pattern matching, query encoding and order
 * number format.
 */
package com.renvaren.it.salesapp;

import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.StringMatcher;
import com.renvaren.it.salesapp.utils.Utils;

import org.junit.Test;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderRulesTest extends AppTest {

    @Test
    public void minimumOrderAmountCountsWholeTaka() {
        // 999.99 falls short of the minimum and 1000.0 meets it. In the sub total below, 2 x
        // 1,200.50 = 2401.00, less the 10 % discount in the last argument, is 2160.90. Adding 2 x
        // 5 VAT from the second argument makes 2170.90.
        assertFalse(Utils.isMinOrderAmt(999.99));
        assertTrue(Utils.isMinOrderAmt(1000.0));
        // the discount is taken from TP only, VAT is added after it
        assertEquals("2170.90", Utils.getProductSubTotal("1,200.50", "5", "2", "10"));
        // a discount that holds no number counts as none
        assertEquals("20.00", Utils.getProductSubTotal("10", "0", "2", ""));
    }

    @Test
    public void deliveryDateIsTodayOrLater() {
        // Today and tomorrow pass; yesterday and null fail.
        assertTrue(Utils.validationDeliveryDate(NewOrderTest.day(0)));
        assertTrue(Utils.validationDeliveryDate(NewOrderTest.day(1)));
        assertFalse(Utils.validationDeliveryDate(NewOrderTest.day(-1)));
        assertFalse(Utils.validationDeliveryDate(null));
        // the delivery date steps back by the days given
        Date today = new Date();
        assertTrue(Utils.prevDate(today, 1).before(today));
    }

    @Test
    public void orderIdsNeverComeBackAfterDeletion() {
        DatabaseHelper db = new DatabaseHelper(app);
        // createNewOrder hands out 1 and 2. After every order row is deleted the next id is still
        // 3, and setting the stored id to 7 makes the next 8. So ids follow the stored counter,
        // not the table.
        assertEquals("1", db.createNewOrder(new Order()));
        assertEquals("2", db.createNewOrder(new Order()));
        db.open();
        db.deleteOrderMaster();
        assertEquals("3", db.getNextOrderId());
        SharedPreferencesHelper.setNewId(app, "7");
        assertEquals("8", db.getNextOrderId());
        db.close();
    }

    @Test
    public void customersAreKeptInTheirOwnTable() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // The customer is absent until a row is inserted directly, and maxCustVersion then reads
        // back its version 3.
        assertFalse(db.isCustomerExist(CUSTOMER_ID));
        db.getSqliteIns().execSQL("INSERT INTO customer (cust_code, cust_version) VALUES (?, ?)", new Object[]{CUSTOMER_ID, "3"});
        assertTrue(db.isCustomerExist(CUSTOMER_ID));
        assertEquals("3", db.maxCustVersion());
        db.close();
    }

    @Test
    public void textIsMatchedAndEncodedWhole() throws Exception {
        // a partial match does not hide a later whole one; an empty pattern matches
        assertTrue(StringMatcher.match("aab", "ab"));
        assertTrue(StringMatcher.match("abc", ""));
        assertFalse(StringMatcher.match("abd", "abc"));
        // Space becomes plus, and & and = become %26 and %3D, so neither key nor value can split
        // the query.
        assertEquals("a+b=x%26y%3Dz", Utils.createQueryStringForParameters(Collections.singletonMap("a b", "x&y=z")));
    }

    @Test
    public void orderNumbersAreTenDigits() {
        // Exactly ten digits pass, with a leading zero allowed. Nine digits, letters or null fail.
        assertTrue(Utils.isValidOrderNumber("0123456789"));
        assertFalse(Utils.isValidOrderNumber("123456789"));
        assertFalse(Utils.isValidOrderNumber("12345abcde"));
        assertFalse(Utils.isValidOrderNumber(null));
    }
}
