/*
 * Provides a settings screen that shows how many products the server reports for the stored user,
 * company and product version, and offers actions to sync products, delete local products, reset
 * the login, open an update link and expand an inline password-change form. onCreateView inflates
 * the layout and finds the views, and onActivityCreated then requests the product count and wires
 * the remaining buttons, so the views must already be found by then. Shared preferences hold the
 * user id, company code, product version and token that every request sends, and the reset and
 * delete actions rewrite those same values. Requests go through Retrofit's enqueue, and their
 * callbacks write into txtProdCount and show toasts on mContext.
 */
package com.renvaren.it.salesapp.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaren.it.salesapp.LoginActivity;
import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.networking.APIClient;
import com.renvaren.it.salesapp.networking.APIServices;
import com.renvaren.it.salesapp.networking.ResponseWrapperArray;
import com.renvaren.it.salesapp.networking.ResponseWrapperObject;
import com.renvaren.it.salesapp.utils.CustomProgressDialog;
import com.renvaren.it.salesapp.utils.ErrorMessage;
import com.renvaren.it.salesapp.utils.ErrorUtils;
import com.renvaren.it.salesapp.utils.SyncUtils;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.views.UI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lifecycle order matters here: onCreate builds the API service and database helper, onCreateView
 * finds the views, and onActivityCreated uses both to fetch the count and attach most click
 * listeners.
 */
public class SettingsFragment extends Fragment {

    private static final String TAG = "SettingsFragment";
    /**
     * Created once in onCreate; because the instance is retained, it survives configuration
     * changes along with dbHelper.
     */
    private APIServices apiServices;

    private Button btnProductsSync, btnUpdateApplication, btnResetLogin,  btnProductDelete;
    private TextView txtProdCount;
    private DatabaseHelper dbHelper;
    LinearLayout llPasswordChange;
    RelativeLayout rlPasswordChange;
    private Context mContext;
    ImageView imgResetLogin, imgPassEdit;
    /**
     * Expanded-or-collapsed flag per section position, read and flipped by setFragmentForItem; the
     * shown code only uses position 0, the password-change section.
     */
    boolean[] isVisible = new boolean[4];
    /**
     * Routes taps on the password-change row to setFragmentForItem.
     */
    public SettingsClickListener settingsClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the host activity's title each time a new instance is created.
        getActivity().setTitle("Settings");
        mContext = getActivity();
        dbHelper = new DatabaseHelper(mContext);
        apiServices = APIClient.getInstance().create(APIServices.class);
        // Keeps this instance across configuration changes, so fields set here are not rebuilt;
        // only mContext is refreshed, in onAttach.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so every instance starts from the same state and reads everything it
     * needs from shared preferences.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Reassigned on every onCreateView, so the field holds the listener of the latest view;
        // here it is registered only on llPasswordChange.
        settingsClickListener = new SettingsClickListener();

