/*
 * Lists the orders stored with status "D" and lets the user open one for editing, delete a
 * selection of them along with their product lines, or send exactly one. loadDraftOrders runs on
 * every resume, reads the order rows through DatabaseHelper into draftOrders and binds them to a
 * DraftOrderAdapter; search filtering and order-date sorting both work on that list and adapter. A
 * long-press selection starts a contextual action mode whose handlers read the adapter's selected
 * positions, and mActionMode keeps that mode so that pause, destroy, search and visibility changes
 * can end it. Each database access calls open() inside a try and close() in its finally block.
 * Sending builds a header Order plus ProductModel lines from the order's summary rows and passes
 * the text from OrderMessage to OrderSender.
 */
package com.renvaren.it.salesapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.impl.OnMenuSelectedListener;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.activity.EditOrderSummaryActivity;
import com.renvaren.it.salesapp.order.adapter.DraftOrderAdapter;
import com.renvaren.it.salesapp.order.message.OrderMessage;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.order.sender.OrderSender;
import com.renvaren.it.salesapp.utils.AlertMessage;
import com.renvaren.it.salesapp.utils.DateUtil;
import com.renvaren.it.salesapp.utils.ErrorMessage;
import com.renvaren.it.salesapp.utils.OrderSort;
import com.renvaren.it.salesapp.utils.Utils;

import java.util.ArrayList;

/**
 * A retained fragment that must be nested inside a parent fragment and attached to an activity
 * implementing OnMenuSelectedListener. Selection state lives in both the ListView's checked items
 * and the adapter's own selected ids.
 */
public class DraftOrderFragment extends Fragment {

    /**
     * Log tag, taken from the simple class name.
     */
    private static String TAG = DraftOrderFragment.class.getSimpleName();

    private Context context;
    private ListView draftListView;
    private TextView txtMsg;

    /**
     * Created once in onCreate and opened and closed around each query. It is never held open
     * between calls.
     */
    private DatabaseHelper dbHelper;
    /**
     * Only created when loadDraftOrders finds at least one draft row, so it stays null for an
     * empty first load. Every use of it here sits behind a non-empty draftOrders check or inside
     * the action mode, which needs rows to exist.
     */
    public DraftOrderAdapter draftOrderAdapter;
    /**
     * Backing list handed to the adapter, which means sorting it changes the displayed order. It
     * is null until the first load returns rows.
     */
    ArrayList<Order> draftOrders;
    /**
     * Product lines of the order most recently tapped. getOrderList overwrites it as a side
     * effect.
     */
    ArrayList<ProductModel> orderList;

    /**
     * Set when the contextual bar opens and cleared when it closes. A non-null value means a
     * selection is active and needs finishing before the rows or the screen change.
     */
    public ActionMode mActionMode = null;


