/*
 * Tests the draft list of the order section. Drafts are written straight to the database with
 * storeDraft, and MainActivity is then opened on the draft page. The tests drive search, sorting,
 * the action-mode delete and send, and editing through the summary and details screens, checking
 * the adapter, the screens and the database rows. Every test calls loginWithProducts first because
 * storeDraft looks up the synced products.
 */
package com.renvaren.it.salesapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.fragment.DraftOrderFragment;
import com.renvaren.it.salesapp.fragment.OrderFragment;
import com.renvaren.it.salesapp.order.activity.EditOrderDetailsActivity;
import com.renvaren.it.salesapp.order.activity.EditOrderSummaryActivity;
import com.renvaren.it.salesapp.order.adapter.DraftOrderAdapter;
import com.renvaren.it.salesapp.utils.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DraftOrderTest extends AppTest {
    /**
     * Order dates as storeDraft writes them. LATE is the later one, and "05" occurs in EARLY's
     * date but not in LATE's, which the search step depends on.
     */
    private static final String EARLY = "2026-12-05 09:00:00";
    private static final String LATE = "2026-12-15 09:00:00";

    /**
     * Opens MainActivity on the section and page that hold draftListView; startTurned uses the
     * same intent.
     */
    private Intent draftsIntent() {
        return new Intent(app, MainActivity.class).putExtra("FRAGMENT_INDEX", 1).putExtra("ORDER_FRAGMENT_POSITION", 0);
    }

    private MainActivity drafts() {
        return start(MainActivity.class, draftsIntent());
    }

    /**
     * Returns null when no DraftOrderFragment is attached to the shown OrderFragment; the cast
     * fails if another section is shown.
     */
    private static DraftOrderFragment draftPage(MainActivity main) {
        for (Fragment page : ((OrderFragment) shownSection(main)).getChildFragmentManager().getFragments()) {
            if (page instanceof DraftOrderFragment) {
                return (DraftOrderFragment) page;
            }
        }
        return null;
    }

    private static DraftOrderAdapter adapter(MainActivity main) {
        return (DraftOrderAdapter) ((ListView) main.findViewById(R.id.draftListView)).getAdapter();
    }

    private static void select(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.draftListView)).setItemChecked(position, true);
    }

    /**
     * Fails unless the item is in the draft page's action-mode menu and is handled; the tests rely
     * on select having started that action mode.
     */
    private static void action(MainActivity main, int id) {
        assertTrue(draftPage(main).mActionMode.getMenu().performIdentifierAction(id, 0));
    }

    /**
     * Returns "<order_status> <order_no>", or null if there is no row; an unsent draft with no
     * number gives "D null".
     */
    private String status(String orderId) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        try (Cursor c = db.getOrder(orderId)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("order_status")) + " " + c.getString(c.getColumnIndex("order_no")) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void draftsAreListedSearchedSortedAndDeleted() {
        // Products are synced first because storeDraft looks them up by code.
        loginWithProducts();
        String early = storeDraft(EARLY, "P001:3");
        String late = storeDraft(LATE, "P004:1", "P003:2");
        MainActivity main = drafts();
        DraftOrderAdapter adapter = adapter(main);
        // With no sort chosen, the latest order date is listed first.
        assertEquals(late, adapter.getItem(0).getOrderId());
        ListView list = (ListView) main.findViewById(R.id.draftListView);
        // The stored "2026-12-15 09:00:00" is shown day first with a 12-hour clock.
        assertEquals("15/12/2026 09:00 AM", ((TextView) adapter.getView(0, null, list).findViewById(R.id.txtOrderDate)).getText().toString());

        SearchView search = (SearchView) toolbarItem(main, R.id.search).getActionView();
        search.setQuery("05", false);
        // The filter may apply after setQuery returns, so the looper is idled until the count
        // changes.
        waitFor("the search", () -> adapter.getCount() == 1);
        assertEquals(early, adapter.getItem(0).getOrderId());
        search.setQuery("", false);
        waitFor("all drafts", () -> adapter.getCount() == 2);

        // The first choice lists the earliest first and retitles the item to offer descending; the
        // second puts LATE back on top.
        chooseMenu(main, R.id.action_sort_by_order_date);
        assertEquals(early, adapter.getItem(0).getOrderId());
        assertEquals("sort by order date desc", toolbarItem(main, R.id.action_sort_by_order_date).getTitle().toString());
        chooseMenu(main, R.id.action_sort_by_order_date);
        assertEquals(late, adapter.getItem(0).getOrderId());

        select(main, 0);
        action(main, R.id.delete);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting LATE removes its header and both of its lines, leaving EARLY's one header and
        // one line.
        assertEquals(1, rows(DatabaseHelper.ORDER_MASTER));
        assertEquals(1, rows(DatabaseHelper.ORDER_DETAILS));
        assertEquals(1, adapter.getCount());
        assertEquals(early, adapter.getItem(0).getOrderId());
    }

    @Test
    public void draftIsSentFromTheActionModeFromTheMinimumAmount() {
        loginWithProducts();
        String small = storeDraft(EARLY, "P001:3");
        String large = storeDraft(LATE, "P004:1");
        // sent after the phone is turned: the draft page works on the new activity
        MainActivity main = startTurned(MainActivity.class, draftsIntent());

        // Row 1 is the small EARLY draft. The test expects it to be below the minimum, so it is
        // refused with a toast and stays a draft.
        select(main, 1);
        action(main, R.id.send);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.min_order_amt_msg), latestToast());
        assertEquals("D null", status(small));

        select(main, 0);
        action(main, R.id.send);
        // The confirmation must appear on the recreated activity, not on the one destroyed by the
        // turn.
        assertSame(main, latestDialogActivity());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A sent order starts another MainActivity, so the queued intent marks that sending
        // finished.
        waitFor("the sent tab", () -> shadowOf(main).peekNextStartedActivity() != null);
        String[] sent = status(large).split(" ");
        assertEquals(Utils.SENT_ORDER_STATUS, sent[0]);
        assertTrue(Utils.isValidOrderNumber(sent[1]));

        MainActivity sentTab = start(MainActivity.class, shadowOf(main).getNextStartedActivity());
        ListView sentList = (ListView) sentTab.findViewById(R.id.sentListView);
        // The new number heads the sent list, prefixed with "Order No:".
        assertEquals("Order No:" + sent[1], ((TextView) sentList.getAdapter().getView(0, null, sentList)
                .findViewById(R.id.txtOrderNo)).getText().toString());
    }

    @Test
    public void editedDraftReachesTheDatabaseAndIsSent() {
        loginWithProducts();
        String orderId = storeDraft(LATE, "P001:3", "P003:2");
        MainActivity main = drafts();
        // Tapping a draft opens its summary screen.
        tapRow((ListView) main.findViewById(R.id.draftListView), 0);
        EditOrderSummaryActivity summary = next(main, EditOrderSummaryActivity.class);
        ListView lines = (ListView) summary.findViewById(R.id.productListView);
        assertEquals(2, lines.getAdapter().getCount());

        tapRow(lines, 0);
        enterQuantity("5");
        tapRow(lines, 1);
        // A quantity of 0 drops the line from the order, so one item remains and its detail row is
        // the only one left in the database.
        enterQuantity("0");
        assertEquals("1 Item", ((TextView) summary.findViewById(R.id.totalItem)).getText().toString());
        assertEquals("137.50 Tk", ((TextView) summary.findViewById(R.id.totalPrice)).getText().toString());
        assertEquals(1, rows(DatabaseHelper.ORDER_DETAILS));

        chooseMenu(summary, R.id.menuOrderDetails);
        Intent asked = shadowOf(summary).getNextStartedActivityForResult().intent;
        EditOrderDetailsActivity details = start(EditOrderDetailsActivity.class, asked);
        // Row 3 of the full product list is a product not yet in the order; going back returns the
        // result.
        tapRow((ListView) details.findViewById(R.id.productListView), 3);
        enterQuantity("1");
        details.onBackPressed();
        // The two activities were started separately, so the details result is handed to the
        // summary by hand.
        shadowOf(summary).receiveResult(asked, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("1512.50 Tk", ((TextView) summary.findViewById(R.id.totalPrice)).getText().toString());

        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        try (Cursor c = db.getOrder(orderId)) {
            c.moveToFirst();
            // The header is rewritten too, with two lines and the same total the summary shows.
            assertEquals(2, c.getInt(c.getColumnIndex("order_qty")));
            assertEquals(1512.5, c.getDouble(c.getColumnIndex("order_tp")), 0.001);
        } finally {
            db.close();
        }

        chooseMenu(summary, R.id.menuOrderSendNow);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // the summary's queue still holds the details screen it started, so wait for the order itself
        waitFor("the sent order", () -> status(orderId).startsWith(Utils.SENT_ORDER_STATUS + " "));
        assertTrue(Utils.isValidOrderNumber(status(orderId).split(" ")[1]));

        // an order whose header is gone still opens, with no discount
        EditOrderDetailsActivity gone = start(EditOrderDetailsActivity.class, new Intent(app, EditOrderDetailsActivity.class).putExtra("orderId", "99"));
        // No order "99" exists, so the screen opens empty.
        assertEquals("0 Item", ((TextView) gone.findViewById(R.id.totalItem)).getText().toString());
    }
}
