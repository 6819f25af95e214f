/*
 * Lists the orders stored with the sent status and lets the user open one, delete several, or ask
 * the server for the status of one. Each resume calls loadData, which reads the matching database
 * rows into sentOrderList and wraps them in a new SentOrderAdapter. The multi-select bar, the
 * search filter and the date sort all act on that list and adapter, so they do nothing until a
 * load has found at least one row. mActionMode holds the open selection bar so that search, pause,
 * destroy and visibility changes can close it. The database helper is opened and closed around
 * each use.
 */
package com.renvaren.it.salesapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Toast;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.impl.OnMenuSelectedListener;
import com.renvaren.it.salesapp.order.activity.SentOrderListDetailsActivity;
import com.renvaren.it.salesapp.order.adapter.SentOrderAdapter;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.order.sender.OrderSender;
import com.renvaren.it.salesapp.utils.ErrorMessage;
import com.renvaren.it.salesapp.utils.OrderSort;
import com.renvaren.it.salesapp.utils.Utils;

import java.util.ArrayList;

public class SentOrderFragment extends Fragment {

    private static final String TAG = "SentOrderFragment";
    /**
     * Set from the host activity in onAttach and cleared in onDestroy; newOrderFragment uses it to
     * mark the drawer section.
     */
    OnMenuSelectedListener mOnMenuSelected;
    private TextView txtMsg;
    private ListView sentListView;
    private Context context;
    /**
     * Stays null until a load finds rows. When a later load finds none, it keeps whatever list it
     * already held.
     */
    ArrayList<Order> sentOrderList;
    Bundle bundle;
    private DatabaseHelper dbHelper;
    private SentOrderAdapter sentOrderAdapter;
    /**
     * Set in onPrepareActionMode and cleared in onDestroyActionMode, so a non-null value means the
     * selection bar is on screen.
     */
    public ActionMode mActionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is needed for onCreateOptionsMenu to run. A retained instance keeps
        // these fields across a configuration change, which is why onAttach sets context again.
        setHasOptionsMenu(true);
        context = getActivity();
        setRetainInstance(true);
        // One helper serves the whole fragment; every method that uses it opens it first and
        // closes it in a finally block.
        dbHelper = new DatabaseHelper(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sent_order_list, container, false);
        sentListView = view.findViewById(R.id.sentListView);
        txtMsg = view.findViewById(R.id.txtMsg);


