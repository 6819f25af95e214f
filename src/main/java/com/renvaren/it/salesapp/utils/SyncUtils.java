/*
 * Fetches product data from the server and writes it into the local SQLite database.
 * getProductCount asks the server for a count and passes the raw value to the caller's
 * ProductCountImpl. syncProducts fetches the product list and, if it is not empty, hands it to the
 * inner SyncDatabase task, which inserts or updates every row in one transaction. Only after that
 * transaction succeeds does the task store the server date, the newest product version and a
 * "prod" flag in shared preferences. Both requests send the same four stored values: last user id,
 * company code, product version and token.
 */
package com.renvaren.it.salesapp.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.impl.ProductCountImpl;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.networking.APIClient;
import com.renvaren.it.salesapp.networking.APIServices;
import com.renvaren.it.salesapp.networking.ResponseWrapperArray;
import com.renvaren.it.salesapp.networking.ResponseWrapperObject;
import com.renvaren.it.salesapp.views.UI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncUtils {

    public static final String TAG = "SyncUtils";
    /**
     * Dialog shown by syncProducts; every response and failure path dismisses it.
     */
    CustomProgressDialog progressBar;
    private APIServices apiServices;
    /**
     * Set by dbInit; the inner SyncDatabase task uses this same instance, opening it in
     * doInBackground and closing it in onPostExecute.
     */
    private DatabaseHelper dbHelper;
    Context mContext;
    /**
     * Replaced with a fresh ContentValues for every existing product that SyncDatabase updates.
     */
    private ContentValues values;
    public String count = null;
    ProductCountImpl productCount;


    /**
     * The context is used for preferences, toasts, dialogs and the database helper; the Retrofit
     * service comes from the shared APIClient instance.
     */
    public SyncUtils(Context mContext) {
        this.mContext = mContext;
        apiServices = APIClient.getInstance().create(APIServices.class);
    }

    /**
     * The count arrives asynchronously through productCount.getCount; if the request fails, that
     * callback is never called.
     */
    public void getProductCount(final ProductCountImpl productCount) {
        apiServices.getProductCount(
                SharedPreferencesHelper.getLastUserId(mContext),
                SharedPreferencesHelper.getCompanyCode(mContext),
                SharedPreferencesHelper.getProdVersion(mContext),
                SharedPreferencesHelper.getToken(mContext))
                .enqueue(new Callback<ResponseWrapperObject<String>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapperObject<String>> call, Response<ResponseWrapperObject<String>> response) {
                        try {
                            if (response.body() != null && response.isSuccessful()) {
                                Log.e("SyncUtils", response.toString());
                                // If the body carries no data this throws, and the outer catch
                                // prints it and reports it to Crashlytics.
                                String message = response.body().getData().toString();
                                Log.e("ERROR", "" + message);
                                productCount.getCount(message);
                            } else {

                                try {
                                    // The HTTP status message is shown only when
                                    // ErrorUtils.parseError returns a non-null result; an
                                    // exception while parsing is printed and swallowed.
                                    if (ErrorUtils.parseError(response) != null) {
                                        Log.e(" error", "Code: " + response.code() + " Message: " + response.message());
                                        Utils.toast(mContext, response.message());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapperObject<String>> call, Throwable t) {
                        t.printStackTrace();
                        // Network-level failures such as timeouts or no connection arrive here,
                        // not in onResponse.
                        ErrorMessage.checkServerErrorMsg(t, mContext);
                    }
                });
    }

    /**
     * serverDate is stored as the last sync date only after all rows are committed; txtProdCount,
     * which may be null, is the on-screen counter that is reduced by the number of rows written.
     */
    public void syncProducts(boolean fullSync, final String serverDate, final TextView txtProdCount) {
        // Must run before SyncDatabase starts, because doInBackground uses dbHelper without
        // creating it.
        dbInit();
        progressBar = UI.show(mContext);
        Log.e("TAG", "getProductCount");
        Log.e("SyncUtils", "rfd:" + SharedPreferencesHelper.getProdVersion(mContext) );
        Log.e("SyncUtils", "rfId:" + SharedPreferencesHelper.getLastUserId(mContext) );

                apiServices.getProducts(
                        SharedPreferencesHelper.getLastUserId(mContext),
                        SharedPreferencesHelper.getCompanyCode(mContext),
                        SharedPreferencesHelper.getProdVersion(mContext),
                        SharedPreferencesHelper.getToken(mContext))
                        .enqueue(new Callback<ResponseWrapperArray<ProductModel>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapperArray<ProductModel>> call, Response<ResponseWrapperArray<ProductModel>> response) {
                                if (response.body() != null && response.isSuccessful()) {
                                    // A null or empty list starts no database work and only shows
                                    // the "record available" message.
                                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                                        try {
                                            // The list is passed as the only varargs element,
                                            // which is why doInBackground reads lists[0].
                                            new SyncDatabase(mContext, serverDate, txtProdCount).execute(response.body().getData());
                                        } catch (Exception e) {
                                            e.fillInStackTrace();
                                            Crashlytics.logException(e);
                                        }
                                    } else {
                                        Utils.toast(mContext, mContext.getString(R.string.record_available_msg));
                                    }
                                    // execute() has already run onPreExecute on this thread, so
                                    // the task's own dialog is showing before this one is
                                    // dismissed.
                                    if (progressBar != null) {
                                        progressBar.dismissAllowingStateLoss();
                                    }

                                } else {
                                    if (progressBar != null) {
                                        progressBar.dismissAllowingStateLoss();
                                    }
                                    try {
                                        if (ErrorUtils.parseError(response) != null) {
                                            Utils.toast(mContext, response.message());
                                        }
                                        Log.e(" error", "Code: " + response.code() + " Message: " + response.message());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapperArray<ProductModel>> call, Throwable t) {
                                Log.e("getProducts", "onFailure: " + t.getMessage());
                                t.printStackTrace();
                                ErrorMessage.checkServerErrorMsg(t, mContext);
                                if (progressBar != null) {
                                    progressBar.dismissAllowingStateLoss();
                                }
                            }
                        });

    }

    /**
     * Each call replaces dbHelper with a new DatabaseHelper.
     */
    public void dbInit() {
        dbHelper = new DatabaseHelper(mContext);
    }

    /**
     * An inner, non-static class, so it can use the outer dbHelper and values. Its own mContext
     * field hides the outer one.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncDatabase extends AsyncTask<List<ProductModel>, Void, Integer> {


        Context mContext;
        String serverData;
        TextView txtProdCount = null;
        CustomProgressDialog progressBar;

        SyncDatabase(Context mContext, String serverData, TextView txtProdCount) {
            this.mContext = mContext;
            this.serverData = serverData;
            this.txtProdCount = txtProdCount;
        }

        @Override
        protected Integer doInBackground(List<ProductModel>[] lists) {
            dbHelper.open();
            // With a single transaction, either every product row is kept or none is.
            // endTransaction below commits only if setTransactionSuccessful was reached.
            dbHelper.getSqliteIns().beginTransaction();
            int count = 0;
            Log.d("SyncDatabase", "doInBackground: " + lists[0].size());
            try {
                for (ProductModel model : lists[0]) {
                    // Every product is stored with the insulin flag 0, whatever the server sent,
                    // both on insert and on update.
                    model.setIsInsulin(0);
                    // CHECKING IF A PRODUCT IS EXISTED THEN INSERT OR UPDATE
                    if (!dbHelper.isExistProduct(model.getProductCode())) {
                        dbHelper.createProduct(model);
                        count++;
                        Log.e("SyncUtils", "Record insert:: " + count);
                    } else {
                        //SET VALUES TO DB TABLE
                        values = new ContentValues();
                        values.put("product_code", model.getProductCode());
                        values.put("product_name", model.getProductName());
                        values.put("pack_size", model.getPackSize());
                        values.put("unit_tp", model.getTp());
                        values.put("unit_vat", model.getUnitVat());
                        values.put("product_status", model.getStatus());
                        values.put("product_version", model.getProductVersion());
                        // Each update resets the favorite mark, so a product the user marked as
                        // favorite loses that mark after a sync.
                        values.put("is_favorite", 0);
                        values.put("insulin", model.getIsInsulin());

                        // Rows are matched by product code, which is the same key the existence
                        // check above uses.
                        dbHelper.updateProductInfo(values, model.getProductCode());
                        count++;

                    }
                }
                dbHelper.getSqliteIns().setTransactionSuccessful();
                // Stored inside the try block, so a failed sync keeps the previous last date.
                SharedPreferencesHelper.setLastDate(mContext, serverData);
            } catch (Exception e) {
                Log.e("SyncUtils", "Data Insertion Problem.");
                Crashlytics.logException(e);
                // the rolled-back writes count for nothing
                count = 0;
                // A Toast must be shown on the main thread, and this code runs on a worker thread,
                // so it is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.data_inserting_problem), Toast.LENGTH_LONG).show();
                    }
                });
            }
            Log.d("SyncUtils", "SyncUtils=" + serverData);
            // Reached on both the success path and the error path. Without
            // setTransactionSuccessful, this rolls back every write made in the loop.
            dbHelper.getSqliteIns().endTransaction();
            Log.d("SyncUtils", "SyncUtils=" + count);
            return count;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = UI.show(mContext);
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            // This dialog was created in onPreExecute, which always runs before this method.
            progressBar.dismissAllowingStateLoss();
            // syncProducts starts the task only with a non-empty list, so 0 here means the
            // transaction failed; the user then sees this toast as well as the one posted from
            // doInBackground.
            if (count > 0) {
                // The highest product version now in the table becomes the version that the next
                // getProducts and getProductCount requests send.
                String prodVer = dbHelper.maxProdVersion();
                SharedPreferencesHelper.setProdVersion(mContext, prodVer);
                SharedPreferencesHelper.setProd(mContext, "prod");
                if (txtProdCount != null) {
                    // Empty text counts as 0. Example: "120" with count 50 shows 70, while "30"
                    // with count 50 gives -20, which is clamped to 0.
                    int productCount = Integer.parseInt("".equals(txtProdCount.getText().toString()) ? "0" : txtProdCount.getText().toString());
                    productCount -= count.intValue();
                    txtProdCount.setText(String.valueOf(productCount < 0 ? 0 : productCount));
                }
                Utils.toast(mContext, mContext.getString(R.string.complete_full_sync));

            } else {
                Utils.toast(mContext, mContext.getString(R.string.data_inserting_problem));
            }
            // Closed only after maxProdVersion has read the table, so this close must stay at the
            // end of the method.
            dbHelper.close();

        }
    }

}
