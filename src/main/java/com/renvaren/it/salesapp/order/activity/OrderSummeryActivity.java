/*
 * Shows the products carried over from an order-details screen, sorted by name, and lets the user
 * edit quantities, remove rows, save the order as a draft or confirm and send it. onCreate reads
 * the Order and the product list from intent extras. initialize must run before the adapter is
 * built, because the adapter is given the order's discount percent. Both save paths call
 * draftOrder and getNewOrder, which write the item count and total from getTotalPrice onto the
 * shared Order before the database helper creates the order row. The items are then inserted under
 * the returned order number. Back navigation returns the current list to the caller as the
 * activity result.
 */
package com.renvaren.it.salesapp.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.renvaren.it.salesapp.MainActivity;
import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.adapter.OrderSummeryAdapter;
import com.renvaren.it.salesapp.order.listener.OrderUpdateListener;
import com.renvaren.it.salesapp.order.message.OrderMessage;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.order.sender.OrderSender;
import com.renvaren.it.salesapp.utils.AlertMessage;
import com.renvaren.it.salesapp.utils.ErrorMessage;
import com.renvaren.it.salesapp.utils.ProductNameComparator;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;

public class OrderSummeryActivity extends AppCompatActivity implements OrderUpdateListener {
    private static String TAG="OrderSummeryActivity";
    private Context mContext;
    private OrderSummeryAdapter adapter;
    IndexableListView mListView;
    private Order order;
    private DatabaseHelper dbHelper;
    /**
     * The list received from the intent; it is sorted in place, so totals, saves and the returned
     * result all see the same order.
     */
    ArrayList<ProductModel> orderList;
    /**
     * Starts empty; after any edit or removal callback it points at the same object as orderList,
     * so the two then share contents.
     */
    ArrayList<ProductModel> updateOrderList=new ArrayList<ProductModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_summery_list);
        mContext=this;
        initialize();
        setupToolbar();

       dbHelper=new DatabaseHelper(mContext);
       // May be null when the extra is absent. The listener callbacks below use it without a
       // check, since the adapter that fires them only exists when this list has entries.
       orderList=(ArrayList<ProductModel>) getIntent().getSerializableExtra("orderList");

       //Accessing order list for order details
        if(orderList!=null && orderList.size()>0){
            // Sorting ascending by product name before the adapter is built makes the rows appear
            // alphabetically.
            Collections.sort(orderList, new ProductNameComparator("ASC"));
            adapter=new OrderSummeryAdapter(this , 0 ,orderList,order.getDisPercent());
            adapter.setOrderUpdateListener(this);
            mListView.setFastScrollEnabled(true);
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
          }
        // Runs even with no products, in which case the title shows a count of 0 and a value of
        // 0.0.
        showOrderSummeryTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_summery_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBackOrderDetailsActivity();
                return true;

            case R.id.menuOrderDetails:
                goBackOrderDetailsActivity();
                return true;

            // Prefers updateOrderList when it has entries and otherwise falls back to orderList.
            // With no retailer code on the order nothing is saved and no message appears.
            case R.id.menuOrderSendLater:

                String orderNo=null;
                if(updateOrderList!=null && updateOrderList.size()>0 ){
                    if( order!=null && order.getRetailerCode()!=null){
                        orderNo=draftOrder(order.getRetailerCode(),updateOrderList);
                        Log.d(TAG,orderNo+"");
                         if(orderNo!=null){
                             int result= dbHelper.insertOrderItems(updateOrderList,orderNo);
                             showProductInsertMsg(result);

                         }
                    }
                }else if(orderList!=null && orderList.size()>0 ){
                    if( order!=null && order.getRetailerCode()!=null){
                        orderNo=draftOrder(order.getRetailerCode(),orderList);
                        Log.d(TAG,orderNo+"");
                        if(orderNo!=null){
                            int result= dbHelper.insertOrderItems(orderList,orderNo);
                            showProductInsertMsg(result);
                        }
                    }
                }


                return true;

            // Uses the same list choice as the draft path. A list longer than
            // MAX_PRODUCT_ORDER_COUNT only gets a toast; a list exactly at the limit is sent.
            case R.id.menuOrderSendNow:


                if(updateOrderList!=null && updateOrderList.size()>0 ){
                    if( order!=null && order.getRetailerCode()!=null){
                        boolean status=Utils.isConnected(OrderSummeryActivity.this);
                        // Being offline only shows a message. The size check and the send
                        // confirmation still follow.
                        if(!status){
                            ErrorMessage.showErrorMessage(OrderSummeryActivity.this.getString(R.string.internet_connection_error_msg),mContext);
                        }
                        if(updateOrderList.size()<=Utils.MAX_PRODUCT_ORDER_COUNT){
                            sendOrderToServer(updateOrderList,order.getRetailerCode());
                        }else{
                            Utils.toast(mContext,OrderSummeryActivity.this.getString(R.string.max_product_adding_msg));
                        }
                    }
                }else if(orderList!=null && orderList.size()>0 ){
                    if( order!=null && order.getRetailerCode()!=null){
                        boolean status=Utils.isConnected(OrderSummeryActivity.this);
                        if(!status){
                            ErrorMessage.showErrorMessage(OrderSummeryActivity.this.getString(R.string.internet_connection_error_msg),mContext);
                        }
                        if(orderList.size()<=Utils.MAX_PRODUCT_ORDER_COUNT){
                            sendOrderToServer(orderList,order.getRetailerCode());
                        }else{
                            Utils.toast(mContext,OrderSummeryActivity.this.getString(R.string.max_product_adding_msg));
                        }
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * result is the value returned by insertOrderItems, read as the number of saved items. Above
     * one, the lists are cleared before moving to the draft screen; exactly one navigates without
     * clearing; zero or below shows an alert and stays here.
     */
    private void showProductInsertMsg(int result) {

        if(result>0){
            if(result>1){
                Toast.makeText(OrderSummeryActivity.this," New Order with "+result+" items order saved successfully.",Toast.LENGTH_SHORT).show();
                if(updateOrderList!=null)
                    updateOrderList.clear();
                if(orderList!=null)
                    orderList.clear();

                draftOrderFragment();
            }else{
                Toast.makeText(OrderSummeryActivity.this," New Order with "+result+" item items order saved  successfully.",Toast.LENGTH_LONG).show();
                draftOrderFragment();
            }

        }else{
            AlertMessage.showMessage(OrderSummeryActivity.this, "Order Insertion", " New Order insertion Problem.");
        }
    }

    /**
     * Nothing is written until the user presses SEND. Then the order row is created, the items are
     * inserted, and an order message is built from the Order and the list. The order number,
     * message and total are then handed to OrderSender.
     */
    private void sendOrderToServer(final ArrayList<ProductModel> list, final String customerCode) {

        AlertDialog.Builder adb=new AlertDialog.Builder(mContext);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle("Send Order?");
        adb.setMessage("Are you sure ,you want to send order?");
        adb.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String orderNo= draftOrder(customerCode, list);

                if(orderNo!=null){

                    int  result=dbHelper.insertOrderItems(orderList,orderNo);

                    if(result>0){
                            String orderMessage=OrderMessage.createOrderMsg(order,list);
                            // When message creation fails, the order row and its items have
                            // already been stored by the steps above.
                            if(orderMessage!=null && !orderMessage.equals("")){
                                if(orderNo!=null){
                                    OrderSender orderSender=new OrderSender(mContext);
                                    orderSender.sendOrder(orderNo,orderMessage,getTotalPrice(orderList));
                                }

                            }else{
                                AlertMessage.showMessage(OrderSummeryActivity.this, "Order Message", " Order Message Creation Failed.");

                            }

                    }else{
                            AlertMessage.showMessage(OrderSummeryActivity.this, "Product Insertion", " Order Product insertion Problem.");
                     }

                }else{
                    AlertMessage.showMessage(OrderSummeryActivity.this, "Order Insertion", " New Order insertion Problem.");
                }
            }
        });

        // Cancelling only dismisses the dialog, and no order row exists because draftOrder runs
        // inside the SEND handler.
        adb.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        adb.show();
    }
    /**
     * A null return, caused by a missing customer code or database helper, is what every caller
     * treats as an insertion failure.
     */
    private String draftOrder(String customerCode, ArrayList<ProductModel> list) {

        if(customerCode!=null && dbHelper!=null){
            return getNewOrder(list);
        }
        return null;

    }

    /**
     * Mutates the shared Order before saving. For example, three products set orderQty to "3" and
     * orderTp to the rounded total of getTotalPrice.
     */
    private String getNewOrder(ArrayList<ProductModel> list) {
        if(order!=null){
            order.setOrderQty(String.valueOf(list.size()));
        }
        order.setOrderTp(String.valueOf(Utils.round(getTotalPrice(list))));
        return dbHelper.createNewOrder(order);
    }

    private void initialize() {
        mListView=findViewById(R.id.productListView);
        mListView.setFocusable(false);

        // Without extras, order stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            order=(Order) extras.getSerializable("order");
        }
    }
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, whose clicks arrive as android.R.id.home and are handled like
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Order Summary");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back returns the edited list as the result instead of simply finishing.
     */
    @Override
    public void onBackPressed() {
        goBackOrderDetailsActivity();
    }
    @Override
    public void updateOrderData(String productCode, String productName, String genericName, String packSize, String tradePrice, String unitVat, String qty) {
        // Only a positive quantity is applied, and every row whose code matches receives it. A
        // zero or negative value leaves the rows alone, but the list is still marked as updated
        // and the title refreshed. Integer.parseInt throws on non-numeric text.
        if(qty!=null && Integer.parseInt(qty)>0){
            for(ProductModel model:orderList){
                if(model.getProductCode()!=null &&
                        model.getProductCode().equals(productCode)){
                    model.setQty(qty);
                }
            }
        }
        setUpdateOrderList(orderList);

        adapter.notifyDataSetChanged();
        showOrderSummeryTitle();
    }

    @Override
    public void removeOrder(int position,String productCode) {
        // position indexes orderList directly, so it must match the adapter row; the list and
        // title are refreshed afterwards.
        orderList.remove(position);
        setUpdateOrderList(orderList);
        adapter.notifyDataSetChanged();
        showOrderSummeryTitle();
    }
    /**
     * Sums trade price times quantity and unit VAT times quantity separately, applies the discount
     * percent to the trade total only, then adds VAT back. Example: one product at tp 100, qty 2,
     * unit VAT 5 with 10 percent discount gives 200 minus 20 plus 10, which is 190. The result is
     * not rounded here; callers round it.
     */
    private double getTotalPrice(ArrayList<ProductModel> list){
        double totalPrice=0.0;double discount=0.0;double totalVat=0.0;
        double finalPrice=0.0;
        for(ProductModel model:list){
            totalVat = totalVat+(Utils.parsePrice(model.getUnitVat())* Integer.parseInt(model.getQty()));
            totalPrice=totalPrice+(Utils.parsePrice(model.getTp())* Integer.parseInt(model.getQty()));
        }
        discount = (totalPrice * Utils.parseDiscount(order.getDisPercent())) / 100;
        finalPrice =  (totalPrice - discount)+totalVat;
        return finalPrice;
    }

    private void goBackOrderDetailsActivity() {
        Intent goIntent=new Intent();
        // An empty updateOrderList means no edit happened, so the original list is returned. After
        // removing every row, updateOrderList is the now-empty orderList, so this branch returns
        // that same empty list.
        if(updateOrderList!=null && updateOrderList.size()==0){
            goIntent.putExtra("updateOrderList", orderList);
        }else{
            goIntent.putExtra("updateOrderList", updateOrderList);
        }


        // The result is always RESULT_OK, whether or not anything changed.
        setResult(RESULT_OK, goIntent);
        finish();
    }

    public ArrayList<ProductModel> getUpdateOrderList() {
        return updateOrderList;
    }

    public void setUpdateOrderList(ArrayList<ProductModel> updateOrderList) {
        this.updateOrderList = updateOrderList;
    }
    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward and
     * the activities above it are finished. The extras select the order fragment and its draft
     * tab.
     */
    private void draftOrderFragment() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FRAGMENT_INDEX", Utils.ORDER_FRAGMENT_INDEX);
        intent.putExtra("ORDER_FRAGMENT_POSITION", Utils.DRAFT_ORDER_FRAGMENT_INDEX);
        startActivity(intent);
    }
    private void showOrderSummeryTitle() {

        // Count and total both fall back to zero when there is no list, and the value shown is
        // rounded.
        int orderQty=orderList!=null?orderList.size():0;
        double orderValue=orderList!=null?getTotalPrice(orderList):0.0;
        Utils.addOrderDetailsTitle(mContext, String.valueOf(orderQty), String.valueOf(Utils.round(orderValue)), findViewById(R.id.llOrderSummary));
    }
}
