/*
 * Shows one sent order's header and product lines from the local database, and lets the user copy
 * that order into a new draft and edit it. onCreate sets the toolbar, initialize fills read-only
 * fields from the Serializable "order" extra, and AsyncCallWS then loads the line items through
 * populateOrderList off the UI thread and sizes the list to fit them. The Edit menu item, once
 * confirmed, reads the order master with getOrderMaster, stores it with createNewOrder, copies the
 * lines with insertOrderItems under the returned id and opens EditOrderSummaryActivity for it.
 * getOrderMaster and populateOrderList each open dbHelper and close it in finally, and
 * populateOrderList replaces the shared productList field on every call.
 */
package com.renvaren.it.salesapp.order.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaren.it.salesapp.MainActivity;
import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.adapter.SentOrderDetailsAdapter;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.Utils;

import java.util.ArrayList;

public class SentOrderListDetailsActivity extends AppCompatActivity
{
    private final static String TAG = "SentOrderListDetails";

    private Context context;

    /**
     * Built in AsyncCallWS.onPreExecute; showProgressDialog and hideProgressDialog use it without
     * a null check, so it has to exist before either one runs.
     */
    private ProgressDialog pDialog;
    /**
     * Taken from the launching intent in initialize, which reads its fields with no null check, so
     * the "order" extra is required.
     */
    private Order order;
    private ListView orderListView;
    private ArrayList<ProductModel> productList;

    /**
     * Set in onPostExecute and read again by setListViewHeightBasedOnChildren from the list view
     * itself.
     */
    private SentOrderDetailsAdapter adapter;

    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.sent_order_list_row_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the null checks below, because it is what assigns order.
        initialize();

        // Created before the task starts, because doInBackground reads the order lines through it.
        dbHelper = new DatabaseHelper(context);