    /**
     * Host activity callback set in onAttach and cleared in onDestroy. newOrderFragment uses it to
     * move the drawer highlight.
     */
    OnMenuSelectedListener mOnMenuSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu would never run, and the search, sort and add
        // items would not appear.
        setHasOptionsMenu(true);
        context = getActivity();
        // Retention keeps the fields, including draftOrders and dbHelper, across configuration
        // changes. onAttach then swaps in the new activity as the context.
        setRetainInstance(true);
        // Built from the activity that first created the fragment, because context was assigned
        // just above.
        dbHelper = new DatabaseHelper(context);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.draft_order_list, container, false);
        draftListView = view.findViewById(R.id.draftListView);
        txtMsg = view.findViewById(R.id.txtMsg);
        // The font file is read from assets each time the view is created. The empty-list message
        // is the only view styled with it.
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), Utils.boldFont);
        txtMsg.setTypeface(boldFont);
        Log.d(TAG, " is called...");

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The listener only takes effect once loadDraftOrders sets CHOICE_MODE_MULTIPLE_MODAL.
        // Long-pressing a row then opens the contextual bar that these callbacks drive.
        draftListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.delete:
                        // Keys are adapter positions and values are whether each position is
                        // selected.
                        final SparseBooleanArray selected = draftOrderAdapter
                                .getSelectedIds();

                        // An empty selection skips the dialog, but the mode is still finished
                        // below.
                        if (selected != null && selected.size() > 0) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setTitle("Delete Order?");
                            builder.setMessage("Are you sure, you want to delete order?");
                            // Each selected order is removed with all of its summary lines first
                            // and then its order row, so no product lines are left pointing at a
                            // deleted order.
                            builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("/------DELETE-------", "dialog found--------.");
                                            // Walking from the highest key down lets
                                            // adapter.remove drop later rows first. That way the
                                            // lower positions still to be read keep pointing at
                                            // the same orders. For example, with 1 and 3 selected,
                                            // row 3 goes first and row 1 is still row 1.
                                            for (int i = (selected.size() - 1); i >= 0; i--) {
                                                if (selected.valueAt(i)) {

                                                    // The selection is captured when the menu item is
                                                    // tapped. mode.finish runs before the user answers
                                                    // the dialog, so this loop works from that captured
                                                    // array.
                                                    Order selectedOrder = draftOrderAdapter.
                                                            getItem(selected.keyAt(i));

                                                    Log.d(TAG, "" + selectedOrder.getOrderId());
                                                    String orderId = selectedOrder.getOrderId();
                                                    // An order without an id is skipped entirely and
                                                    // stays in the list.
                                                    if (orderId != null) {
                                                        try {
                                                            dbHelper.open();
                                                            // Summary rows are read one by one, and each one is
                                                            // deleted by its own product code and order id.
                                                            Cursor cursorSummary = dbHelper.getOrderSummary(orderId);

                                                            if (cursorSummary != null && cursorSummary.getCount() > 0) {
                                                                cursorSummary.moveToFirst();
                                                                for (int j = 0; j < cursorSummary.getCount(); j++) {

                                                                    String productCode = cursorSummary.getString(cursorSummary.
                                                                            getColumnIndex("product_code"));
                                                                    String orderIdForSummary = cursorSummary.getString(cursorSummary.
                                                                            getColumnIndex("order_id"));

                                                                    // The order id is taken from the summary row itself
                                                                    // rather than the outer orderId. The query was made
                                                                    // for that same id, so both values should match.
                                                                    dbHelper.deleteSummaryItem(productCode, orderIdForSummary);

                                                                    cursorSummary.moveToNext();
                                                                }
                                                            }

                                                            // The cursor is closed before deleteOrder so it is
                                                            // not left open across the next write.
                                                            if (cursorSummary != null)
                                                                cursorSummary.close();

                                                            // The order row is deleted even when it had no
                                                            // summary lines.
                                                            dbHelper.deleteOrder(orderId);

                                                            // The row disappears from the list only after both
                                                            // deletes succeed. If either throws, the catch logs
                                                            // the error and the order stays visible.
                                                            draftOrderAdapter.remove(selectedOrder);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "" + e.getMessage());
                                                        } finally {
                                                            dbHelper.close();
                                                        }


                                                    }


                                                }
                                            }
                                        }
                                    });


                            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()

                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("/------cancel-------", "dialog found--------.");
                                        }
                                    }

                            );


                            builder.show();
                        }


                        // The action mode ends as soon as the dialog is shown, without waiting for
                        // the user's choice.
                        mode.finish();

                        return true;

                    case R.id.send:


                        // Send is hidden whenever more than one row is checked, so when this runs
                        // there is a single selection and keyAt(0) is that row.
                        SparseBooleanArray selectedToSend = draftOrderAdapter.getSelectedIds();

                        // order and orderId are final locals. The SEND callback therefore still
                        // has them after mode.finish below clears the selection.
                        final Order order = draftOrderAdapter.getItem(selectedToSend.keyAt(0));

                        final String orderId = order.getOrderId();
                        // The quantity is parsed as an int. Values such as "12" pass the check
                        // below, and "0" shows the quantity message.
                        int order_qty = Integer.parseInt(order.getOrderQty());

                        // Both a null id and an empty id stop the send with a message.
                        if (orderId == null || orderId.equals("")) {
                            AlertMessage.showMessage(context, "Order Sending", " Order  ID  is  not  valid");
                        } else {


                            // Only a positive quantity gets as far as the connectivity and
                            // delivery-date checks.
                            if (order_qty > 0) {

                                // When offline, the error is only shown and execution continues,
                                // so the confirm dialog still appears.
                                if (!Utils.isConnected(getActivity())) {
                                    ErrorMessage.showErrorMessage(getString(R.string.internet_connection_error_msg), context);
                                }


                                // A delivery date that fails validation shows an alert instead of
                                // the send dialog. loadDraftOrders already replaces an invalid
                                // stored date with today's date when it builds the Order.
                                if (Utils.validationDeliveryDate(order.getDeliveryDate())) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.setTitle(getString(R.string.send_order));
                                    builder.setMessage(getString(R.string.send_order_alert));

                                    builder.setPositiveButton("SEND", new DialogInterface.OnClickListener()

                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Connectivity is checked again at the moment SEND
                                                    // is pressed, because it can change while the dialog
                                                    // is open. The earlier check only shows a message and does
                                                    // not stop the flow.
                                                    if (Utils.isConnected(getActivity())) {

                                                        if (orderId != null) {

                                                            // A new Order carries only the header fields the
                                                            // message needs. The retailer code becomes the
                                                            // customer code.
                                                            Order orderSender = new Order();
                                                            orderSender.setCustcode(order.getRetailerCode());
                                                            orderSender.setOrderId(order.getOrderId());
                                                            orderSender.setOrderDate(order.getOrderDate());
                                                            orderSender.setDeliveryDate(order.getDeliveryDate());
                                                            orderSender.setDeliveryTime(order.getDeliveryTime());


                                                            try {

                                                                dbHelper.open();
                                                                // Product lines are re-read from the database when
                                                                // SEND is pressed, so they reflect the latest saved
                                                                // summary.
                                                                Cursor cursor = dbHelper.getOrderSummary(orderId);

                                                                if (cursor != null && cursor.getCount() > 0) {
                                                                    Log.d("list size:: ", cursor.getCount() + "");

                                                                    ArrayList<ProductModel> list = new ArrayList<>();
                                                                    cursor.moveToFirst();

                                                                    // Each summary row becomes one ProductModel with
                                                                    // code, name, pack size, unit TP, unit VAT and
                                                                    // quantity, all kept as strings.
                                                                    for (int j = 0; j < cursor.getCount(); j++) {

                                                                        String productCode = cursor.getString(cursor.
                                                                                getColumnIndex("product_code"));

                                                                        String productName = cursor.getString(cursor.
                                                                                getColumnIndex("product_name"));

                                                                        String packSize = cursor.getString(cursor.
                                                                                getColumnIndex("pack_size"));

                                                                        String unitTp = cursor.getString(cursor.
                                                                                getColumnIndex("unit_tp"));

                                                                        String unitVat = cursor.getString(cursor.
                                                                                getColumnIndex("unit_vat"));

                                                                        String qty = cursor.
                                                                                getString(cursor.getColumnIndex("order_qty"));

                                                                        ProductModel de = new ProductModel();
                                                                        de.setProductCode(productCode);
                                                                        de.setProductName(productName);
                                                                        de.setPackSize(packSize);
                                                                        de.setTp(unitTp);
                                                                        de.setUnitVat(unitVat);
                                                                        de.setQty(qty);

                                                                        list.add(de);
                                                                        cursor.moveToNext();

                                                                    }

                                                                    // An order with no summary rows never reaches here
                                                                    // because of the count check above, so nothing is
                                                                    // sent and no message is shown.
                                                                    if (list.size() > 0) {

                                                                        // at most 250 products per order message
                                                                        if (list.size() <= Utils.MAX_PRODUCT_ORDER_COUNT) {

                                                                            // The message text is built from the header and the
                                                                            // product lines. A null or empty result is silently
                                                                            // not sent.
                                                                            String msg = OrderMessage.createOrderMsg(orderSender, list);
                                                                            Log.d(TAG, "MSG-----::" + msg);
                                                                            if (msg != null && !msg.equals("")) {
                                                                                OrderSender send = new OrderSender(context);
                                                                                double value = 0.0;
                                                                                // A missing order TP counts as "0", giving a value
                                                                                // of 0.0. A TP of "1520.50" gives 1520.5.
                                                                                String orderTp = order.getOrderTp() != null ? order.getOrderTp() : "0";
                                                                                value = Double.parseDouble(orderTp);
                                                                                send.sendOrder(orderId, msg, value);
                                                                            }
                                                                        } else {
                                                                            // Too many lines only shows a toast. No partial
                                                                            // message is sent.
                                                                            Utils.toast(context, getString(R.string.max_product_adding_msg));
                                                                        }
                                                                    }
                                                                }

                                                                if (cursor != null)
                                                                    cursor.close();

                                                            } catch (Exception e) {

                                                                e.printStackTrace();
                                                            } finally {
                                                                dbHelper.close();
                                                            }
                                                        }
                                                    } else {
                                                        ErrorMessage.showErrorMessage(getString(R.string.internet_connection_error_msg), context);
                                                    }

                                                }
                                            }

                                    );
                                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("/------cancel-------", "dialog found--------.");
                                        }
                                    });


                                    builder.show();


                                } else
                                    AlertMessage.showMessage(context, "Delivery Date", getString(R.string.delivery_date_alert));


                            } else
                                AlertMessage.showMessage(context, "Order Sending",
                                        " Order  Quantity is 0 or Amount is less than 1000");

                        }
                        // Every path through the send case ends the mode here, including the
                        // validation alerts.
                        mode.finish();
                        return true;
                }
                // Unknown items are reported as unhandled.
                return false;
            }

            @Override
            public boolean onCreateActionMode(
                    ActionMode actionMode, Menu menu) {

                Log.d(TAG, "CALLED>>>");
                MenuInflater inflater = actionMode.getMenuInflater();
                inflater.inflate(R.menu.order_action_mode_menu, menu);
                // The mode is stored so code outside these callbacks can end it.
                mActionMode = actionMode;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's own selection set so it matches the ListView after the bar
                // closes.
                draftOrderAdapter.removeSelection();

                mActionMode = null;
                Log.e(TAG, "ggggggggggggg");
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


                // Send handles only one order, so it is hidden when two or more rows are checked.
                // Both branches return true because the menu was changed.
                if (draftListView.getCheckedItemCount() > 1) {
                    menu.findItem(R.id.send).setVisible(false);
                    return true;
                } else {
                    menu.findItem(R.id.send).setVisible(true);
                    return true;

                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                // Here you can do something when items are
                // selected/de-selected,
                // such as update the title in the CAB

                mode.setTitle(draftListView.getCheckedItemCount() + " Selected");
                // The adapter keeps its own selection, separate from the ListView checked state,
                // and the delete and send handlers read from it.
                draftOrderAdapter.toggleSelection(position);

                // Makes onPrepareActionMode run again so send visibility follows the count.
                // Checking a second row hides send, and unchecking it shows send again.
                mode.invalidate();
            }
        });


    }


    /**
     * Rebuilds draftOrders and the adapter from the database. It shows the empty message when
     * there are no rows, and it sets the row click listener on every call.
     */
    private void loadDraftOrders() {
        Cursor cursor = null;
        String deliveryDate = "";
        String orderDate = "";

        try {
            dbHelper.open();
            // "D" selects the orders held in the draft state.
            cursor = dbHelper.getOrdersByStatus("D");


            if (cursor != null && cursor.getCount() > 0) {

                // A new list is created only when rows exist. With no rows, draftOrders keeps
                // whatever it held before.
                draftOrders = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {

                    String custCode = cursor.getString(cursor.
                            getColumnIndex("cust_code"));
                    String custName = cursor.getString(cursor.
                            getColumnIndex("cust_name"));

                    deliveryDate = cursor.getString(cursor.
                            getColumnIndex("delivery_date"));

                    String deliveryTime = cursor.getString(cursor.
                            getColumnIndex("delivery_time"));

                    String orderNo = cursor.getString(cursor.
                            getColumnIndex("order_no"));

                    String orderId = cursor.
                            getString(cursor.getColumnIndex("order_id"));


                    orderDate = cursor.
                            getString(cursor.getColumnIndex("order_date"));
                    String orderQty = cursor.getString(cursor.
                            getColumnIndex("order_qty"));

                    String orderTp = cursor.getString(cursor.
                            getColumnIndex("order_tp"));


                    Order order = new Order();

                    order.setOrderId(orderId);
                    // A delivery date that fails validation is replaced by today's date formatted
                    // dd/MM/yyyy. The replacement lives only in the in-memory Order and is not
                    // written back to the database.
                    if (Utils.validationDeliveryDate(deliveryDate))
                        order.setDeliveryDate(deliveryDate);
                    else {
                        String todayDate = DateUtil.getToday("dd/MM/yyyy");
                        order.setDeliveryDate(todayDate);
                    }
                    order.setCustcode(custCode);
                    order.setDeliveryTime(deliveryTime);
                    order.setOrderDate(orderDate);
                    order.setOrderQty(orderQty);
                    order.setOrderTp(orderTp);


                    draftOrders.add(order);

                    cursor.moveToNext();
                }
            }

            if (cursor != null)
                cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }


        // An adapter is built only for a non-empty list, which is why the search and sort code
        // check draftOrders before touching draftOrderAdapter.
        if (draftOrders != null && draftOrders.size() > 0) {

            Log.d(TAG, "draft order list size: " + draftOrders.size());

            draftOrderAdapter = new DraftOrderAdapter(getActivity(), R.layout.draft_order_list_row, draftOrders);
            // Multiple modal choice is what lets a long-press start the action mode.
            draftListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

            draftListView.setAdapter(draftOrderAdapter);

            draftOrderAdapter.notifyDataSetChanged();


        } else {
            txtMsg.setVisibility(View.VISIBLE);
        }


        // A tap opens the order for editing only when it has at least one product line. Otherwise
        // an alert says nothing was ordered.
        draftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {


                Order order = (Order) parent.getItemAtPosition(position);

                // The item comes from the AdapterView, so it matches what the possibly filtered
                // adapter shows at that position.
                if (order != null && order.getOrderId() != null) {
                    // getOrderList returns null when there are no lines or on an error, and both
                    // cases lead to the alert.
                    orderList = getOrderList(order.getOrderId());

                    if (orderList != null && orderList.size() > 0) {

                        goToOrderSummery(order.getOrderId(), orderList);
                    } else {
                        AlertMessage.showMessage(context, "Edit Draft Order", "No product is ordered.");
                    }

                }
            }
        });


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Log.d(TAG, "AAAA..........");
        menuInflater.inflate(R.menu.order_menu, menu);

        // The search item's action view is a support SearchView, and typing in it filters the
        // adapter.
        final MenuItem item = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) item.getActionView();

        searchView.setQueryHint("search order date...");
        // Losing focus collapses the search field back to its icon.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchView.setIconified(true);

                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView's default handling.
                // Filtering already happens as text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The filter runs only when an adapter exists, meaning draft rows were loaded.
                if (draftOrders != null && draftOrders.size() > 0) {
                    // The selection is kept by row position, so it ends before the rows change.
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    // Filtering is asynchronous on the adapter's Filter and leaves draftOrders
                    // untouched.
                    draftOrderAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, menuInflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "called..........");

        switch (item.getItemId()) {
            // Sorts draftOrders using the menu item and its current title, then redraws the list
            // from the reordered backing list.
            case R.id.action_sort_by_order_date:

                if (draftOrders != null && draftOrders.size() > 0) {
                    String sortTitle = item.getTitle().toString();
                    OrderSort.sortByOrderDate(item, sortTitle, draftOrders);
                    draftOrderAdapter.notifyDataSetChanged();
                }

                break;

            // Opens the new-order screen in place of the current one.
            case R.id.addOrder:
                newOrderFragment();
                return true;

            default:
                // Other items go to the default handling, whose result is returned directly
                // instead of the true below.
                return super.onOptionsItemSelected(item);
        }

        // The sort branch falls through here and reports the item as handled.
        return true;
    }


    /**
     * Reads an order's product lines into ProductModels. It returns null when there are none or
     * when any exception occurs, and otherwise returns the list, which is also stored in
     * orderList.
     */
    ArrayList<ProductModel> getOrderList(String orderId) {
        // The field is replaced before the query, so a later null return still leaves this new
        // empty list in orderList.
        orderList = new ArrayList<>();
        try {
            dbHelper.open();
            Cursor cursor = dbHelper.getOrderSummary(orderId);


            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                for (int j = 0; j < cursor.getCount(); j++) {

                    String productCode = cursor.getString(cursor.
                            getColumnIndex("product_code"));

                    String productName = cursor.getString(cursor.
                            getColumnIndex("product_name"));

                    String packSize = cursor.getString(cursor.
                            getColumnIndex("pack_size"));

                    String unitTp = cursor.getString(cursor.
                            getColumnIndex("unit_tp"));

                    String unitVat = cursor.getString(cursor.
                            getColumnIndex("unit_vat"));

                    String qty = cursor.
                            getString(cursor.getColumnIndex("order_qty"));

                    ProductModel model = new ProductModel();
                    model.setProductCode(productCode);
                    model.setProductName(productName);
                    model.setPackSize(packSize);
                    model.setTp(unitTp);
                    model.setUnitVat(unitVat);
                    model.setQty(qty);

                    orderList.add(model);
                    cursor.moveToNext();
                }
            } else {
                // This return skips the close below, so the cursor is closed here; the finally
                // block still closes the database helper.
                if (cursor != null)
                    cursor.close();
                return null;
            }

            if (cursor != null)
                cursor.close();

        } catch (Exception e) {
            // Any failure returns null and the caller treats it as an empty order. The finally
            // block still closes the helper.
            return null;
        } finally {
            dbHelper.close();
        }

        return orderList;
    }


    /**
     * Opens the edit screen with the order id and its product list as extras.
     */
    private void goToOrderSummery(String orderId, ArrayList<ProductModel> orderList) {
        Intent intent = new Intent(context, EditOrderSummaryActivity.class);
        // CLEAR_TOP reuses an existing edit activity in the task and closes anything above it,
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("orderId", orderId);
        // The list is passed through the Serializable overload of putExtra.
        intent.putExtra("orderList", orderList);
        startActivity(intent);
    }

    /**
     * Reloads from the database on every resume so the list matches any change made to orders
     * while the fragment was paused.
     */
    @Override
    public void onResume() {
        if (draftOrders != null && draftOrders.size() > 0) {
            draftOrders.clear();
            loadDraftOrders();
        }
        loadDraftOrders();
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        // Runs on first attach and again after each configuration change because the instance is
        // retained.
        super.onAttach(activity);
        // the retained instance is attached again to each new activity
        context = activity;

        if (activity instanceof Activity) {
            // Casting a host that is an Activity but does not implement OnMenuSelectedListener
            // throws ClassCastException here.
            mOnMenuSelected = (OnMenuSelectedListener) activity;
        }
    }

    @Override
    public void onPause() {

        // Ending the selection on pause keeps a stale contextual bar from surviving, since the
        // rows are rebuilt on resume.
        if (mActionMode != null)
            mActionMode.finish();
        Log.d(TAG, "CALLLED>>");
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the callback means the host activity is not held after destruction.
        mOnMenuSelected = null;
        if (mActionMode != null) {
            mActionMode.finish();
        }

    }

    /**
     * Lets other code, such as a parent fragment, end the selection from outside this fragment.
     */
    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Highlights the new-order drawer entry through the host, then swaps the screen.
     */
    private void newOrderFragment() {
        mOnMenuSelected.setDrawerMenuSection("clicked", Utils.NEW_ORDER_FRAGMENT_INDEX);

        NewOrderFragment fragment = new NewOrderFragment();
        // Uses the parent fragment's manager so that frame_container, which holds the parent, is
        // the part replaced. This requires the fragment to be nested, because getParentFragment is
        // null otherwise.
        FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();

    }


    private void updateDeliveryDate(String orderId, String deliveryDate) {

        try {
            dbHelper.open();
            ContentValues cv = new ContentValues();

            cv.put("delivery_date", deliveryDate);
            dbHelper.updateOrder(cv, orderId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            dbHelper.close();
        }


    }


    /**
     * Only the parent's view pager or host sets this value. Becoming hidden ends any active
     * selection so the bar does not stay on another page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        if (mActionMode != null && !isVisibleToUser) {
            mActionMode.finish();
        }
    }
}
