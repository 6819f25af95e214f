/*
 * Plain tests of OrderMessage: building order texts from an order with two lines, and parsing
 * reply and status texts.
 */
package com.renvaren.it.salesapp;

import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.message.OrderMessage;
import com.renvaren.it.salesapp.order.model.Order;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OrderMessageTest extends AppTest {

    /**
     * Customer 1001, delivery time 1, delivery date 05/01/2027. The messages below carry only its
     * day, 5.
     */
    private static Order order() {
        Order order = new Order();
        order.setCustcode("1001");
        order.setDeliveryTime("1");
        order.setDeliveryDate("05/01/2027");
        return order;
    }

    private static ArrayList<ProductModel> lines() {
        ArrayList<ProductModel> lines = new ArrayList<>();
        for (String[] codeAndQty : new String[][]{{"P001", "2"}, {"P004", "10"}}) {
            ProductModel line = new ProductModel();
            line.setProductCode(codeAndQty[0]);
            line.setQty(codeAndQty[1]);
            lines.add(line);
        }
        return lines;
    }

    @Test
    public void orderMessagesCarryCustomerTimeDayAndLines() {
        // The order text is customer, time and day, a bar, then code,qty pairs each closed by a
        // semicolon; with no lines it ends at the bar. The SMS form adds ORD, the sender code, S
        // and the trailing number.
        assertEquals("1 1001,1,5|P001,2;P004,10;", OrderMessage.createOrderMsg(order(), lines()));
        assertEquals("1 1001,1,5|", OrderMessage.createOrderMsg(order(), new ArrayList<>()));
        assertEquals("ORD|SR7,1001,1,5,S,4321|P001,2;P004,10;", OrderMessage.createOrderSMS("SR7", order(), lines(), "4321"));
    }

    @Test
    public void repliesAreParsedOnlyWhenWellFormed() {
        // A reply parses only with a ten-digit order number and the closing semicolon. An
        // eleven-digit number, a missing semicolon or null each give null.
        assertArrayEquals(new String[]{"OLY", "1000000001", "4", "5"}, OrderMessage.parseOrderReplyMsg("OLY!1000000001!4!5;"));
        assertNull(OrderMessage.parseOrderReplyMsg("OLY!12345678901!4!5;"));
        assertNull(OrderMessage.parseOrderReplyMsg("OLY!1000000001!4!5"));
        assertNull(OrderMessage.parseOrderReplyMsg(null));
        assertArrayEquals(new String[]{"1000000001", "Received"}, OrderMessage.parseOrderStatusMsg("1000000001|Received;"));
        assertNull(OrderMessage.parseOrderStatusMsg(null));
    }
}
