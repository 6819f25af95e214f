/*
 * Robolectric tests of the settings section: the password form, product sync, delete and reset,
 * the update link, and the connectivity receiver's daily sync. settings() logs in, opens section 3
 * and waits until the product count text is filled, which the later checks rely on. Two tests
 * restart the activity turned, to check that dialogs and actions land on the new instance.
 */
package com.renvaren.it.salesapp;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.utils.DateUtil;
import com.renvaren.it.salesapp.utils.ProductSyncBroadcast;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * Drawer index of the settings section.
     */
    private static final int SETTINGS = 3;
    /**
     * The count field shows 7 with no products stored and 0 once all are synced.
     */
    private static final int ALL_PRODUCTS = 7;

    private MainActivity settings() {
        MainActivity main = login();
        openSection(main, SETTINGS);
        waitFor("the product count", () -> !count(main).isEmpty());
        return main;
    }

    private static String count(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtProdCount)).getText().toString();
    }

    @Test
    public void changePasswordChecksTheFormAndStoresTheNewPassword() {
        MainActivity main = settings();
        // Each submit checks one thing in turn: old password, then new password, then the
        // confirmation match, each with its own dialog.
        click(main.findViewById(R.id.llPasswordChange));
        click(main.findViewById(R.id.btnSubmit));
        assertEquals(main.getString(R.string.old_password_validation_error), latestDialogMessage());
        type(main, R.id.edtOldPassword, "wrong");
        click(main.findViewById(R.id.btnSubmit));
        assertEquals(main.getString(R.string.password_validation_error), latestDialogMessage());
        type(main, R.id.edtNewPassword, "newpass");
        type(main, R.id.edtConfirmPassword, "other");
        click(main.findViewById(R.id.btnSubmit));
        assertEquals(main.getString(R.string.password_mismatch_error), latestDialogMessage());

        // With a wrong old password the change is refused and the stored password stays. With the
        // right one the new password is stored without its plain text, and the form closes.
        type(main, R.id.edtConfirmPassword, "newpass");
        click(main.findViewById(R.id.btnSubmit));
        waitFor("the refusal", () -> "Password  changing failed!".equals(latestToast()));
        assertTrue(SharedPreferencesHelper.isLastPassword(app, PASSWORD));

        type(main, R.id.edtOldPassword, PASSWORD);
        click(main.findViewById(R.id.btnSubmit));
        waitFor("the change", () -> "Password has been changed".equals(latestToast()));
        assertTrue(SharedPreferencesHelper.isLastPassword(app, "newpass"));
        assertFalse(SharedPreferencesHelper.getLastPassword(app).contains("newpass"));
        assertNull(main.findViewById(R.id.edtOldPassword));
    }

    @Test
    public void syncDeleteAndResetWorkOnTheStoredData() {
        MainActivity main = settings();
        assertEquals(String.valueOf(ALL_PRODUCTS), count(main));
        syncAll(main);

        // Deleting empties the products table, and the count goes back to seven.
        click(main.findViewById(R.id.btnProductDelete));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(DatabaseHelper.PRODUCTS));
        waitFor("the count of all products", () -> String.valueOf(ALL_PRODUCTS).equals(count(main)));

        // Update app opens the update link from resources with ACTION_VIEW.
        click(main.findViewById(R.id.btnUpdateApplication));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(main.getString(R.string.update_app_link), view.getDataString());

        syncAll(main);
        // A synced catalogue and a stored draft give reset something to clear.
        storeDraft("2026-12-15 09:00:00", "P001:3");
        // the phone is turned first: the settings screen keeps working on the new activity
        MainActivity turned = startTurned(MainActivity.class, new Intent(app, MainActivity.class).putExtra("FRAGMENT_INDEX", SETTINGS));
        // Reset clears the last user id and login flag, empties products and orders, and moves to
        // the login screen.
        click(turned.findViewById(R.id.btnResetLogin));
        assertSame(turned, latestDialogActivity());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", SharedPreferencesHelper.getLastUserId(app));
        assertEquals("0", SharedPreferencesHelper.getIsLogin(app));
        assertEquals(0, rows(DatabaseHelper.PRODUCTS) + rows(DatabaseHelper.ORDER_MASTER) + rows(DatabaseHelper.ORDER_DETAILS));
        next(turned, LoginActivity.class);
    }

    /**
     * Both the row count and the displayed count are awaited, as they change separately.
     */
    private void syncAll(MainActivity main) {
        click(main.findViewById(R.id.btnProductSync));
        waitFor("the synced products", () -> rows(DatabaseHelper.PRODUCTS) == ALL_PRODUCTS);
        waitFor("the lowered count", () -> "0".equals(count(main)));
    }

    @Test
    public void connectivityBroadcastSyncsOncePerDay() {
        MainActivity main = login();
        BroadcastReceiver receiver = null;
        // Keeps the last registered ProductSyncBroadcast that listens for connectivity changes.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ProductSyncBroadcast
                    && wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                receiver = wrapper.getBroadcastReceiver();
            }
        }
        // on a phone the receiver gets the activity that registered it
        receiver.onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first broadcast syncs all products and stores today as the last sync date.
        String today = DateUtil.getToday("dd/MM/yyyy");
        waitFor("the daily sync", () -> today.equals(SharedPreferencesHelper.getLastDate(app)));
        assertEquals(ALL_PRODUCTS, rows(DatabaseHelper.PRODUCTS));

        // With products deleted and the product version set to 999, a second broadcast the same
        // day leaves the table empty.
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        db.deleteAllProducts();
        db.close();
        SharedPreferencesHelper.setProdVersion(app, "999");
        receiver.onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A fixed one-second wait, as a sync that doesn't run leaves nothing to wait for.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
        assertEquals(0, rows(DatabaseHelper.PRODUCTS));
    }
}