        // With no order id, nothing is loaded: no progress dialog appears and the list stays
        // empty.
        if (order != null)
        {
            if (order.getOrderId() != null)
            {
                AsyncCallWS showTask = new AsyncCallWS();
                showTask.execute(order.getOrderId());
            }
        }
     }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sent_order_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both handled cases break out of the switch and still return the superclass result.
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
            {
                finish();
                break;
            }

            case R.id.menuSentOrderEdit:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("Edit Sent Order?");
                builder.setMessage("Are you sure ,you want to edit sent order?");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The master is stored first because the id createNewOrder returns keys
                        // the copied item rows. For example, if it returns "57", the lines read
                        // for the sent order are inserted under "57", and "57" is what the edit
                        // screen receives.
                        try
                        {
                            if (order != null)
                            {
                                if (order.getOrderId() != null)
                                {
                                    // read the order master record
                                    Order orderMaster = getOrderMaster(order.getOrderId());

                                    //store order master entry in db
                                    String orderId = dbHelper.createNewOrder(orderMaster);

                                    //populate order list
                                    ArrayList<ProductModel> orderList = populateOrderList(order.getOrderId());

                                    //store order list entry in db
                                    long insertedRows = dbHelper.insertOrderItems(orderList, orderId);

                                    // Only a positive row count shows the toast and opens the
                                    // editor; with zero rows the dialog just closes here.
                                    if (insertedRows > 0)
                                    {
                                        Utils.toast(context, "order saved as draft");

                                        callEditDraftOrder(orderId);
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // Any failure in the copy is only printed, and the user stays on this
                            // screen.
                            e.printStackTrace();
                        }
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // nothing
                    }
                });

                builder.show();
            }
            break;
        }

        // Returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the editor for the new draft; CLEAR_TOP removes any activities above an existing
     * EditOrderSummaryActivity in the task, and "resent" is passed as the string "1", not a
     * number.
     */
    private void callEditDraftOrder(String orderId)
    {
        Intent i = new Intent(context, EditOrderSummaryActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("orderId",orderId);
        i.putExtra("resent","1");
        startActivity(i);
    }

    private void initialize()
    {
        setTitle("Sent Order Details");

        // Set title bar
        TextView txtTitle = findViewById(R.id.txtTitle);

        orderListView = findViewById(R.id.orderListView);

        Intent intent = getIntent();

        order = (Order) intent.getSerializableExtra("order");

        txtTitle.setText("Example Health Co.");

        EditText edtOrderNo = findViewById(R.id.edtOrderNo);
        // A null key listener stops typing while still showing the text, so these header fields
        // act as labels.
        edtOrderNo.setKeyListener(null);
        // A missing order number shows as just "#".
        edtOrderNo.setText("#"+(order.getOrderNo() != null ? order.getOrderNo() : ""));

        EditText edtOrderDate = findViewById(R.id.edtOrderDate);
        edtOrderDate.setKeyListener(null);
        edtOrderDate.setText(order.getOrderDate());

        EditText edtDeliveryDate = findViewById(R.id.edtDeliveryDate);
        edtDeliveryDate.setKeyListener(null);
        edtDeliveryDate.setText(order.getDeliveryDate());

        final Typeface tfCustomNormal = Typeface.createFromAsset(context.getAssets(), Utils.normalFont);

        Typeface tfCustomBold = Typeface.createFromAsset(context.getAssets(), Utils.boldFont);
        txtTitle.setTypeface(tfCustomBold);

        edtOrderNo.setTypeface(tfCustomNormal);
        edtOrderDate.setTypeface(tfCustomNormal);
        edtDeliveryDate.setTypeface(tfCustomNormal);
    }

    /**
     * Takes the order id as params[0], builds the product list in the background and hands it to
     * onPostExecute on the UI thread.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, ArrayList<ProductModel>>
    {
        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(getString(R.string.loading));
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
        }

        @Override
        protected ArrayList<ProductModel> doInBackground(String... params)
        {
            String orderId = params[0];

            productList = populateOrderList(orderId);

            return productList;
        }

        @Override
        protected void onPostExecute(ArrayList<ProductModel> result)
        {
            // The dialog is dismissed on both branches; an empty result also shows the no-records
            // toast.
            if(result != null && result.size() > 0)
            {
                adapter = new SentOrderDetailsAdapter(context,R.layout.sent_order_list_row_details_item,result);

                orderListView.setAdapter(adapter);
                // The row count is known only here, so the list is sized after the adapter is
                // attached.
                setListViewHeightBasedOnChildren(orderListView);

                hideProgressDialog();
            }
            else
            {
                hideProgressDialog();
                Utils.toast(context, getString(R.string.record_available_msg));
            }
        }
    }

    /**
     * Returns an Order built from the first row of getOrder, or null when the id is null, no row
     * matches, or an exception is caught. Only the customer, dates, time, discount, quantity and
     * TP fields are filled in.
     */
    private Order getOrderMaster(String orderId)
    {
        if(orderId != null)
        {
            Cursor cursor = null;

            try
            {
                dbHelper.open();

                cursor = dbHelper.getOrder(orderId);

                Log.d(TAG,"cursor::"+cursor.getCount());

                if (cursor != null && cursor.getCount() > 0)
                {
                    if (cursor.moveToFirst())
                    {
                        String custName= cursor.getString(cursor.getColumnIndex("cust_name"));
                        String custCode= cursor.getString(cursor.getColumnIndex("cust_code"));
                        String custAddress= cursor.getString(cursor.getColumnIndex("cust_address"));
                        String deliveryDate= cursor.getString(cursor.getColumnIndex("delivery_date"));
                        String deliveryTime= cursor.getString(cursor.getColumnIndex("delivery_time"));
                        String orderDate= cursor.getString(cursor.getColumnIndex("order_date"));
                        String disPercent= cursor.getString(cursor.getColumnIndex("disc_percent"));
                        String orderQty= cursor.getString(cursor.getColumnIndex("order_qty"));
                        String orderTp= cursor.getString(cursor.getColumnIndex("order_tp"));

                        Order order = new Order();
                        order.setCustcode(custCode);
                        order.setCustName(custName);
                        order.setCustAddress(custAddress);
                        order.setOrderDate(orderDate);
                        order.setDeliveryDate(deliveryDate);
                        order.setDeliveryTime(deliveryTime);
                        order.setDisPercent(disPercent);
                        order.setOrderQty(orderQty);
                        order.setOrderTp(orderTp);
                        return order;
                    }
                }
            }
            catch (Exception e)
            {
                Log.d(TAG,e.getMessage());
            }
            finally
            {
                // Runs on every path, including the early return inside try, so the cursor and
                // database are always released.
                if(cursor != null)
                {
                    cursor.close();
                }

                dbHelper.close();
            }
        }

        return null;
    }

    /**
     * Builds one ProductModel per row of getOrderSummary, keeping every column as a string. No
     * rows gives an empty list. If an exception occurs, the rows added before it are kept and
     * returned.
     */
    private ArrayList<ProductModel> populateOrderList(String orderId)
    {
        productList =  new ArrayList<>();

        Cursor cursor = null;

        try
        {
            dbHelper.open();

            cursor = dbHelper.getOrderSummary(orderId);

            if (cursor != null && cursor.getCount() > 0)
            {
                // The loop is bounded by getCount, and moveToNext at the end of each pass moves
                // the cursor to the row the next pass reads.
                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++)
                {
                    String productCode = cursor.getString(cursor.getColumnIndex("product_code"));
                    String productName = cursor.getString(cursor.getColumnIndex("product_name"));
                    String packSize = cursor.getString(cursor.getColumnIndex("pack_size"));
                    String tp = cursor.getString(cursor.getColumnIndex("unit_tp"));
                    String unitVat = cursor.getString(cursor.getColumnIndex("unit_vat"));
                    String qty = cursor.getString(cursor.getColumnIndex("order_qty"));

                    ProductModel product = new ProductModel();
                    product.setProductCode(productCode);
                    product.setProductName(productName);
                    product.setPackSize(packSize);
                    product.setTp(tp);
                    product.setUnitVat(unitVat);
                    product.setQty(qty);

                    productList.add(product);

                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            // This is the only handling on failure: the progress dialog is closed and a partial or
            // empty list is returned.
            hideProgressDialog();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }

        return productList;
    }

    /**
     * Sets the list's height so that every row is laid out at once. The height is the padding,
     * plus each row's measured height times 1.5, plus one divider between each pair of adjacent
     * rows. For example, with 10px top and bottom padding, three rows measured at 100px and 2px
     * dividers, the height is 20 + 3×150 + 2×2 = 474.
     */
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        adapter = (SentOrderDetailsAdapter) listView.getAdapter();
        if (adapter == null)
        {
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        // Rows are measured no wider than the list's current width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Each row is built fresh through the adapter with no recycled view, just so it can be
            // measured.
            View listItem = adapter.getView(i, null, listView);
            if (listItem != null)
            {

                listItem.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));

                // A height spec of 0 is UNSPECIFIED, so each row takes its natural height.
                listItem.measure(desiredWidth, 0);
                // The compound assignment casts back to int after each addition, so a 101px row
                // adds 151, not 151.5.
                totalHeight += listItem.getMeasuredHeight() * 1.5f;
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider height is added once for each gap between rows, which is the count minus one.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The isShowing guard keeps a second call from showing the dialog again.
     */
    private void showProgressDialog()
    {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The guard makes dismissal a no-op when the dialog is already hidden.
     */
    private void hideProgressDialog()
    {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Returns to MainActivity with extras that select the order fragment and its draft-order
     * position; CLEAR_TOP removes the activities above an existing MainActivity.
     */
    private void draftOrderFragment()
    {
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("FRAGMENT_INDEX", Utils.ORDER_FRAGMENT_INDEX);
        i.putExtra("ORDER_FRAGMENT_POSITION", Utils.DRAFT_ORDER_FRAGMENT_INDEX);
        startActivity(i);
    }
}