        // The bold font is read from the asset path in Utils.boldFont and is only applied to the
        // empty-list message.
        Typeface facebold = Typeface.createFromAsset(context.getAssets(), Utils.boldFont);
        txtMsg.setTypeface(facebold);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These callbacks only fire once loadData has set CHOICE_MODE_MULTIPLE_MODAL, which
        // happens only when at least one row exists; a long press then opens the bar.
        sentListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {


                switch (item.getItemId()) {

                    case R.id.delete:

                        // Keys are list positions of the checked rows and values say whether each
                        // one is still checked.
                        final SparseBooleanArray selected = sentOrderAdapter.getSelectedIds();

                        // With nothing selected no dialog appears, but the bar is still closed
                        // below.
                        if (selected != null && selected.size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setTitle(getString(R.string.delete_order));
                            builder.setMessage(getString(R.string.delete_order_alert));
                            builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("/------DELETE-------", "dialog found--------.");
                                    // Walks from the last key down. Keys are sorted in ascending
                                    // order, so the highest position is removed first and the
                                    // lower positions still point at the same rows. With positions
                                    // 1 and 3 selected, row 3 goes first and position 1 is
                                    // unchanged; going upward would remove row 1 and then hit the
                                    // old row 4 at position 3.
                                    for (int i = (selected.size() - 1); i >= 0; i--) {
                                        if (selected.valueAt(i)) {
                                            Order selecteditem = sentOrderAdapter.getItem(selected.keyAt(i));
                                            if (selecteditem.getOrderId() != null) {
                                                Log.d(TAG, "" + selecteditem.getOrderId());
                                                Cursor orderSummaryCursor = null;
                                                try {
                                                    dbHelper.open();
                                                    // The order row is deleted first. Its summary rows
                                                    // are then read by the same id and deleted one
                                                    // product code at a time.
                                                    dbHelper.deleteOrder(selecteditem.getOrderId());// delete order master data
                                                    orderSummaryCursor = dbHelper.getOrderSummary(selecteditem.getOrderId()); // delete summary data
                                                    if (orderSummaryCursor != null && orderSummaryCursor.getCount() > 0) {

                                                        orderSummaryCursor.moveToFirst();

                                                        // Uses the row count with moveToNext instead of the
                                                        // cursor's own end check, so it relies on
                                                        // moveToFirst having succeeded.
                                                        for (int j = 0; j < orderSummaryCursor.getCount(); j++) {

                                                            String productId = orderSummaryCursor.getString(orderSummaryCursor.getColumnIndex("product_code"));
                                                            String order_id = orderSummaryCursor.getString(orderSummaryCursor.getColumnIndex("order_id"));

                                                            dbHelper.deleteSummaryItem(productId, order_id);

                                                            orderSummaryCursor.moveToNext();
                                                        }
                                                    }
                                                    // The row leaves the adapter only after every
                                                    // database delete has returned. If any step throws,
                                                    // the order stays on screen, and the cursor and
                                                    // database are still closed in the finally block.
                                                    sentOrderAdapter.remove(selecteditem);
                                                } catch (Exception ex) {
                                                    Log.e("SentOrderFragment", "" + ex.getMessage());

                                                } finally {
                                                    if (orderSummaryCursor != null) {
                                                        orderSummaryCursor.close();
                                                    }
                                                    dbHelper.close();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("/------cancel-------", "dialog found--------.");
                                }
                            });
                            builder.show();
                        }
                        // Runs as soon as the dialog is shown, before the user answers, so the
                        // delete loop works from the selection it captured at the start.
                        mode.finish();
                        return true;

                    // onPrepareActionMode shows this item only when exactly one row is checked, so
                    // keyAt(0) is that row.
                    case R.id.status:
                        OrderSender orderSender = new OrderSender(context);
                        SparseBooleanArray selectedItems = sentOrderAdapter.getSelectedIds();
                        Order order = sentOrderAdapter.getItem(selectedItems.keyAt(0));
                        Log.d(TAG, "orderId=" + order.getOrderId());
                        // A status query needs the order number, and without a connection it only
                        // shows an error message.
                        if (order != null && order.getOrderNo() != null) {
                            if (Utils.isConnected(context))
                                orderSender.getOrderStatus(order);
                            else {
                                ErrorMessage.showErrorMessage(getString(R.string.internet_connection_error_msg), context);
                            }
                        } else {
                            Utils.toast(context, "Order Number has  not been  found!");
                        }

                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                // Builds the bar's menu, which holds the delete and status items handled above.
                inflater.inflate(R.menu.sent_order_action_mode_menu, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                sentOrderAdapter.removeSelection();
                mActionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Two or more checked rows hide the status item; exactly one shows it again. For
                // example, checking a second row hides it and unchecking that row brings it back.
                int checkedCount = sentListView.getCheckedItemCount();
                if (checkedCount > 1) {

                    menu.findItem(R.id.status).setVisible(false);
                } else {
                    menu.findItem(R.id.status).setVisible(true);
                }
                // onPrepareActionMode runs when the bar opens and after every invalidate, so the
                // field is set before any item click can need it.
                mActionMode = mode;

                return true;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {
                mode.setTitle(sentListView.getCheckedItemCount() + " Selected");
                // Mirrors the list's check state into the adapter's selection, which the delete
                // and status actions read later.
                sentOrderAdapter.toggleSelection(position);
                // Triggers onPrepareActionMode again so the status item tracks the new count.
                mode.invalidate();

            }
        });

        sentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d(TAG, "Position::" + position);
                // A plain tap opens the details screen and passes the whole Order under the
                // "order" key.
                Order order = (Order) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), SentOrderListDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("order", order);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled; a successful result with data is shown as a short
        // toast holding its "result" string.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("result");
                Toast.makeText(context, "Check=" + result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadData() {

        try {
            dbHelper.open();


            // Only orders whose status equals Utils.SENT_ORDER_STATUS are listed here.
            Cursor ordersCursor = dbHelper.getOrdersByStatus(Utils.SENT_ORDER_STATUS);

            if (ordersCursor != null && ordersCursor.getCount() > 0) {
                Log.d("cursor", "" + ordersCursor.getCount());
                // A new list is built only when rows exist, so the adapter created below never
                // shares a list with an earlier load.
                sentOrderList = new ArrayList<Order>();

                ordersCursor.moveToFirst();
                for (int i = 0; i < ordersCursor.getCount(); i++) {
                    String custName = ordersCursor.getString(ordersCursor.getColumnIndex("cust_name"));
                    String custCode = ordersCursor.getString(ordersCursor.getColumnIndex("cust_code"));
                    String custAddress = ordersCursor.getString(ordersCursor.getColumnIndex("cust_address"));
                    String deliveryDate = ordersCursor.getString(ordersCursor.getColumnIndex("delivery_date"));
                    String deliveryTime = ordersCursor.getString(ordersCursor.getColumnIndex("delivery_time"));
                    String orderNumber = ordersCursor.getString(ordersCursor.getColumnIndex("order_no"));
                    String orderId = ordersCursor.getString(ordersCursor.getColumnIndex("order_id"));
                    String orderDate = ordersCursor.getString(ordersCursor.getColumnIndex("order_date"));
                    String disPercent = ordersCursor.getString(ordersCursor.getColumnIndex("disc_percent"));
                    String orderStatus = ordersCursor.getString(ordersCursor.getColumnIndex("order_status"));
                    String orderQty = ordersCursor.getString(ordersCursor.getColumnIndex("order_qty"));
                    String orderTp = ordersCursor.getString(ordersCursor.getColumnIndex("order_tp"));
                    String smsFlag = ordersCursor.getString(ordersCursor.getColumnIndex("sms_flag"));
                    Order sentOrder = new Order();
                    sentOrder.setOrderId(orderId);
                    sentOrder.setOrderNo(orderNumber);
                    sentOrder.setCustcode(custCode);
                    sentOrder.setCustName(custName);
                    sentOrder.setCustAddress(custAddress);
                    sentOrder.setOrderDate(orderDate);
                    // Delivery date and time are merged into one display string, such as the date
                    // followed by the time label in brackets.
                    sentOrder.setDeliveryDate(deliveryDate + " (" + Utils.getDeliveryTime(deliveryTime) + ")");
                    sentOrder.setDisPercent(disPercent);
                    sentOrder.setOrderStatus(orderStatus);
                    sentOrder.setOrderQty(orderQty);
                    sentOrder.setOrderTp(orderTp);
                    sentOrder.setSmsFlag(smsFlag);
                    sentOrderList.add(sentOrder);
                    ordersCursor.moveToNext();


                }
            }

            if (ordersCursor != null) {
                ordersCursor.close();
            }
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            dbHelper.close();
        }

        if (sentOrderList != null && sentOrderList.size() > 0) {
            Log.d("getActivity()::", getActivity() + ":: " + sentOrderList.size());

            // A new adapter is built on every load that finds rows, and multi-select is turned on
            // only here; an empty result leaves the list as it was and shows the message instead.
            sentOrderAdapter = new SentOrderAdapter(getActivity(), R.layout.sent_order_list_row, sentOrderList);
            sentListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            sentListView.setAdapter(sentOrderAdapter);
            sentOrderAdapter.notifyDataSetChanged();

        } else {
            txtMsg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.order_menu, menu);

        // The search box is the action view of the menu's search item.
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the box back to its icon.
                if (!hasFocus) {
                    searchView.setIconified(true);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {

                // Filter the sent orders only when there is something to filter
                if (sentOrderList != null && sentOrderList.size() > 0) {
                    // The selection is kept by row position, so it ends before the rows change.
                    if (mActionMode != null) {
                        // The selection is stored by row position, so filtering while the bar is
                        // open would point the selection at the wrong rows.
                        mActionMode.finish();
                    }
                    sentOrderAdapter.getFilter().filter(newText);
                }

                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on every keystroke, so submitting only hides the
                // keyboard.
                Utils.closeKeyBoard(context, searchView);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "called..........");
        switch (item.getItemId()) {

            case R.id.addOrder:
                newOrderFragment();
                return true;

            case R.id.action_sort_by_order_date:

                // Sorting needs loaded rows. The item and its current title go to OrderSort, and
                // the adapter is then told to redraw the rows in their new order.
                if (sentOrderList != null && sentOrderList.size() > 0) {
                    item.setVisible(true);
                    OrderSort.sortByOrderDate(item, item.getTitle().toString(), sentOrderList);
                    sentOrderAdapter.notifyDataSetChanged();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // loadData runs at least once on every resume, so coming back from the details screen
        // shows the current database contents. When rows are already loaded, the list is first
        // cleared.
        if (sentOrderList != null && sentOrderList.size() > 0) {
            sentOrderList.clear();
            loadData();
        }
        loadData();
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // the retained instance is attached again to each new activity
        context = activity;
        // Casting requires the host activity to implement OnMenuSelectedListener; otherwise
        // attaching throws ClassCastException.
        if (activity instanceof Activity){
            mOnMenuSelected = (OnMenuSelectedListener) activity;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closing the bar on pause stops a selection from staying open while the fragment is not
        // in the foreground.
        if (mActionMode != null) {
            mActionMode.finish();

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the host activity once this fragment is destroyed.
        mOnMenuSelected = null;
        if (mActionMode != null) {
            mActionMode.finish();

        }
    }

    private void newOrderFragment() {
        // The host first marks the new-order drawer entry. Then the parent fragment's manager
        // swaps frame_container to a new NewOrderFragment, so this fragment must be nested inside
        // a parent fragment.
        mOnMenuSelected.setDrawerMenuSection("clicked", Utils.NEW_ORDER_FRAGMENT_INDEX);
        NewOrderFragment fragment = new NewOrderFragment();
        FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When a pager or similar host hides this page, any open selection bar is closed so it
        // does not act on rows the user can no longer see.
        if (mActionMode != null && !isVisibleToUser) {
            mActionMode.finish();
        }
    }
    /**
     * Returns the Order at the first selected position. It needs an adapter and at least one
     * selection, since keyAt(0) on an empty selection throws.
     */
    public Order getOrderNumber() {
        SparseBooleanArray selectedItems = sentOrderAdapter.getSelectedIds();
        Order order = sentOrderAdapter.getItem(selectedItems.keyAt(0));
        return order;
    }
}
