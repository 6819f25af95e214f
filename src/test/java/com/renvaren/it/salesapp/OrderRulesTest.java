package com.renvaren.it.salesapp;

import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderRulesTest extends AppTest {

    @Test
    public void minimumOrderAmountCountsWholeTaka() {
        assertFalse(Utils.isMinOrderAmt(999.99));
        assertTrue(Utils.isMinOrderAmt(1000.0));
        // the discount is taken from TP only, VAT is added after it
        assertEquals("2170.90", Utils.getProductSubTotal("1,200.50", "5", "2", "10"));
    }

    @Test
    public void deliveryDateIsTodayOrLater() {
        assertTrue(Utils.validationDeliveryDate(NewOrderTest.day(0)));
        assertTrue(Utils.validationDeliveryDate(NewOrderTest.day(1)));
        assertFalse(Utils.validationDeliveryDate(NewOrderTest.day(-1)));
        assertFalse(Utils.validationDeliveryDate(null));
    }

    @Test
    public void orderIdsNeverComeBackAfterDeletion() {
        DatabaseHelper db = new DatabaseHelper(app);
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
    public void orderNumbersAreTenDigits() {
        assertTrue(Utils.isValidOrderNumber("0123456789"));
        assertFalse(Utils.isValidOrderNumber("123456789"));
        assertFalse(Utils.isValidOrderNumber("12345abcde"));
        assertFalse(Utils.isValidOrderNumber(null));
    }
}
