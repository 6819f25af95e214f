/*
 * Robolectric tests of taking a new order. They cover the delivery date stepper and picker, adding
 * lines and their totals on the details screen, changing delivery info through a result activity,
 * editing lines in the summary, and sending later or now. Each test logs in with products, opens
 * OrderDetailsActivity from the add product button, and reads the stored order back from
 * order_master with a raw query. Dates are built from today in dd/MM/yyyy, the text the date
 * fields hold, so the checks don't depend on the day they run.
 */
package com.renvaren.it.salesapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.order.activity.EditCustomerInfoActivity;
import com.renvaren.it.salesapp.order.activity.OrderDetailsActivity;
import com.renvaren.it.salesapp.order.activity.OrderSummeryActivity;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.DateUtil;
import com.renvaren.it.salesapp.utils.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewOrderTest extends AppTest {
    // positions in the product list (active products by name)
    private static final int ACETAMINOPHEN = 0;
    private static final int METFORMIN = 3;

    /**
     * Today moved by fromToday days, with negative values giving earlier days, formatted in an
     * English locale. It is package-private because OrderRulesTest reuses it.
     */
    static String day(int fromToday) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Utils.nextDate(new Date(), fromToday));
    }

    /**
     * Joins item count and total as the header shows them, e.g. "1 Item, 82.50 Tk".
     */
    private static String title(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.totalItem)).getText() + ", "
                + ((TextView) screen.findViewById(R.id.totalPrice)).getText();
    }

    /**
     * Presses add product on the new order screen and returns the OrderDetailsActivity this
     * starts.
     */
    private OrderDetailsActivity addProducts(MainActivity main) {
        click(main.findViewById(R.id.btnAddProduct));
        return next(main, OrderDetailsActivity.class);
    }

    /**
     * Taps a product row and enters the quantity in the dialog that opens. The totals in these
     * tests show that a quantity of 0 drops the line.
     */
    private static void order(OrderDetailsActivity details, int row, String qty) {
        tapRow((ListView) details.findViewById(R.id.productListView), row);
        enterQuantity(qty);
    }

    /**
     * Columns come back in query order: delivery date, delivery time, quantity, price, status,
     * customer. The cursor closes first, and db.close in finally still runs if moveToFirst fails.
     */
    private String[] savedOrder() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        try (Cursor c = db.getSqliteIns().rawQuery("SELECT delivery_date, delivery_time, order_qty, order_tp, order_status, cust_code FROM order_master", null)) {
            assertTrue(c.moveToFirst());
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)};
        } finally {
            db.close();
        }
    }

    @Test
    public void newOrderKeepsTheDeliveryDateFromToday() {
        MainActivity main = loginWithProducts();
        EditText date = (EditText) main.findViewById(R.id.edtDisparseDate);
        assertEquals(day(0), date.getText().toString());

        // Stepping back from today is refused with the delivery date alert and leaves the date as
        // it was. Two steps forward and one back then land on tomorrow.
        click(main.findViewById(R.id.imgPrevious));
        assertEquals(main.getString(R.string.delivery_date_alert), latestDialogMessage());
        assertEquals(day(0), date.getText().toString());
        click(main.findViewById(R.id.imgNext));
        click(main.findViewById(R.id.imgNext));
        assertEquals(day(2), date.getText().toString());
        click(main.findViewById(R.id.imgPrevious));
        assertEquals(day(1), date.getText().toString());

        // Picking yesterday in the date dialog is refused the same way, and the field stays on
        // today.
        click(date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ((DatePickerDialog) latestDialog()).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.delivery_date_alert), latestDialogMessage());
        assertEquals(day(0), date.getText().toString());

        // After the delivery time and product type controls are clicked, the Order passed to
        // OrderDetailsActivity holds customer 1001, its discount 5, today's date, and 1 for both
        // time and type.
        click(main.findViewById(R.id.sDeliveryTime));
        click(main.findViewById(R.id.ins_product));
        Order order = (Order) addProducts(main).getIntent().getSerializableExtra("order");
        assertEquals("1001 Rahman Pharmacy 5 " + day(0) + " 1 1", String.join(" ", order.getRetailerCode(),
                order.getCustName(), order.getDisPercent(), order.getDeliveryDate(), order.getDeliveryTime(),
                String.valueOf(order.getProductType())));
    }

    @Test
    public void addProductsSetsLinesAndSavesTheDraft() {
        MainActivity main = loginWithProducts();
        OrderDetailsActivity details = addProducts(main);
        ListView list = (ListView) details.findViewById(R.id.productListView);
        // All six active products are listed, and the quantity dialog opens at 0.
        assertEquals(6, list.getAdapter().getCount());

        tapRow(list, ACETAMINOPHEN);
        EditText qty = (EditText) latestDialog().findViewById(R.id.edtQty);
        assertEquals("0", qty.getText().toString());
        qty.setText("3");
        // 3 x 25.00 less the customer's 5 % on TP, plus 3 x 3.75 VAT
        assertEquals("Sub Total: 82.50Tk", dialogText(latestDialog(), R.id.txtSubTotal));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1 Item, 82.50 Tk", title(details));
        // One Metformin: 1250.00 less 5 % is 1187.50, and 187.50 VAT makes 1375.00, so with the
        // 82.50 line the total is 1457.50. Setting Acetaminophen to 0 then leaves only 1375.00.
        order(details, METFORMIN, "1");
        assertEquals("2 Item, 1457.50 Tk", title(details));
        order(details, ACETAMINOPHEN, "0");
        assertEquals("1 Item, 1375.00 Tk", title(details));

        SearchView search = (SearchView) toolbarItem(details, R.id.search).getActionView();
        // The search moves the list selection, here to row 4.
        search.setQuery("ome", false);
        assertEquals(4, list.getSelectedItemPosition());

        // Back asks whether to save. Neutral keeps the screen open. Positive stores the draft and
        // opens the orders section on page 0.
        details.onBackPressed();
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(details.isFinishing());
        details.onBackPressed();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows(DatabaseHelper.ORDER_MASTER));
        assertEquals(1, rows(DatabaseHelper.ORDER_DETAILS));
        // The draft holds today, delivery time 0 since none was chosen, one unit, 1375.00, status
        // D and customer 1001.
        assertEquals(day(0) + " 0 1 1375.00 D 1001", String.join(" ", savedOrder()));
        Intent drafts = shadowOf(details).getNextStartedActivity();
        assertEquals(1, drafts.getIntExtra("FRAGMENT_INDEX", -1));
        assertEquals(0, drafts.getIntExtra("ORDER_FRAGMENT_POSITION", -1));
    }

    @Test
    public void deliveryInfoComesBackToTheOrder() {
        OrderDetailsActivity details = addProducts(loginWithProducts());
        order(details, METFORMIN, "1");
        chooseMenu(details, R.id.menuOrderMaster);
        // The order master menu starts EditCustomerInfoActivity for a result. The test starts it
        // from that intent and hands its result back through receiveResult.
        Intent asked = shadowOf(details).getNextStartedActivityForResult().intent;
        EditCustomerInfoActivity info = start(EditCustomerInfoActivity.class, asked);
        // A past date is refused with the alert, and the screen stays open.
        type(info, R.id.edtDeliveryDate, day(-1));
        click(info.findViewById(R.id.btnSubmit));
        assertEquals(info.getString(R.string.delivery_date_alert), latestDialogMessage());
        assertFalse(info.isFinishing());

        // A date three days ahead and the clicked delivery time come back to the order and are
        // saved with it.
        type(info, R.id.edtDeliveryDate, day(3));
        click(info.findViewById(R.id.sDeliveryTime));
        click(info.findViewById(R.id.btnSubmit));
        shadowOf(details).receiveResult(asked, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

        details.onBackPressed();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        String[] saved = savedOrder();
        assertEquals(day(3) + " 1", saved[0] + " " + saved[1]);
    }

    /**
     * Starts OrderSummeryActivity from the intent that the summary menu asked to start for a
     * result.
     */
    private OrderSummeryActivity summary(OrderDetailsActivity details) {
        chooseMenu(details, R.id.menuOrderSummary);
        return start(OrderSummeryActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
    }

    @Test
    public void summaryEditsLinesAndSendsLater() {
        OrderDetailsActivity details = addProducts(loginWithProducts());
        order(details, METFORMIN, "1");
        order(details, ACETAMINOPHEN, "3");
        OrderSummeryActivity summary = summary(details);
        ListView lines = (ListView) summary.findViewById(R.id.productListView);
        assertEquals("2 Item, 1457.50 Tk", title(summary));

        // Row 0 is Acetaminophen: 5 units give 125.00 less 5 %, 118.75, plus 18.75 VAT, 137.50,
        // raising the total to 1512.50. Setting row 1, Metformin, to 0 leaves 137.50.
        tapRow(lines, 0);
        enterQuantity("5");
        assertEquals("2 Item, 1512.50 Tk", title(summary));
        tapRow(lines, 1);
        enterQuantity("0");
        assertEquals("1 Item, 137.50 Tk", title(summary));

        // Send later stores the one remaining line as a draft with status D and opens the drafts
        // page, position 0.
        chooseMenu(summary, R.id.menuOrderSendLater);
        assertEquals(1, rows(DatabaseHelper.ORDER_DETAILS));
        assertEquals("1 137.50 D", String.join(" ", savedOrder()[2], savedOrder()[3], savedOrder()[4]));
        assertEquals(0, shadowOf(summary).getNextStartedActivity().getIntExtra("ORDER_FRAGMENT_POSITION", -1));
    }

    @Test
    public void summarySendsNowFromTheMinimumAmount() {
        OrderDetailsActivity details = addProducts(loginWithProducts());
        // Three Acetaminophen come to 82.50, under the 1000 minimum. Sending now is refused with a
        // toast, and the order stays a draft.
        order(details, ACETAMINOPHEN, "3");
        OrderSummeryActivity small = summary(details);
        chooseMenu(small, R.id.menuOrderSendNow);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(small.getString(R.string.min_order_amt_msg), latestToast());
        assertEquals("D", savedOrder()[4]);

        // With Metformin added the order reaches 1457.50, so the send goes through and opens the
        // sent page, position 1.
        order(details, METFORMIN, "1");
        OrderSummeryActivity summary = summary(details);
        chooseMenu(summary, R.id.menuOrderSendNow);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the sent tab", () -> shadowOf(summary).peekNextStartedActivity() != null);
        assertEquals(1, shadowOf(summary).getNextStartedActivity().getIntExtra("ORDER_FRAGMENT_POSITION", -1));
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // The sent order gets a ten-digit number. API.orderString for it must give customer 1001,
        // time 0, today's day of the month without a leading zero (e.g. 05 becomes 5), then each
        // code with its quantity.
        try (Cursor sent = db.getOrdersByStatus(Utils.SENT_ORDER_STATUS)) {
            assertTrue(sent.moveToFirst());
            String orderNo = sent.getString(sent.getColumnIndex("order_no"));
            assertTrue(Utils.isValidOrderNumber(orderNo));
            assertEquals("1 1001,0," + Integer.parseInt(day(0).substring(0, 2)) + "|P001,3;P004,1;", API.orderString(orderNo));
        } finally {
            db.close();
        }
    }
}