        btnProductsSync = view.findViewById(R.id.btnProductSync);
        btnProductDelete = view.findViewById(R.id.btnProductDelete);
        llPasswordChange = view.findViewById(R.id.llPasswordChange);
        rlPasswordChange = view.findViewById(R.id.rlPasswordChange);
        // Only the row itself gets the shared click listener; the reset button and icon get their
        // own listeners below.
        llPasswordChange.setOnClickListener(settingsClickListener);
        txtProdCount = view.findViewById(R.id.txtProdCount);
        btnResetLogin = view.findViewById(R.id.btnResetLogin);
        btnUpdateApplication = view.findViewById(R.id.btnUpdateApplication);
        imgResetLogin = view.findViewById(R.id.imgResetLogin);
        imgPassEdit = view.findViewById(R.id.imgPassEdit);
        // The reset button and the reset icon lead to the same confirmation dialog, passing the
        // field mContext.
        btnResetLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDefaultValues(mContext);
            }
        });

        imgResetLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDefaultValues(mContext);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The count is only requested when a connection is available; otherwise txtProdCount keeps
        // its layout text and a toast explains why.
        if( Utils.isConnected(mContext)) {
            getProductCount();
        } else {
            Utils.toast(mContext, getString(R.string.internet_connection_error_msg));
        }

        // These listeners are attached here rather than in onCreateView, which works because
        // onCreateView has already assigned the buttons.
        btnProductsSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isConnected(mContext)) {
                    // Sync is delegated to SyncUtils with isFullSync set to true, today's date
                    // from serverDate() and the count view it may update.
                    SyncUtils syncUtils = new SyncUtils(getContext());
                    syncUtils.syncProducts(true, serverDate(), txtProdCount);
                    Log.d("ServerDate", "settingsFragment=" + serverDate());
                } else {
                    Utils.toast(mContext, getString(R.string.internet_connection_error_msg));
                }
            }
        });

        // Asks for confirmation, then deletes local products and re-requests the server count.
        btnProductDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearProductValues(mContext);
            }
        });

        btnUpdateApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the link stored in the update_app_link string resource with whatever
                    // app handles ACTION_VIEW for it.
                    Uri uri = Uri.parse(getString(R.string.update_app_link));
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Formats the device's current date as two-digit day, two-digit month and four-digit year
     * separated by slashes; fixing the locale keeps the output independent of the device's default
     * locale.
     */
    public String serverDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Always returns 0 at once; the real count arrives later in onResponse and is written into
     * txtProdCount as the server's string, not as an int.
     */
    public int getProductCount() {
        String lastUserid = SharedPreferencesHelper.getLastUserId(mContext);
        String company_id = SharedPreferencesHelper.getCompanyCode(mContext);
        String pVersion = SharedPreferencesHelper.getProdVersion(mContext);
        final String auth_token = SharedPreferencesHelper.getToken(mContext);
        // Sends the stored user id, company code, product version and token; the product version
        // is the one syncProducts and the reset actions keep updating.
        Call<ResponseWrapperObject<String>> call = apiServices.getProductCount(lastUserid, company_id, pVersion, auth_token);
        call.enqueue(new Callback<ResponseWrapperObject<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapperObject<String>> call, Response<ResponseWrapperObject<String>> response) {
                try {
                    // Both a non-null body and a success status are required before the data
                    // string is shown.
                    if (response.body() != null && response.isSuccessful()) {
                        Log.e(TAG, response.toString());
                        String totalProdCount = response.body().getData();
                        txtProdCount.setText(totalProdCount);
                    } else {
                        try {
                            // The toast appears only when ErrorUtils.parseError returns non-null;
                            // otherwise nothing is logged and no message is shown.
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
                }
            }

            // Network or parsing failures are printed and handed to ErrorMessage to report to the
            // user.
            @Override
            public void onFailure(Call<ResponseWrapperObject<String>> call, Throwable t) {
                t.printStackTrace();
                ErrorMessage.checkServerErrorMsg(t, mContext);
            }

        });
        return 0;
    }

    /**
     * Downloads products newer than the stored product version, inserts or updates each in the
     * local database, then advances the stored version and lowers the pending count shown on
     * screen.
     */
    public void syncProducts(final boolean isFullSync){
        // The progress dialog is shown before the request and dismissed in every callback branch
        // below.
        final CustomProgressDialog customProgressDialog = UI.show(mContext);
        Log.e(TAG, "rfd:" + SharedPreferencesHelper.getProdVersion(mContext));

        String lastuserID = SharedPreferencesHelper.getLastUserId(mContext);
        String companyCode = SharedPreferencesHelper.getCompanyCode(mContext);
        String pVersion = SharedPreferencesHelper.getProdVersion(mContext);
        final String auth_token = SharedPreferencesHelper.getToken(mContext);

        Call<ResponseWrapperArray<ProductModel>> call = apiServices.getProducts(lastuserID, companyCode,pVersion, auth_token);

        call.enqueue(new Callback<ResponseWrapperArray<ProductModel>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseWrapperArray<ProductModel>> call, @NonNull Response<ResponseWrapperArray<ProductModel>> response) {
                // Success here checks only the status code; a body with null or empty data leads
                // to the no-records toast.
                if (response.isSuccessful()) {
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        int recordsCount = 0;
                        try {
                            List<ProductModel> products = response.body().getData();
                            Log.e("RESULT: ",products.get(0).getProductCode());

                            // Each product is handled on its own, so one failing row shows a toast
                            // and the loop moves on to the next.
                            for (ProductModel product : products) {
                                try {
                                    // Product names ending in "s" are flagged as insulin
                                    String productname = product.getProductName();
                                    if (productname.endsWith("s")) {
                                        product.setIsInsulin(1);
                                    } else {
                                        product.setIsInsulin(0);
                                    }
                                    dbHelper.open();

                                    // Existing product codes are updated column by column; new
                                    // codes are inserted whole with createProduct.
                                    if (dbHelper.isExistProduct(product.getProductCode())) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("product_code", product.getProductCode());
                                        contentValues.put("product_name", product.getProductName());
                                        contentValues.put("pack_size", product.getPackSize());
                                        contentValues.put("unit_tp", product.getTp());
                                        contentValues.put("unit_vat", product.getUnitVat());
                                        contentValues.put("product_status", product.getStatus());
                                        contentValues.put("product_version", product.getProductVersion());
                                        // Both updates and inserts add to recordsCount, which
                                        // later drives the version bump and the count display.
                                        dbHelper.updateProductInfo(contentValues, product.getProductCode());
                                        recordsCount++;

                                    } else {
                                        dbHelper.createProduct(product);
                                        recordsCount++;
                                        Log.e(TAG, "Record insert:: "+recordsCount);
                                    }

                                } catch (Exception e) {
                                    Log.e(TAG, "Data Insertion Problem.");
                                    Toast.makeText(mContext, mContext.getString(R.string.data_inserting_problem),
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                            // Only when at least one product was written does the stored version
                            // advance, so a fully failed batch is requested again on the next
                            // sync.
                            if (recordsCount > 0) {
                                // The highest product version now in the database becomes the
                                // version sent on the next request, so the next sync only fetches
                                // newer products.
                                String prodVersion = dbHelper.maxProdVersion();
                                SharedPreferencesHelper.setProdVersion(mContext, prodVersion);
                                SharedPreferencesHelper.setProd(mContext, "prod");
                                // Subtracts the rows just synced from the displayed pending count;
                                // for example "120" with 30 records gives 90, 150 records would
                                // give -30 and is clamped to 0, and empty text counts as 0.
                                String productcount = txtProdCount.getText().toString().equals("") ? "0" : txtProdCount.getText().toString();
                                int decreaseProductcount = Integer.parseInt(productcount) - recordsCount;
                                decreaseProductcount = decreaseProductcount < 0 ? 0: decreaseProductcount;
                                txtProdCount.setText(String.valueOf(decreaseProductcount));
                                // isFullSync only chooses which success message appears; the
                                // download and storage steps are the same for both.
                                if (!isFullSync) {
                                    Toast.makeText(mContext, mContext.getString(R.string.sync_product_msg),
                                            Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(mContext, "Full Sync Complete!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.data_inserting_problem),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {

                        } finally {
                            // Closes the database in every case, including when the outer catch
                            // swallows an error.
                            dbHelper.close();
                        }

                    } else {
                        Utils.toast(mContext, mContext.getString(R.string.record_available_msg));
                    }
                    customProgressDialog.dismiss();
                } else {
                    // The dialog is closed before the error is parsed, so a failure in parsing
                    // cannot leave it on screen.
                    customProgressDialog.dismiss();
                    try {
                        if (ErrorUtils.parseError(response) != null)

                            Utils.toast(mContext, response.message());

                        // Logged regardless of whether parseError returned an error body.
                        Log.e(" error", "Code: " + response.code() + " Message: " + response.message());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Covers transport failures such as no connection or a timeout; the dialog is
            // dismissed before the error is reported.
            @Override
            public void onFailure(Call<ResponseWrapperArray<ProductModel>> call, Throwable t) {
                Log.e("getProducts", "onFailure: "+t.getMessage());
                customProgressDialog.dismiss();
                t.printStackTrace();
                ErrorMessage.checkServerErrorMsg(t, mContext);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // the retained instance is attached again to each new activity
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both ids open a new PasswordChangeFragment at position 0 with reset false, so the second tap
     * on either closes the section again.
     */
    private class SettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llPasswordChange:
                    PasswordChangeFragment passwordChangeFragment = new PasswordChangeFragment();
                    setFragmentForItem(passwordChangeFragment, 0, false, 0);
                    break;
                case R.id.imgPassEdit:
                    PasswordChangeFragment callPasswordFragment = new PasswordChangeFragment();
                    setFragmentForItem(callPasswordFragment, 0, false, 0);
                    break;
            }
        }
    }

    /**
     * Toggles the section at position: the first tap pops the back stack, shows the container and
     * adds the fragment under the tag "fragment0", and a second tap pops and hides it. With reset
     * true it always loads, tagging the entry with position and count, for example "fragment02"
     * for position 0 and count 2.
     */
    public void setFragmentForItem(Fragment fragmentClass, int position, boolean reset,int count) {

        // Insert the fragment by replacing any existing fragment
        FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
        // Expanded and not reset means this tap collapses the section, so nothing new is added.
        if (isVisible[position] && !reset) {
            setAllVisibilityGone(position);
            isVisible[position] = false;
        } else if (!reset) {
            // Closes everything else first so only the requested section ends up open.
            setAllVisibilityGone(position);
            isVisible[position] = true;
            int id = setVisibilitiesAndGetId(position);
            fragmentManager.setCustomAnimations(R.anim.enter_animation, R.anim.stay_animation, R.anim.stay_animation,
                    R.anim.exit_animation).replace(id, fragmentClass).addToBackStack("fragment" + (position)).commit();
        } else {
            // The reset path skips the visibility flag, so isVisible is left as it was.
            int id = setVisibilitiesAndGetId(position);
            fragmentManager.setCustomAnimations(R.anim.enter_animation, R.anim.stay_animation, R.anim.stay_animation,
                    R.anim.exit_animation).replace(id, fragmentClass).addToBackStack("fragment" + (position)+count).commit();
        }
    }

    /**
     * Clears the flags of other sections, pops every back-stack entry and hides the
     * password-change container.
     */
    public void setAllVisibilityGone(int exceptThis) {
        // The loop bound of 1 means only index 0 is ever cleared, and only when exceptThis is not
        // 0.
        for (int i = 0; i < 1; i++) {
            if (i != exceptThis) {
                isVisible[i] = false;
            }
        }
        // One pop is queued per entry counted at the start; popBackStack is asynchronous, so the
        // count does not shrink while the loop runs.
        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        rlPasswordChange.setVisibility(View.GONE);
    }

    /**
     * Shows the container for the position and returns its id for the fragment transaction; any
     * position other than 0 returns 0.
     */
    public int setVisibilitiesAndGetId(int position) {
        int fragmentLoadId = 0;

        if(position == 0) {
            rlPasswordChange.setVisibility(View.VISIBLE);
            fragmentLoadId = R.id.containerPasswordChange;
        }
        return fragmentLoadId;
    }

    /**
     * Confirms with the user, then wipes the saved login, company, product version and sync date,
     * deletes products and orders, and sends the user to LoginActivity; it uses the passed
     * context, which shadows the field.
     */
    public void clearDefaultValues(final Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(mContext.getString(R.string.delete_all_master_data));
        builder.setMessage(mContext.getString(R.string.delete_all_alert));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Preferences are cleared before the database work, so if a delete throws
                        // they stay cleared while the tables and the current screen remain.
                        SharedPreferencesHelper.setLastUserID(mContext, "");
                        SharedPreferencesHelper.setLastPassword(mContext, "");
                        SharedPreferencesHelper.setISLogin(mContext, Utils.IS_LOGIN_FAILED_VALUE);
                        SharedPreferencesHelper.setSaveLogin(mContext, false);
                        SharedPreferencesHelper.setCompanyCode(mContext, "");
                        // Version "0" makes the next product request start from the beginning.
                        SharedPreferencesHelper.setProdVersion(mContext, "0");
                        SharedPreferencesHelper.setProd(mContext, Utils.NO_PRODUCT_SYNC);
                        SharedPreferencesHelper.setLastDate(mContext, "01/01/1970");

                        // A separate helper is opened and closed here rather than using the field,
                        // so this block manages its own connection.
                        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
                        try {
                            dbHelper.open();
                            dbHelper.deleteAllProducts();
                            dbHelper.deleteOrderDetails();
                            dbHelper.deleteOrderMaster();

                            Utils.toast(mContext, "Login reset successfully!");
                            // The current activity is finished before the login screen is started,
                            // so back navigation does not return to the settings.
                            getActivity().finish();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "" + e.getMessage());
                        } finally {
                            dbHelper.close();
                        }
                    }
                });
            }
        });

        // Cancel does nothing; the dialog simply closes.
        builder.setNegativeButton("Cancel", new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Confirms with the user, then resets the company code, product version, sync flag and last
     * date to their defaults and deletes only the products table; login details and orders are
     * kept.
     */
    public void clearProductValues(final Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(mContext.getString(R.string.delete_all_master_data));
        builder.setMessage(mContext.getString(R.string.delete_all_alert));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferencesHelper.setCompanyCode(mContext, Utils.DEFAULT_COMPANY_CODE);
                        SharedPreferencesHelper.setProdVersion(mContext, Utils.SYNC_VERSION_DEFAULT);
                        SharedPreferencesHelper.setProd(mContext, Utils.NO_PRODUCT_SYNC);
                        SharedPreferencesHelper.setLastDate(mContext, "01/01/1970");

                        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
                        try {
                            dbHelper.open();
                            dbHelper.deleteAllProducts();
                            Utils.toast(mContext, "Product delete successfully!");
                            // Re-requests the server count right after the delete, using the
                            // defaults just written to preferences.
                            getProductCount();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "" + e.getMessage());
                        } finally {
                            dbHelper.close();
                        }
                    }
                });
            }
        });

        // Cancel leaves preferences and products untouched.
        builder.setNegativeButton("Cancel", new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }
}
