package com.renvaren.it.salesapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.telephony.SubscriptionManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.stub.SalesApiServer;
import com.renvaren.it.salesapp.utils.DateUtil;
import com.renvaren.it.salesapp.utils.SyncUtils;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.stub.SntpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone and the servers around the app: the stand-ins of stubs/server, one SIM in slot 1,
 * the phone permission granted, and helpers that use the screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String CUSTOMER_ID = "1001";
    protected static final String PASSWORD = "secret1";
    protected static final String MOBILE = "01711000001";
    protected static final SalesApiServer API;

    static {
        // Retrofit and OkHttp take their Android behaviour (callbacks on the main thread)
        System.setProperty("java.vm.name", "Dalvik");
        try {
            API = new SalesApiServer(Paths.get("stubs/server/seed.json"));
            System.setProperty("salesapp.api.url", API.start(0));
            new SntpServer().start();
            System.setProperty("salesapp.ntp.host", "127.0.0.1");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected Application app;

    @Before
    public void setUpPhone() throws IOException {
        API.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .setIccId("8988011234567890123F").setMcc("470").setMnc("01").buildSubscriptionInfo());
        // background tasks run as they are started, so each screen's work is done in order
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Idles the main looper until the condition holds (replies come from the stand-ins).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts the activity, then turns the phone: the activity is made again and the retained
     * fragments are attached to the new one.
     */
    protected static <T extends Activity> T startTurned(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts the activity that the given one started last, as the phone would.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The activity that the latest dialog is shown on.
     */
    protected static Context latestDialogActivity() {
        Context shownOn = latestDialog().getContext();
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        return shownOn;
    }

    protected static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String latestDialogMessage() {
        return dialogText(latestDialog(), android.R.id.message);
    }

    /**
     * Presses a button of the latest alert (DialogInterface.BUTTON_POSITIVE and the others).
     */
    protected static void pressDialogButton(int which) {
        Dialog dialog = latestDialog();
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        click(button);
    }

    protected static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens a drawer section of the main screen as a tap on its entry does.
     */
    protected static void openSection(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The number of rows of a table in the app's database.
     */
    protected int rows(String table) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        try (Cursor cursor = db.getSqliteIns().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    /**
     * A first login through LoginActivity with SIM 1; returns the MainActivity it opens.
     */
    protected MainActivity login() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(login.findViewById(R.id.sim1));
        type(login, R.id.edtCustomerId, CUSTOMER_ID);
        type(login, R.id.edtPassword, PASSWORD);
        type(login, R.id.edtMobileNo, MOBILE);
        click(login.findViewById(R.id.btnLogin));
        waitFor("the customer's name", () -> !SharedPreferencesHelper.getUserName(app).isEmpty());
        return next(login, MainActivity.class);
    }

    /**
     * Logged in, with the stand-in's products synced as the daily sync does it.
     */
    protected MainActivity loginWithProducts() {
        MainActivity main = login();
        new SyncUtils(main).syncProducts(true, DateUtil.getToday("dd/MM/yyyy"), null);
        waitFor("the synced products", () -> "prod".equals(SharedPreferencesHelper.getProd(app)));
        return main;
    }

    /**
     * A draft stored with the app's own DatabaseHelper, as the order screens store one: delivery
     * tomorrow morning, lines as "code:qty" of synced products, and the given order date.
     */
    protected String storeDraft(String orderDate, String... lines) {
        DatabaseHelper db = new DatabaseHelper(app);
        Order order = new Order();
        order.setCustcode(CUSTOMER_ID);
        order.setDeliveryDate(DateUtil.getToday("dd/MM/yyyy"));
        order.setDeliveryTime("0");
        order.setDisPercent("5");
        order.setOrderQty(String.valueOf(lines.length));
        ArrayList<ProductModel> items = new ArrayList<>();
        double total = 0;
        db.open();
        for (String line : lines) {
            String[] codeAndQty = line.split(":");
            try (Cursor c = db.getSqliteIns().rawQuery("SELECT product_name, pack_size, unit_tp, unit_vat FROM product WHERE product_code = ?", new String[]{codeAndQty[0]})) {
                assertTrue(c.moveToFirst());
                ProductModel item = new ProductModel();
                item.setProductCode(codeAndQty[0]);
                item.setProductName(c.getString(0));
                item.setPackSize(c.getString(1));
                item.setTp(c.getString(2));
                item.setUnitVat(c.getString(3));
                item.setQty(codeAndQty[1]);
                items.add(item);
                total += Double.parseDouble(Utils.getProductSubTotal(item.getTp(), item.getUnitVat(), item.getQty(), "5"));
            }
        }
        db.close();
        order.setOrderTp(Utils.round(total));
        String orderId = db.createNewOrder(order);
        db.insertOrderItems(items, orderId);
        ContentValues date = new ContentValues();
        date.put("order_date", orderDate);
        db.open();
        db.updateOrder(date, orderId);
        db.close();
        return orderId;
    }

    protected static Fragment shownSection(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Taps a row of a list, as a finger on the row does.
     */
    protected static void tapRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types a quantity into the open quantity dialog and presses its OK button.
     */
    protected static void enterQuantity(String qty) {
        ((EditText) latestDialog().findViewById(R.id.edtQty)).setText(qty);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Chooses an item of the screen's toolbar menu.
     */
    protected static void chooseMenu(Activity activity, int id) {
        toolbarItem(activity, id);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An item of the menu that the screen's toolbar shows.
     */
    protected static MenuItem toolbarItem(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }
}
