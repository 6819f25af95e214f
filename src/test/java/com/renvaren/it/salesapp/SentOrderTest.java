/*
 * Robolectric tests of the sent orders page: listing, search, sort and delete, the status action,
 * and the details screen with its edit action. Most sent rows are made by storing a draft and
 * marking it sent with updateSmsOrderStatus. One test sends through OrderSender instead. Actions
 * on a selection run from the SentOrderFragment's action mode menu after a list row is checked.
 */
package com.renvaren.it.salesapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.fragment.OrderFragment;
import com.renvaren.it.salesapp.fragment.SentOrderFragment;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.order.activity.EditOrderSummaryActivity;
import com.renvaren.it.salesapp.order.activity.SentOrderListDetailsActivity;
import com.renvaren.it.salesapp.order.adapter.SentOrderAdapter;
import com.renvaren.it.salesapp.order.sender.OrderSender;
import com.renvaren.it.salesapp.utils.DateUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SentOrderTest extends AppTest {

    /**
     * A stored draft marked sent under the given order number, as OrderSender marks it.
     */
    private String storeSent(String orderDate, String orderNo, String... lines) {
        // storeDraft returns the new order id, which updateSmsOrderStatus needs with the order
        // number and CUSTOMER_ID to mark that order.
        String orderId = storeDraft(orderDate, lines);
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        db.updateSmsOrderStatus(null, orderNo, CUSTOMER_ID, orderId);
        db.close();
        return orderId;
    }

    /**
     * Opens MainActivity on the orders section at page 1, the sent orders.
     */
    private MainActivity sentPage() {
        return start(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("FRAGMENT_INDEX", 1).putExtra("ORDER_FRAGMENT_POSITION", 1));
    }

    /**
     * The sent fragment is looked up among the OrderFragment's child fragments. The action is run
     * from its action mode menu, and the assertion fails if no item handles it.
     */
    private static void selectAndChoose(MainActivity main, int position, int action) {
        ((ListView) main.findViewById(R.id.sentListView)).setItemChecked(position, true);
        for (Fragment page : ((OrderFragment) shownSection(main)).getChildFragmentManager().getFragments()) {
            if (page instanceof SentOrderFragment) {
                assertTrue(((SentOrderFragment) page).mActionMode.getMenu().performIdentifierAction(action, 0));
            }
        }
    }

    /**
     * Binds a fresh row view for the position and reads one TextView from it.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sentOrdersAreListedSearchedSortedAndDeleted() {
        loginWithProducts();
        // Orders dated the 5th and the 15th. The later one lists first, showing today's date with
        // (Morning).
        storeSent("2026-12-05 09:00:00", "1000000001", "P001:3");
        storeSent("2026-12-15 09:00:00", "1000000012", "P004:1");
        MainActivity main = sentPage();
        ListView list = (ListView) main.findViewById(R.id.sentListView);
        SentOrderAdapter adapter = (SentOrderAdapter) list.getAdapter();
        assertEquals("Order No:1000000012", rowText(list, 0, R.id.txtOrderNo));
        assertEquals(DateUtil.getToday("dd/MM/yyyy") + " (Morning)", rowText(list, 0, R.id.txtDeliveryDate));

        SearchView search = (SearchView) toolbarItem(main, R.id.search).getActionView();
        // a search ends the selection, which is kept by row position
        list.setItemChecked(0, true);
        // 10000000 matches both numbers, and the checked row is cleared as soon as the query
        // changes. Filtering finishes later, so each count is awaited.
        search.setQuery("10000000", false);
        assertEquals(0, adapter.getSelectedIds().size());
        waitFor("both orders", () -> adapter.getCount() == 2);
        search.setQuery("1000000001", false);
        waitFor("one order", () -> adapter.getCount() == 1);
        assertEquals("1000000001", adapter.getItem(0).getOrderNo());
        search.setQuery("", false);
        waitFor("all orders", () -> adapter.getCount() == 2);

        // The first sort by order date puts the earlier order first, and a second sort reverses
        // it.
        chooseMenu(main, R.id.action_sort_by_order_date);
        assertEquals("1000000001", adapter.getItem(0).getOrderNo());
        chooseMenu(main, R.id.action_sort_by_order_date);
        assertEquals("1000000012", adapter.getItem(0).getOrderNo());

        // Deleting the checked first row removes its master and detail rows, leaving one of each.
        selectAndChoose(main, 0, R.id.delete);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows(DatabaseHelper.ORDER_MASTER));
        assertEquals(1, rows(DatabaseHelper.ORDER_DETAILS));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void statusActionShowsTheServersStatus() {
        MainActivity main = loginWithProducts();
        String orderId = storeDraft("2026-12-15 09:00:00", "P004:1");
        // The text follows OrderMessage's form: customer, time 0, day 15, then P004 with quantity
        // 1. 1375.0 is that line's total.
        new OrderSender(main).sendOrder(orderId, "1 " + CUSTOMER_ID + ",0,15|P004,1;", 1375.0);
        // Waits for the activity started once the send completes.
        waitFor("the sent order", () -> shadowOf(main).peekNextStartedActivity() != null);
        storeSent("2026-12-05 09:00:00", "1999999999", "P001:3");

        // asked after the phone is turned: the status shows on the new activity
        MainActivity sent = startTurned(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("FRAGMENT_INDEX", 1).putExtra("ORDER_FRAGMENT_POSITION", 1));
        // Row 0 is the order sent through OrderSender, dated the 15th, and its status reads
        // Received.
        selectAndChoose(sent, 0, R.id.status);
        waitFor("the status", () -> latestDialog().findViewById(R.id.txtOrderStatus) != null);
        assertEquals("Received", dialogText(latestDialog(), R.id.txtOrderStatus));
        // The dialog belongs to the turned activity, not the one started before.
        assertSame(sent, latestDialogActivity());

        // Row 1 is the order stored with 1999999999, whose lookup shows the failure message
        // instead of a status.
        selectAndChoose(sent, 1, R.id.status);
        waitFor("the failure", () -> latestDialog().findViewById(R.id.txtOrderStatus) == null);
        assertEquals(" Order  Status Failed!", latestDialogMessage());

        // a refused request (HTTP 401) fails the same way
        latestDialog().dismiss();
        // After the stored token is replaced, the row 0 lookup ends in that same message.
        SharedPreferencesHelper.setToken(app, "expired");
        selectAndChoose(sent, 0, R.id.status);
        waitFor("the refusal", () -> " Order  Status Failed!".equals(latestDialogMessage()));
    }

    @Test
    public void sentOrderDetailsListLinesAndEditMakesANewDraft() {
        loginWithProducts();
        storeSent("2026-12-15 09:00:00", "1000000001", "P001:3", "P004:1");
        MainActivity main = sentPage();
        // Details list the lines with running numbers, quantity and amount before discount and
        // VAT: 3 x 25.00 = 75.00 for Acetaminophen and 1,250.00 for one Metformin.
        tapRow((ListView) main.findViewById(R.id.sentListView), 0);
        SentOrderListDetailsActivity details = next(main, SentOrderListDetailsActivity.class);
        ListView lines = (ListView) details.findViewById(R.id.orderListView);
        assertEquals("1 Acetaminophen 500mg Tablet 3 75.00", String.join(" ", rowText(lines, 0, R.id.txtSiNo),
                rowText(lines, 0, R.id.txtProductName), rowText(lines, 0, R.id.txtQty), rowText(lines, 0, R.id.txtAmount)));
        assertEquals("2 1,250.00", rowText(lines, 1, R.id.txtSiNo) + " " + rowText(lines, 1, R.id.txtAmount));

        // Confirming edit copies the sent order into a new draft with both lines, so the tables
        // then hold two orders and four lines.
        chooseMenu(details, R.id.menuSentOrderEdit);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        EditOrderSummaryActivity draft = next(details, EditOrderSummaryActivity.class);
        assertEquals(2, ((ListView) draft.findViewById(R.id.productListView)).getAdapter().getCount());
        assertEquals(2, rows(DatabaseHelper.ORDER_MASTER));
        assertEquals(4, rows(DatabaseHelper.ORDER_DETAILS));
    }
}
