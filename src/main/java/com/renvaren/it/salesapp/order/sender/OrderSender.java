/*
 * Sends a locally stored order to the server and reports a sent order's status. sendOrder checks
 * the minimum amount and connectivity, then posts the order string with the stored user id,
 * company code and token. A SUCCESS reply carrying a valid order number is written back to the
 * local order row, after which the sent-orders page opens, while invalid-data and database-error
 * replies send the user to the draft page. getOrderStatus fetches one order's status and shows it
 * in a dialog. The single progress dialog built in the constructor is shown before each request
 * and hidden on completion.
 */
package com.renvaren.it.salesapp.order.sender;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvaren.it.salesapp.MainActivity;
import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.model.APIError;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.networking.APIClient;
import com.renvaren.it.salesapp.networking.APIServices;
import com.renvaren.it.salesapp.networking.ResponseWrapperObject;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.AlertMessage;
import com.renvaren.it.salesapp.utils.DateUtil;
import com.renvaren.it.salesapp.utils.ErrorMessage;
import com.renvaren.it.salesapp.utils.ErrorUtils;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderSender {

    /**
     * Sent as the "flag" field of every processOrder request.
     */
    private final static String ORDER_TYPE = "A";
    /**
     * Written to order_status once the server confirms the order with a valid order number.
     */
    private static final String SENT_ORDER_STATUS = "S";
    private static final String TAG = "OrderSender";
    private Context mContext;
    private DatabaseHelper dbHelper;
    private APIServices apiServices;
    private ProgressDialog pDialog;

    /**
     * The context backs the progress dialog, toasts, the status dialog and the navigation intents,
     * so it is used for the whole life of this sender. One DatabaseHelper and one API service are
     * reused by all calls.
     */
    public OrderSender(Context mContext) {
        this.mContext = mContext;
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Sending Order...");
        pDialog.setCanceledOnTouchOutside(false);
        dbHelper = new DatabaseHelper(mContext);
        apiServices = APIClient.getInstance().create(APIServices.class);
    }

    /**
     * Checks run in order, minimum amount first and then connectivity, and either failure only
     * shows a toast, so nothing is sent. totalTk is used only for the minimum check and is not
     * sent.
     */
    public void sendOrder(String orderId,String orderStr,double totalTk) {
        if(Utils.isMinOrderAmt(totalTk)){
            if (Utils.isConnected(mContext)) {
                sendOrderNew(orderId,orderStr);
            } else {
                Utils.toast(mContext, mContext.getString(R.string.internet_connection_error_msg));
            }
        } else {
            Utils.toast(mContext, mContext.getString(R.string.min_order_amt_msg));
        }
    }

    /**
     * The request map carries customerId, companyCode, orderString and flag, and the token is
     * passed separately. orderId is not sent; it is only used later to find the local row to
     * update.
     */
    private void sendOrderNew(final String orderId, final String orderStr) {
        String customerId = SharedPreferencesHelper.getLastUserId(mContext);
        String compCode = SharedPreferencesHelper.getCompanyCode(mContext);

        HashMap<String,Object> map = new HashMap<>();
        map.put("customerId",customerId);
        map.put("companyCode",compCode);
        map.put("orderString",orderStr);
        map.put("flag",ORDER_TYPE);
        pDialog.setMessage(mContext.getString(R.string.loading));
        showProgressDialog();
        Call<ResponseWrapperObject<String>> call = apiServices.processOrder(map,
                SharedPreferencesHelper.getToken(mContext));
        // Each completion branch hides the progress dialog itself, except the success path, where
        // updateOrder hides it.
        call.enqueue(new Callback<ResponseWrapperObject<String>>(){

            @Override
            public void onResponse(Call<ResponseWrapperObject<String>> call, Response<ResponseWrapperObject<String>> response) {
                try {
                    // Success needs an HTTP success code and status OK. The message and data then
                    // decide between recording the order, treating it as invalid, or showing the
                    // server message.
                    if (response != null && response.isSuccessful() && response.body().getStatus().equals("OK")) {
                        Log.e(TAG, response.body().getMessage().toString());
                        //If valid order number then we are updating order.
                        if (response.body().getData() != null && response.body().getMessage().equals("SUCCESS") && Utils.isValidOrderNumber(response.body().getData())) {
                            updateOrder(response.body().getData(), orderId);
                        } else if ((response.body().getData() != null && "0".equals(response.body().getData())) || response.body().getMessage().equals("Invalid Data")) {
                            hideProgressDialog();
                            Utils.toast(mContext, "Invalid Order found!");
                            draftOrderFragment(mContext);
                        } else {
                            hideProgressDialog();
                            Utils.toast(mContext, response.body().getMessage());
                        }
                    } else if (response != null && response.body() != null && "01422".equals(response.body().getData())) {
                        hideProgressDialog();
                        Utils.toast(mContext, "Order sending failed for Database  exception!");
                        draftOrderFragment(mContext);
                    } else {
                        // Error bodies are parsed for a server message. If parsing yields nothing
                        // or throws, a generic message is chosen from the HTTP status code.
                        if (response != null && response.errorBody() != null) {
                            hideProgressDialog();
                            try {
                                if (response.errorBody() != null) {
                                    APIError apiError = ErrorUtils.parseError(response);
                                    if (apiError != null) {
                                        Utils.toast(mContext, apiError.message());
                                        Log.e("Login error", "Code: " + response.code() + " Message: " + response.message());
                                        ErrorMessage.checkHttpUrlErrorMsg(response.code(), mContext);
                                    } else
                                        ErrorMessage.checkHttpUrlErrorMsg(response.code(), mContext);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorMessage.checkHttpUrlErrorMsg(response.code(), mContext);
                            }

                        } else {
                            hideProgressDialog();
                            ErrorMessage.checkHttpUrlErrorMsg(response.code(), mContext);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while reading the body lands here and is reported as a generic
                    // error, with the dialog dismissed.
                    e.printStackTrace();
                    hideProgressDialog();
                    ErrorMessage.checkErrorMessage(e, mContext);
                }

            }

            @Override
            public void onFailure(Call<ResponseWrapperObject<String>> call, Throwable error) {
                // No response is available here, so the user message is derived from the
                // throwable.
                Log.e(TAG, Log.getStackTraceString(error));
                hideProgressDialog();
                ErrorMessage.checkErrorMessage(error,mContext);
            }
        });
    }

    /**
     * Marks the local order orderId as sent, storing the server's order number and the current
     * date-time. Navigation to the sent page happens only if at least one row changed, and a
     * failure is only logged. The database is closed in finally whether or not the update
     * succeeds.
     */
    private void updateOrder(String orderNo, String orderId) {
        try {
            //Open or  create database
            dbHelper.open();
            ContentValues cv = new ContentValues();
            cv.put("order_status", SENT_ORDER_STATUS);
            cv.put("order_no", orderNo);
            cv.put("order_date", DateUtil.getTodaysDateTime());

            int status = dbHelper.updateOrder(cv, orderId);
            Log.i(TAG, " updated:: " + status);
            hideProgressDialog();
            if (status > 0) {
                sentOrderFragment();
            }
        } catch (Exception ex) {
            hideProgressDialog();
            Log.e(TAG, ex.getMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * The request uses the server order number, not the local id, so it needs an order that
     * already has an order number.
     */
    public void getOrderStatus(final Order order) {

        pDialog.setMessage(mContext.getString(R.string.loading));
        showProgressDialog();

        Call<ResponseWrapperObject<String>> call = apiServices.getOrderStatus(
                SharedPreferencesHelper.getLastUserId(mContext),
                SharedPreferencesHelper.getCompanyCode(mContext),
                order.getOrderNo(),
                SharedPreferencesHelper.getToken(mContext));

        call.enqueue(new Callback<ResponseWrapperObject<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapperObject<String>> call, Response<ResponseWrapperObject<String>> response) {
                try {
                    // Requires status OK (case-insensitive) and message SUCCESS exactly; anything
                    // else shows a failure alert.
                    if (response != null && response.body() != null && response.body().getStatus().equalsIgnoreCase("OK") && response.body().getMessage().equals("SUCCESS")) {
                        Log.e(TAG, response.body().getData().toString());
                        String orderStatus = response.body().getData().toString();

                        hideProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        new CustomAlertDialog(mContext, builder, "Sent Order Status");
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View convertView = inflater.inflate(R.layout.sent_order_status, null);

                        TextView txtOrderNo = convertView.findViewById(R.id.txtOrderNo);
                        txtOrderNo.setText(order.getOrderNo());
                        TextView txtDeliveryDate = convertView.findViewById(R.id.txtDeliveryDate);
                        txtDeliveryDate.setText(order.getDeliveryDate());
                        TextView txtOrderStatus = convertView.findViewById(R.id.txtOrderStatus);
                        txtOrderStatus.setText(orderStatus);


                        builder.setView(convertView);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        // getButton returns null until the dialog is shown, so the positive button
                        // is styled only after show().
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                        positiveButton.setTextColor(ContextCompat.getColor(mContext, R.color.White));

                    } else {
                        hideProgressDialog();
                        AlertMessage.showMessage(mContext, "Order  Status", " Order  Status Failed!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapperObject<String>> call, Throwable error) {
                hideProgressDialog();
                ErrorMessage.checkServerErrorMsg(error,mContext);
            }
        });

    }

    /**
     * Rebuilds the product code and quantity pairs of one local order, which is the shape
     * createOrderMsg and createOrderSMS serialize. Returns an empty list when there are no rows or
     * a read fails, and closes the cursor and database either way.
     */
    ArrayList<ProductModel> getOrderSummary(String orderId) {
        String prodCode;
        String orderQty;
        Cursor cursor = null;
        ArrayList<ProductModel> orderList = new ArrayList<>();

        try {
            dbHelper.open();
            cursor = dbHelper.getOrderSummary(orderId);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // moveToFirst positions the cursor once, and the loop then advances getCount()
                // times, so each row is read exactly once.
                for (int i = 0; i < cursor.getCount(); i++) {
                    prodCode = cursor.getString(cursor.getColumnIndex("product_code"));
                    orderQty = cursor.getString(cursor.getColumnIndex("order_qty"));
                    ProductModel item = new ProductModel();
                    item.setProductCode(prodCode);
                    item.setQty(orderQty);
                    orderList.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }

        return orderList;
    }

    /**
     * CLEAR_TOP reuses an existing MainActivity and drops activities above it. The extras select
     * the order fragment and its sent-orders page.
     */
    private void sentOrderFragment() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FRAGMENT_INDEX", Utils.ORDER_FRAGMENT_INDEX);
        //0= Draft, Position=1 for sent order
        intent.putExtra("ORDER_FRAGMENT_POSITION", Utils.SENT_ORDER_FRAGMENT_INDEX);
        mContext.startActivity(intent);
    }

    /**
     * The guards make show and hide safe to call from several branches without showing twice or
     * dismissing a dialog that is not showing.
     */
    private void showProgressDialog() {
        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Static twin of sentOrderFragment that opens the draft-orders page instead.
     */
    private static void draftOrderFragment(Context mContext) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FRAGMENT_INDEX", Utils.ORDER_FRAGMENT_INDEX);
        //0= Draft, 1=for sent order
        intent.putExtra("ORDER_FRAGMENT_POSITION", Utils.DRAFT_ORDER_FRAGMENT_INDEX);
        mContext.startActivity(intent);
    }

    private void popupDialog() {
    }



}
