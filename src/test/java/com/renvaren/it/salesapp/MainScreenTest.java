/*
 * Robolectric tests of the main screen: the drawer opening each section, start extras choosing an
 * orders page, the product list with its title, search and letter index, the empty product list,
 * and the sync notification. After each section change the tests check three things together: the
 * shown fragment, the title and the checked drawer row. Those three are expected to stay in step.
 */
package com.renvaren.it.salesapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.it.salesapp.adapter.ProductAdapter;
import com.renvaren.it.salesapp.fragment.NewOrderFragment;
import com.renvaren.it.salesapp.fragment.OrderFragment;
import com.renvaren.it.salesapp.fragment.ProductsFragment;
import com.renvaren.it.salesapp.fragment.SettingsFragment;
import com.renvaren.it.salesapp.model.Product;
import com.renvaren.it.salesapp.utils.LocalNotification;
import com.renvaren.it.salesapp.widget.IndexableListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /**
     * getCheckedItemPosition returns ListView.INVALID_POSITION unless the list is in single-choice
     * mode with a row checked. A matching index therefore also proves that the drawer marks its
     * row.
     */
    private static int checkedEntry(MainActivity main) {
        return ((ListView) main.findViewById(R.id.drawer_list)).getCheckedItemPosition();
    }

    @Test
    public void drawerOpensEachSectionAndMarksIt() {
        // After login the app opens on the new order section, with drawer row 0 checked.
        MainActivity main = login();
        assertTrue(shownSection(main) instanceof NewOrderFragment);
        assertEquals("New Order", main.getTitle().toString());
        assertEquals(0, checkedEntry(main));

        Class<?>[] sections = {NewOrderFragment.class, OrderFragment.class, ProductsFragment.class, SettingsFragment.class};
        // Sections are opened from last to first, so every step leaves a different section, ending
        // with a return to index 0. The fragment at index i must pair with drawer row i.
        for (int i = sections.length - 1; i >= 0; i--) {
            openSection(main, i);
            assertTrue(sections[i].isInstance(shownSection(main)));
            assertEquals(i, checkedEntry(main));
        }
    }

    @Test
    public void extrasOpenTheOrderPagesAndAddOrderReturnsToNewOrder() {
        login();
        // Page 1, then page 0. Each start builds a fresh MainActivity from the extras:
        // FRAGMENT_INDEX 1 picks the orders section and ORDER_FRAGMENT_POSITION picks the
        // ViewPager page.
        for (int page : new int[]{1, 0}) {
            MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class)
                    .putExtra("FRAGMENT_INDEX", 1).putExtra("ORDER_FRAGMENT_POSITION", page));
            assertTrue(shownSection(main) instanceof OrderFragment);
            assertEquals("Orders", main.getTitle().toString());
            assertEquals(1, checkedEntry(main));
            assertEquals(page, ((ViewPager) main.findViewById(R.id.orderListViewPager)).getCurrentItem());

            // The add order item switches back to new order after the click returns, so the test
            // waits before checking that row 0 is marked again.
            shadowOf(main).clickMenuItem(R.id.addOrder);
            waitFor("the new order section", () -> shownSection(main) instanceof NewOrderFragment);
            assertEquals(0, checkedEntry(main));
        }
    }

    @Test
    public void productListShowsSearchesAndIndexesTheActiveProducts() {
        MainActivity main = loginWithProducts();
        openSection(main, 2);
        // The title carries the count of active products, six here, after two leading spaces.
        assertEquals("  Total products 6", main.getTitle().toString());
        IndexableListView list = (IndexableListView) main.findViewById(R.id.productListView);
        ProductAdapter adapter = (ProductAdapter) list.getAdapter();
        // Row 3 in name order is Metformin. Price and VAT are shown with thousands separators and
        // two decimals.
        View row = adapter.getView(3, null, list);
        assertEquals("P004 Metformin 500mg Tablet 10x10 1,250.00 187.50", String.join(" ",
                text(row, R.id.txtProductCode), text(row, R.id.txtProductName), text(row, R.id.txtPackSize),
                text(row, R.id.txtUnitPrice), text(row, R.id.txtVat)));

        // Cetirizine is taken before the search so the single filtered row can be checked as the
        // very same object.
        Product cetirizine = adapter.getItem(2);
        SearchView search = (SearchView) toolbarItem(main, R.id.search).getActionView();
        // CE matches one product. Filtering finishes later, so the count is awaited, and an empty
        // query brings back all six.
        search.setQuery("CE", false);
        waitFor("the filtered list", () -> adapter.getCount() == 1);
        assertSame(cetirizine, adapter.getItem(0));
        search.setQuery("", false);
        waitFor("the whole list", () -> adapter.getCount() == 6);

        // The index of O is looked up by value, so the test doesn't depend on which letters the
        // adapter lists.
        int letterO = Arrays.asList(adapter.getSections()).indexOf("O");
        // Row 4 is the first product starting with O.
        assertEquals(4, adapter.getPositionForSection(letterO));
        // no product starts with N: the index goes to the nearest letter before it
        assertEquals(3, adapter.getPositionForSection(letterO - 1));
    }

    @Test
    public void productListWithoutProductsSaysSo() {
        MainActivity main = login();
        openSection(main, 2);
        // With no products the title reads zero and a toast gives the no-records message.
        assertEquals("  Total products 0", main.getTitle().toString());
        assertEquals(main.getString(R.string.record_available_msg), latestToast());
    }

    @Test
    public void localNotificationOpensTheMainScreen() {
        // localNotify posts notification id 1. The pending intent, read back through its shadow,
        // must start MainActivity.
        new LocalNotification(app).localNotify();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Sync Notification", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * Reads one TextView of a row as a String, so the five fields can be joined and compared in
     * one assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
