/*
 * Shows the product catalogue for one order, lets the user set quantities per product, and keeps a
 * running list of ordered items with a total shown in the title area. onCreate reads the order
 * from the "order" extra, loads products from DatabaseHelper into proList and binds them to an
 * OrderDetailsAdapter. The adapter reports edits back through OrderUpdateListener, and those calls
 * add to or remove from orderList and refresh the total. The summary screen (request 101) returns
 * an edited item list and the customer-edit screen (request 201) returns an edited order. Back,
 * home and send-later all go through orderProcess, which offers to save the order and its items as
 * a draft.
 */
package com.renvaren.it.salesapp.order.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.renvaren.it.salesapp.MainActivity;
import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.adapter.OrderDetailsAdapter;
import com.renvaren.it.salesapp.order.listener.OrderUpdateListener;
import com.renvaren.it.salesapp.order.message.OrderMessage;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.AlertMessage;
import com.renvaren.it.salesapp.utils.ErrorMessage;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.widget.IndexableListView;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends AppCompatActivity implements
        OrderUpdateListener
{

    private DatabaseHelper dbHelper;
    private OrderDetailsAdapter adapter;
    /**
     * Indexed list view holding the product rows; positions here follow the order of proList,
     * which the search listener relies on.
     */
    IndexableListView mListView;
    /**
     * Ordered items only, one entry per product code; its size is the item count shown in the
     * title and stored as the order quantity.
     */
    ArrayList<ProductModel> orderList;
    /**
     * Full product catalogue from the database, in query order; rebuilt lists in onActivityResult
     * keep this same order.
     */
    List<ProductModel> proList;
    public SearchView searchView;
    /**
     * Passed both to the adapter and to getAllProducts as a type argument.
     */
    private static final int NON_INSULIN = 0;

    ArrayList<ProductModel> updateOrderList;
    private static final String TAG = "OrderDetailsActivity";
    private Order order;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);

        mContext = this;
        // initialization must run first: it finds mListView and reads order, which
        // populateProductList and setProductAdapter both dereference.
        initialization();
        setupToolbar();
        // The helper is created before populateProductList, which opens and closes it around its
        // query.
        dbHelper = new DatabaseHelper(this);
        populateProductList();
        setProductAdapter();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG:", requestCode + " ::" + resultCode + "::" + data);
        // searchView is assigned in onCreateOptionsMenu; collapsing it here clears any query left
        // over from before the other screen opened.
        searchView.onActionViewCollapsed();

        // 101 is the request code used by startOrderSummeryActivity; that screen returns the
        // edited item list as "updateOrderList".
        if (requestCode == 101)
        {
            if (data != null)
            {
                ArrayList<ProductModel> updateOrderList = (ArrayList<ProductModel>) data.getSerializableExtra("updateOrderList");

                if (updateOrderList != null && updateOrderList.size() > 0)
                {
                    List<ProductModel> updatedProList = new ArrayList<ProductModel>();
                    if (orderList != null)
                    {
                        // The old list is cleared and then the field is pointed at the returned
                        // list, so later edits and saves act on the list the summary screen
                        // returned.
                        orderList.clear();
                        setOrderList(updateOrderList);
                    }
                    // Rebuilds every catalogue product as a fresh model whose quantity comes from
                    // the returned list, or "0" if absent. Example: catalogue A, B, C with B
                    // returned at qty 5 gives A=0, B=5, C=0, so the adapter shows the restored
                    // quantities.
                    for (ProductModel pm : proList)
                    {
                        String qty1 = null;
                        for (ProductModel pm1 : updateOrderList)
                        {

                            if (pm1.getProductCode().equals(pm.getProductCode()))
                            {
                                // get the ordered item and its qty..
                                qty1 = String.valueOf(pm1.getQty());
                                break;
                            }
                        }

                        String productCode = pm.getProductCode();
                        String productName = pm.getProductName();
                        String packSize = pm.getPackSize();
                        String unitTp = pm.getTp();
                        String unitVat = pm.getUnitVat();

                        // check if qty1 is null , then set qty as 0
                        qty1 = qty1 == null ? "0" : qty1;

                        ProductModel pModel = new ProductModel();
                        pModel.setProductCode(productCode);
                        pModel.setProductName(productName);
                        pModel.setPackSize(packSize);
                        pModel.setTp(unitTp);
                        pModel.setUnitVat(unitVat);
                        pModel.setQty(qty1);

                        updatedProList.add(pModel);

                    }

                    updateProductAdapter(updatedProList);

                }
                else
                {
                    // An empty returned list means every item was removed: the catalogue is
                    // reloaded from the database without quantities and the order list is emptied.
                    populateProductList();
                    if (updateOrderList != null)
                    {
                        updateOrderList.clear();
                    }
                    if (orderList != null)
                    {
                        orderList.clear();
                    }
                    updateProductAdapter(proList);
                }
            }
        }
        else if (requestCode == 201)
        {
            // get updated order from here
            if (data != null)
            {
                Log.e("requestCode:", "" + requestCode);
                Order updatedOrder = (Order) data.getSerializableExtra("updatedOrder");
                setOrder(updatedOrder);
            }
        }

        // Runs for every result, so the item count and total always reflect the current orderList
        // and order discount.
        showOrderDetailsTitle();
    }

    /**
     * Replaces the adapter rather than updating it, so the discount percent is read again from the
     * current order each time.
     */
    private void updateProductAdapter(List<ProductModel> updatedList)
    {
        adapter = new OrderDetailsAdapter(this, NON_INSULIN, updatedList, order.getDisPercent());
        adapter.setOrderUpdateListener(OrderDetailsActivity.this);
        mListView.setAdapter(adapter);
        mListView.setFastScrollEnabled(true);
        adapter.notifyDataSetChanged();
    }

    private void initialization()
    {

        mListView = findViewById(R.id.productListView);
        // setup UI to hide keyboard on touch
        Utils.setupUI(mContext, mListView);
        orderList = new ArrayList<ProductModel>();
        // The order arrives as a Serializable extra; without extras order stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            order = (Order) bundle.getSerializable("order");
        }

    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Add product");

    }

    /**
     * Fills proList from the product query. proList is only replaced when the cursor has rows, so
     * an empty result leaves any earlier list in place.
     */
    private void populateProductList()
    {
        try
        {
            dbHelper.open();
            Cursor cur;

            Log.d("TAG", order.getProductType() + "====Type");

            // Queries with the fixed argument "A" and NON_INSULIN, not with the order's product
            // type that is logged above.
            cur = dbHelper.getAllProducts("A", NON_INSULIN);

            if (cur != null && cur.getCount() > 0)
            {
                proList = new ArrayList<ProductModel>();
                // fill the data to the model
                if (cur != null && cur.getCount() > 0)
                {

                    cur.moveToFirst();
                    for (int x = 0; x < cur.getCount(); x++)
                    {

                        String productCode = cur.getString(cur.getColumnIndex("product_code"));
                        String productName = cur.getString(cur.getColumnIndex("product_name"));
                        String packSize = cur.getString(cur.getColumnIndex("pack_size"));
                        String tp = cur.getString(cur.getColumnIndex("unit_tp"));
                        String unitVat = cur.getString(cur.getColumnIndex("unit_vat"));

                        ProductModel product = new ProductModel();
                        product.setProductCode(productCode);
                        product.setProductName(productName);
                        product.setPackSize(packSize);
                        product.setTp(tp);
                        product.setUnitVat(unitVat);

                        proList.add(product);
                        cur.moveToNext();
                    }
                }
                // The cursor is closed only inside the non-empty branch; the helper itself is
                // closed in the finally block whatever happens.
                if (cur != null)
                {
                    cur.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        finally
        {
            if (dbHelper != null)
            {
                dbHelper.close();
            }

        }
    }

    private void setProductAdapter()
    {
        // With no products the list is left without an adapter and only a toast is shown.
        if (proList != null && proList.size() > 0)
        {
            // set the adapter
            adapter = new OrderDetailsAdapter(this, NON_INSULIN, proList, order.getDisPercent());
            adapter.setOrderUpdateListener(OrderDetailsActivity.this);
            mListView.setAdapter(adapter);
            mListView.setFastScrollEnabled(true);
            adapter.notifyDataSetChanged();
        }
        else
        {
            Toast.makeText(this, getString(R.string.record_available_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_details_menu, menu);

        final MenuItem item = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.search_product_name));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Only collapse the action view if it's not in use.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // When the query field loses focus the search view shrinks back to its icon.
                if (!hasFocus)
                {
                    searchView.setIconified(true);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            // Jumps to the first product whose name starts with the query, ignoring case. With no
            // match, or an empty query matching the first item, the list goes to position 0.
            public boolean onQueryTextChange(String newText)
            {
                String searchText = newText.toLowerCase();

                int position = 0;
                if (proList != null)
                {
                    for (ProductModel pm : proList)
                    {
                        // Matches by name prefix only, not anywhere within the name. indexOf finds
                        // the first equal element, which is this same match because the loop
                        // breaks at the first hit.
                        if (pm.getProductName().toLowerCase().startsWith(searchText))
                        {
                            position = proList.indexOf(pm);
                            Log.d("tag", "item selected: " + pm.getProductCode());
                            break;
                        }
                    }

                    // Any change to the query, including clearing it, moves the list, falling back
                    // to the top when nothing matches.
                    mListView.setSelection(position);
                    Log.d("tag", "position selected: " + position);

                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting only hides the keyboard; the list has already been positioned while
                // typing.
                Utils.hideSoftKeyboard(OrderDetailsActivity.this);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {

            case R.id.menuOrderMaster:

                // The customer-edit screen opens only when an order exists and at least one item
                // has been ordered; otherwise the tap does nothing.
                if (order != null && orderList.size() > 0)
                {
                    Intent i = new Intent(mContext, EditCustomerInfoActivity.class);
                    try
                    {
                        i.putExtra("order", order);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // CLEAR_TOP with request code 201 so the edited order comes back through
                    // onActivityResult.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, 201);
                }

                return true;

            case R.id.menuOrderSummary:
                // The summary opens only with ordered items; otherwise an alert explains that
                // nothing is ordered.
                if (getOrderList() != null && getOrderList().size() > 0)
                {
                    startOrderSummeryActivity(getOrderList());
                }
                else
                {
                    AlertMessage.showMessage(this, getString(R.string.order_summary), getString(R.string.no_product_is_ordered));
                }

                return true;
            // Home and send-later both offer the save-draft dialog. With no items, home closes the
            // screen while send-later stays and shows a toast; the menu id passed in decides which
            // happens.
            case android.R.id.home:
                orderProcess(order, orderList, android.R.id.home);

                return true;

            case R.id.menuOrderSendLater:
                orderProcess(order, orderList, R.id.menuOrderSendLater);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void startOrderSummeryActivity(ArrayList<ProductModel> orderList)
    {

        Log.d("size:: ", "" + orderList.size());
        Intent intent = new Intent(OrderDetailsActivity.this, OrderSummeryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order", order);
        intent.putExtra("orderList", orderList);
        // Request code 101 makes the summary's edited list return through onActivityResult.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Passing 0 (neither menu id) means an empty order closes the screen after the toast, like
        // home.
        orderProcess(order, orderList, 0);

    }

    @Override
    public void updateOrderData(String productCode, String itemName, String genericName, String packSize, String unitTp, String unitVat, String qty)
    {

        // A null or "0" quantity is ignored here, so it never removes an existing item; removal
        // only happens through removeOrder.
        if (qty != null && !qty.equals("0"))
        {
            ProductModel pModel = new ProductModel();
            pModel.setProductCode(productCode);
            pModel.setProductName(itemName);
            pModel.setPackSize(packSize);
            pModel.setTp(unitTp);
            pModel.setUnitVat(unitVat);
            pModel.setQty(qty);

            updateItem(pModel);
        }

        // Always refreshes the rows, even when the quantity was ignored.
        adapter.notifyDataSetChanged();
    }

    /**
     * Merges one item into orderList by product code. Example: orderList holds P1 qty 2; an update
     * P1 qty 5 changes it to 5, while P2 qty 3 is appended as a new entry.
     */
    synchronized public void updateItem(ProductModel pModel)
    {
        boolean isInsert = true;
        for (ProductModel product : orderList)
        {
            if (product.getProductCode().equals(pModel.getProductCode()))
            {
                isInsert = false;
                // An empty quantity leaves the existing entry's quantity as it was rather than
                // blanking it.
                if (pModel.getQty() != null && !pModel.getQty().equals(""))
                {
                    product.setQty(pModel.getQty());
                }

            }

        }

        // New entries need a non-empty quantity; updateOrderData only calls this with a non-null
        // one.
        if (isInsert && !pModel.getQty().isEmpty())
        {
            orderList.add(pModel);

        }

        showOrderDetailsTitle();

    }

    @Override
    public void removeOrder(int position, String productCode)
    {
        // Iterates over a copy so that removing from orderList during the loop does not throw
        // ConcurrentModificationException. Every entry with the code is removed, and position is
        // not used.
        ArrayList<ProductModel> clonelist = (ArrayList<ProductModel>) orderList.clone();
        for (ProductModel productModel : clonelist)
        {
            if (productModel.getProductCode().equals(productCode))
            {
                orderList.remove(productModel);
            }
        }
        adapter.notifyDataSetChanged();
        showOrderDetailsTitle();

    }

    private void orderProcess(final Order order, final ArrayList<ProductModel> list, final int menuId)
    {

        // The dialog appears only when there are ordered items; it cannot be dismissed without
        // choosing one of its three buttons.
        if (list != null && list.size() > 0)
        {
            String msg = OrderMessage.getDraftMsg(order.getCustName(), list.size());
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setTitle(getString(R.string.confirm_close));
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(getString(R.string.save_draft), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Saving needs a retailer code; without one the button just closes the dialog
                    // and nothing is stored.
                    if (order.getRetailerCode() != null)
                    {
                        // Order quantity is the number of distinct items, not the sum of units;
                        // the stored total is the rounded getTotalPrice value.
                        order.setOrderQty(String.valueOf(list.size()));
                        order.setOrderTp(String.valueOf(Utils.round(getTotalPrice(list))));
                        // Items are inserted only when the order row returns an id; the returned
                        // item count decides which message follows.
                        String orderId = dbHelper.createNewOrder(order);
                        int productSize = 0;

                        if (orderId != null)
                        {
                            productSize = dbHelper.insertOrderItems(list, orderId);
                            showProductInsertionMsg(productSize);

                        }
                    }
                }
            });
            alertDialog.setNegativeButton(getString(R.string.do_not_save), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Discards the order, closes this screen, shows the not-saved message and
                    // opens the draft orders tab.
                    finish();
                    ErrorMessage.draftMessage(getString(R.string.order_not_saved), mContext);
                    draftOrderFragment();
                }
            });

            alertDialog.setNeutralButton(getString(R.string.btn_continue), new DialogInterface.OnClickListener()
            {
                // Continue only closes the dialog, keeping the user on this screen with the order
                // intact.
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            // Showing Alert Message
            alertDialog.setCancelable(false);
            alertDialog.create().show();
        }
        else if (menuId == R.id.menuOrderSendLater)
        {
            // Send-later with nothing ordered keeps the screen open.
            Toast.makeText(this, getString(R.string.no_product_ordered), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.no_product_ordered), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showProductInsertionMsg(int productSize)
    {
        // A positive count shows the draft-saved message and opens the draft tab. The one-item and
        // many-item branches do the same thing.
        if (productSize > 0)
        {
            if (productSize > 1)
            {
                Toast.makeText(this, OrderMessage.saveDraftMsg(productSize), Toast.LENGTH_SHORT).show();
                draftOrderFragment();
            }
            else
            {
                Toast.makeText(this, OrderMessage.saveDraftMsg(productSize), Toast.LENGTH_SHORT).show();
                draftOrderFragment();
            }

        }
        else
        {
            // Zero items stored shows an error, closes this screen and still goes to the draft
            // tab.
            Toast.makeText(this, OrderMessage.newOrderSaveError(productSize), Toast.LENGTH_SHORT).show();
            finish();
            draftOrderFragment();
        }

    }

    private void draftOrderFragment()
    {
        // Brings MainActivity to the front with CLEAR_TOP and extras selecting the order fragment
        // and its draft tab.
        Intent intent = new Intent(OrderDetailsActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FRAGMENT_INDEX", Utils.ORDER_FRAGMENT_INDEX);
        intent.putExtra("ORDER_FRAGMENT_POSITION", Utils.DRAFT_ORDER_FRAGMENT_INDEX);
        startActivity(intent);
    }

    // get total amount
    private double getTotalPrice(ArrayList<ProductModel> productList)
    {
        // Total is trade price times quantity, minus the order's discount percent, plus VAT times
        // quantity; the discount applies to trade price only. Example: item 1 tp 100 vat 5 qty 2,
        // item 2 tp 50 vat 2 qty 1, discount 10 gives price 250, VAT 12, discount 25, total 237.
        double totalVat = 0.00d;
        double price = 0.00d;

        for (ProductModel model : productList)
        {
            double vat = Utils.parsePrice(model.getUnitVat());
            // Quantities are parsed as whole numbers, so a non-numeric quantity throws here.
            totalVat += vat * Integer.parseInt(model.getQty());

            double tp = Utils.parsePrice(model.getTp());
            price += tp * Integer.parseInt(model.getQty());

        }
        double discount = Utils.parseDiscount(order.getDisPercent());
        double dis = discount * price / 100;

        double totalPrice = price - dis + totalVat;
        return totalPrice;

    }

    /**
     * Shows the number of ordered items and the rounded total in the summary area.
     */
    private void showOrderDetailsTitle()
    {
        // update the order details text
        Utils.addOrderDetailsTitle(mContext, String.valueOf(orderList.size()), String.valueOf(Utils.round(getTotalPrice(orderList))), findViewById(R.id.llOrderSummary));
    }

    public ArrayList<ProductModel> getOrderList()
    {
        return orderList;
    }

    /**
     * Replaces the list reference used by the menu handlers, the dialog and the totals, so callers
     * share the passed list, not a copy.
     */
    public void setOrderList(ArrayList<ProductModel> orderList)
    {
        this.orderList = orderList;
    }

    public Order getOrder()
    {
        return order;
    }

    /**
     * The new order supplies the discount and customer details for later totals and saves.
     */
    public void setOrder(Order order)
    {
        this.order = order;
    }

}
