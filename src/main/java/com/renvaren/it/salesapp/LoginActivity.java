/*
 * Handles sign-in for the sales app. It detects which SIM slots are active, lets the user pick
 * one, and builds a SIM identifier and a device identifier that are sent to the login endpoint
 * with the typed credentials. After a successful server login, the token, credentials, SIM serial
 * and identifier are stored in shared preferences. From then on, a tap on login compares the typed
 * id and password with those stored values and opens the main screen without calling the login
 * endpoint. The fields StSimSerialNumber and hasSim are shared state: slot detection fills hasSim,
 * radio selection fills StSimSerialNumber, and checkLogin will not send a request until both allow
 * it.
 */
package com.renvaren.it.salesapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renvaren.it.salesapp.SMdetect.TelephonyInfo;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.model.CustomerModel;
import com.renvaren.it.salesapp.networking.APIClient;
import com.renvaren.it.salesapp.networking.APIServices;
import com.renvaren.it.salesapp.networking.ResponseWrapperArray;
import com.renvaren.it.salesapp.networking.ResponseWrapperObject;
import com.renvaren.it.salesapp.utils.CustomProgressDialog;
import com.renvaren.it.salesapp.utils.ErrorUtils;
import com.renvaren.it.salesapp.utils.ProductSyncBroadcast;
import com.renvaren.it.salesapp.utils.TempData;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.views.UI;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    private Context mContext;

    private APIServices apiServices;
    private TextView versionInfo;
    private Button btnLogin;
    private TextView simSerialNumber;
    private EditText edtCustomerId, edtPassword, edtMobileNo;
    private CheckBox rememberMe;

    private RadioGroup groupRadio;
    /**
     * Filled by getDeviceIMEI from the first source that yields a non-empty value. It stays null
     * until that method has run.
     */
    String deviceUniqueIdentifier = null;
    /**
     * The same request code is used by all three permission requests, and
     * onRequestPermissionsResult does not check it.
     */
    public int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 2;

    ProductSyncBroadcast productSyncBroadcast;


    /**
     * Set only by simRadio, as "iccid:mccmnc", and reset to null when that read fails. It is sent
     * as SimSerial and saved by setDefaultValues.
     */
    String StSimSerialNumber = null;
    /**
     * x flags slot 0 and y flags slot 1, with 1 meaning an active SIM. It starts at (0,0), so
     * checkLogin treats the device as having no SIM until simNumberGenerate21 has run.
     */
    Point hasSim = new Point();


    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated, so failures during setup are
        // also captured.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_login);
        mContext = this;
        // This must exist before any login tap, because checkLogin and getCustomerInfo both
        // enqueue calls on it.
        apiServices = APIClient.getInstance().create(APIServices.class);

        // initialize must run first: setFooterInfo and grantPermission use views that it binds,
        // and the detection run by grantPermission enables or disables groupRadio children.
        initialize();
        setFooterInfo();
        grantPermission();


        // StSimSerialNumber is filled only when the user actually selects a slot, so it stays null
        // until one of the radio buttons is tapped.
        groupRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.sim1:
                        firstSim();
                        break;
                    case R.id.sim2:
                        secondSim();
                        break;
                }
            }
        });


        //For the radio  color
        try {
            // States are matched in order. A button without state_enabled gets the black tint and
            // an enabled one gets white, so slots disabled by detection are drawn black.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{

                            new int[]{-android.R.attr.state_enabled}, //disabled
                            new int[]{android.R.attr.state_enabled} //enabled
                    },
                    new int[] {

                            Color.BLACK ,//disabled
                            Color.WHITE //enabled
                    }
            );

            ((RadioButton)findViewById(R.id.sim1)).setButtonTintList(colorStateList);//set the color tint list
            ((RadioButton)findViewById(R.id.sim2)).setButtonTintList(colorStateList);//set the color tint list
        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            // Called here only to fill deviceUniqueIdentifier; the returned value is ignored.
            getDeviceIMEI();
        }catch(Exception e){
            e.printStackTrace();
        }


        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The JSON string built here is discarded; checkLogin builds it again for the
                // request.
                getDeviceInfo();

                String id = edtCustomerId.getText().toString();
                String pass = edtPassword.getText().toString();

                // The remember-me flag is saved before validation, so it changes even when the
                // login attempt that follows fails.
                if(rememberMe.isChecked()){
                  TempData.LAST_USER_ID = id;
                    SharedPreferencesHelper.setSaveLogin(mContext, true);
                } else {
                    SharedPreferencesHelper.setSaveLogin(mContext, false);
                    TempData.LAST_USER_ID = "";
                }

                // Takes the stored-credentials path only when a user id was saved and the login
                // flag holds the success value, both written by setDefaultValues.
                if(!SharedPreferencesHelper.getLastUserId(mContext).equals("") && SharedPreferencesHelper.getIsLogin(mContext).equals(Utils.IS_LOGIN_SUCCESS_VALUE)){
                    if(Utils.loginFormValidation(mContext, edtCustomerId.getText().toString(),edtPassword.getText().toString(), edtCustomerId, edtPassword, edtMobileNo)){
                        // A mismatch in either the id or the password shows an error, and the
                        // server is not contacted.
                        if(!edtCustomerId.getText().toString().equals(SharedPreferencesHelper.getLastUserId(mContext)) || !SharedPreferencesHelper.isLastPassword(mContext, edtPassword.getText().toString()))
                        {
                            Utils.toast(mContext, getString(R.string.login_error));
                        } else {
                            // Customer details are refreshed only when online. The main screen
                            // opens either way, and because the call is asynchronous, finish()
                            // runs before its response arrives.
                            if(Utils.isConnected(mContext)) {
                                getCustomerInfo();
                            }

                            gotoMainActivity();
                            finish();

                        }

                    }
                } else {
                    // The first-login path needs both valid form input and a connection before
                    // checkLogin can send the request.
                    if(Utils.loginFormValidation(mContext, edtCustomerId.getText().toString(),edtPassword.getText().toString(), edtCustomerId, edtPassword, edtMobileNo))
                    {
                        if(Utils.isConnected(mContext)) {
                            checkLogin();
                        } else {
                            Utils.toast(mContext, "Internet is not available");
                        }
                    }
                }

            }
        });
    }

    private void initialize() {
        versionInfo = findViewById(R.id.versionInfo);
        simSerialNumber = findViewById(R.id.simSerialNumber);
        edtCustomerId = findViewById(R.id.edtCustomerId);
        edtPassword = findViewById(R.id.edtPassword);
        edtMobileNo = findViewById(R.id.edtMobileNo);
        btnLogin = findViewById(R.id.btnLogin);

        rememberMe = findViewById(R.id.rememberMe);
        groupRadio = findViewById(R.id.radioGroup);

        Utils.applyCustomFont(mContext, findViewById(R.id.rlLoginLayout));

        // After a stored successful login, the mobile number and SIM choice are hidden because the
        // stored-credentials path does not use them. INVISIBLE keeps the radio group's space in
        // the layout.
        if(!SharedPreferencesHelper.getLastUserId(mContext).equals("") && SharedPreferencesHelper.getIsLogin(mContext).equals(Utils.IS_LOGIN_SUCCESS_VALUE)){
            edtMobileNo.setVisibility(View.GONE);
            groupRadio.setVisibility(View.INVISIBLE);
        } else{
            edtMobileNo.setVisibility(View.VISIBLE);
            groupRadio.setVisibility(View.VISIBLE);
        }

        // The id is prefilled only when a saved id exists and remember-me was stored as true.
        if(!SharedPreferencesHelper.getLastUserId(this).equals("") && SharedPreferencesHelper.getSaveLogin(mContext)){
            rememberMe.setChecked(true);
            edtCustomerId.setText(SharedPreferencesHelper.getLastUserId(this));
        } else {
            rememberMe.setChecked(false);
            edtCustomerId.setText("");
        }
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
     * The identifier falls back in this order: IMEI (or getDeviceId before API 26), then the build
     * serial, then ANDROID_ID. Without READ_PHONE_STATE it returns the literal "error" at once and
     * leaves the field unchanged.
     */
    @SuppressLint("HardwareIds")
    public String getDeviceIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "error";
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.deviceUniqueIdentifier = telephonyManager.getImei();
                } else {
                    this.deviceUniqueIdentifier = telephonyManager.getDeviceId();
                }

                Log.d(TAG, "simRadio: "+deviceUniqueIdentifier);

                // An empty string is treated the same as null, so an empty IMEI still falls
                // through to the serial.
                if (null == deviceUniqueIdentifier || deviceUniqueIdentifier.length() == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceUniqueIdentifier = Build.getSerial();
                    } else {
                        deviceUniqueIdentifier = Build.SERIAL;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.d(TAG, "getDeviceIMEI: "+e.getMessage());
            }
        }

        // This fallback is also reached when the telephony service is absent or when an exception
        // ended the try block early.
        if (null == deviceUniqueIdentifier || deviceUniqueIdentifier.length() == 0) {
            deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        Log.d(TAG, "simRadio:2 "+deviceUniqueIdentifier);

        Log.d(TAG, "getDeviceIMEI:x "+deviceUniqueIdentifier);

        return deviceUniqueIdentifier;
    }

    private void checkLogin() {


        // With no selected SIM and no active slot (hasSim (0,0)), an error dialog is shown and no
        // request is sent.
        if(StSimSerialNumber==null && hasSim!=null && hasSim.x ==0 && hasSim.y ==0){
            alertDialog("You insert a sim or sim card detection error or  permission error.please call customer care.","Error");
            return;

        }else if(StSimSerialNumber==null && hasSim!=null && (hasSim.x ==1 || hasSim.y ==1)){

            String message;
            String number = edtMobileNo.getText().toString().trim();
            if(!number.isEmpty()) {
                message = "Please select SIM 1 or SIM 2 which has this number: " + number + "\n \n***Remember This SIM is need for next login";
                alertDialog(message,"Warning");
            }
            return;
        }

        HashMap<String, Object> queryParam = new HashMap<>();
        queryParam.put("customerId", edtCustomerId.getText().toString());
        queryParam.put("password", edtPassword.getText().toString());
        // The typed number is sent with "+88" placed in front of it, exactly as entered after
        // trimming nothing.
        queryParam.put("mobileNo", "+88" + edtMobileNo.getText().toString());
        queryParam.put("SimSerial", StSimSerialNumber);
        // getDeviceIMEI runs again here, so the identifier is recomputed at request time.
        queryParam.put("ImeiNo", getDeviceIMEI());
        queryParam.put("Deviceinfo", getDeviceInfo());

        // The dialog is dismissed in both onResponse and onFailure. The state-loss-allowing
        // dismiss avoids a crash if the activity state was already saved.
        final CustomProgressDialog progress = UI.show(LoginActivity.this);
        Call<ResponseWrapperObject<String>> call = apiServices.login(queryParam);
        // the request holds the password, so only the customer id is logged
        Log.d(TAG, "checkLogin: "+ edtCustomerId.getText().toString());
        call.enqueue(new Callback<ResponseWrapperObject<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapperObject<String>> call, Response<ResponseWrapperObject<String>> response) {
                progress.dismissAllowingStateLoss();
                try {
                    // A login is accepted only when the body is non-null, the HTTP call succeeded,
                    // the status is "OK" and the message equals "SUCCESS" ignoring case. Any other
                    // message with status OK only shows a toast.
                    if (response.body() != null && response.isSuccessful() && response.body().getStatus().equals("OK")) {
                        Log.e(TAG, response.body().getMessage().toString());

                        if(response.body().getMessage().equalsIgnoreCase("SUCCESS")) {
                            // The token must be stored before getCustomerInfo, because that call
                            // reads it from preferences.
                            SharedPreferencesHelper.setToken(LoginActivity.this, response.body().getData());

                            getCustomerInfo();
                            // Saving the credentials and the success flag here is what enables the
                            // stored-credentials path on later taps.
                            setDefaultValues();
                            gotoMainActivity();
                            finish();
                        }else{
                            Utils.toast(mContext, getString(R.string.login_failed_msgs));
                        }
                    } else {
                        try{
                            if(response.body() != null) {

                                // On a rejected login, the server's failure text is taken from the
                                // data field and shown lowercased. A null data value throws and is
                                // swallowed by the inner catch.
                                alertDialog(response.body().getData().toLowerCase()+"\n \n \n ***If you need any kind of support please call Medical Promotion Officer's  number","Login Failed");

                            }else{
                                Utils.toast(mContext, getString(R.string.login_failed_msg));
                            }
                        }catch(Exception e){
                            e.printStackTrace();


                        }

                    }
                }catch(Exception e){
                    e.printStackTrace();

                }
            }
            @Override
            public void onFailure(Call<ResponseWrapperObject<String>> call, Throwable t) {
                progress.dismissAllowingStateLoss();
                t.printStackTrace();

                // Retrofit delivers network and timeout failures as IOException; anything else,
                // such as a conversion error, is reported as a generic login failure.
                if(t instanceof IOException){
                    Utils.toast(mContext, "Internet Error or Time out! " + t.getMessage());
                } else{
                    Utils.toast(mContext, "Login Failed! " + t.getMessage());
                }
            }


        });
    }

    /**
     * Uses the typed customer id, the default company code and the stored token. Only the first
     * element of the returned array is used.
     */
    private void getCustomerInfo() {

        Call<ResponseWrapperArray<CustomerModel>> call = apiServices.getCustomerInfo(
                edtCustomerId.getText().toString(),
                Utils.DEFAULT_COMPANY_CODE,
                SharedPreferencesHelper.getToken(mContext));

        call.enqueue(new Callback<ResponseWrapperArray<CustomerModel>>() {
            @Override
            public void onResponse(Call<ResponseWrapperArray<CustomerModel>> call, Response<ResponseWrapperArray<CustomerModel>> response) {

                try {
                    if (response != null && response.isSuccessful()) {
                        Log.e(TAG, response.toString());
                        Log.e(TAG, String.valueOf(response.body().getData()));
                        // A null or empty data list shows a not-found toast and leaves the stored
                        // discount and name unchanged.
                        if (response.body().getData() != null && response.body().getData().size() > 0) {
                            try {
                                CustomerModel model = response.body().getData().get(0);

                                if(model != null){
                                    // Missing fields are stored as defaults: the discount becomes
                                    // "0" and the name becomes "TEST".
                                    if(model.getDiscountPercent() != null){
                                        SharedPreferencesHelper.setCustDiscount(mContext, model.getDiscountPercent());
                                    }else{
                                        SharedPreferencesHelper.setCustDiscount(mContext, "0");
                                    }

                                    if(model.getCustomerName() != null){
                                        SharedPreferencesHelper.setUserName(mContext, model.getCustomerName());
                                    }else{
                                        SharedPreferencesHelper.setUserName(mContext, "TEST");
                                    }

                                }

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            Utils.toast(mContext, "Customer information not found!");
                        }

                    } else {
                        try{
                            // The not-found toast appears only when the error body can be parsed;
                            // the code and message are logged either way.
                            if (ErrorUtils.parseError(response) != null)
                                Utils.toast(mContext, "Customer information not found!");

                            Log.e("Login error::", "Code: " + response.code() + " Message: " + response.message());
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapperArray<CustomerModel>> call, Throwable t) {
                t.printStackTrace();
                Log.e("Login error2", "Code: " + t.getMessage());
                Utils.toast(mContext, "Customer information not found!");
            }
        });
    }

    /**
     * Runs only after a successful server login. It also resets the product sync version and the
     * product flag to their defaults, so product data is treated as unsynced again.
     */
    private void setDefaultValues() {
        SharedPreferencesHelper.setLastUserID(mContext, edtCustomerId.getText().toString());
        SharedPreferencesHelper.setLastPassword(mContext, edtPassword.getText().toString());
        SharedPreferencesHelper.setISLogin(mContext, Utils.IS_LOGIN_SUCCESS_VALUE);

        SharedPreferencesHelper.setCompanyCode(mContext, Utils.DEFAULT_COMPANY_CODE);
        SharedPreferencesHelper.setProdVersion(mContext, Utils.SYNC_VERSION_DEFAULT);
        SharedPreferencesHelper.setProd(mContext, Utils.NO_PRODUCT_SYNC);

        SharedPreferencesHelper.setSIMSerial(mContext, StSimSerialNumber);
        SharedPreferencesHelper.setIMEI(mContext, getDeviceIMEI());

        Log.e("ID::", SharedPreferencesHelper.getLastUserId(mContext));
    }

    private void gotoMainActivity(){
        Intent i = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are removed instead of a
        // second copy being stacked on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void setFooterInfo() {
        String version = Utils.getAppVersion(this);
        // The footer is set only when a version string is available; otherwise the TextView keeps
        // its layout text.
        if(version!= null){
            this.versionInfo.setText(Utils.getAppVersion(this)+" © " + getResources().getString(R.string.footer_text));
        }
    }

    /**
     * Without the permission, it requests it and returns. After a grant,
     * onRequestPermissionsResult calls firstSim, so slot 0 is read whichever button was pressed.
     */
    public void firstSim() {

        //checking permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            Log.d(TAG, "grantPermission: ");
            return;
        }


        //getting numbers
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

        // Only the API 22+ branch sets StSimSerialNumber. The older branch only shows text, so
        // checkLogin still sees a null serial.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1) {
            simRadio(0);
        }else {

            String imsiSIM1 = telephonyInfo.getImsiSIM1();

            String networkSIM1 = telephonyInfo.isSIM1Numbr();
            simSerialNumber.setText(" SIM:" + imsiSIM1 + ":" + networkSIM1);


        }




    }


    /**
     * simnumber is the slot index, 0 or 1. An empty slot makes the subscription lookup return
     * null, so getMcc throws; the catch then clears the serial and shows ERROR.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void simRadio(int simnumber){
        try {
            StringBuffer buffer = new StringBuffer();
            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            SubscriptionInfo  subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(simnumber);
            int mcc = subscriptionInfo.getMcc();
            int mnc = subscriptionInfo.getMnc();
            String iccId = subscriptionInfo.getIccId();

            if(iccId!=null && !iccId.isEmpty()){
                // Every F or f is removed, case-insensitively. For example, "12345F" becomes
                // "12345".
                iccId = iccId.replaceAll("(?i)F","");
            }


            // Because the left operand is already a String, mcc and mnc are appended as decimal
            // text rather than added together. For example, mcc 310 and mnc 26 give "12345:31026".
            // As ints, they keep no leading zeros.
            StSimSerialNumber=iccId+':'+mcc+mnc;

            buffer.append("SIM " + iccId + ":" + mcc + mnc);
            simSerialNumber.setText(buffer);

        }catch (Exception e){
            e.printStackTrace();
            StSimSerialNumber=null;
            simSerialNumber.setText("ERROR");
        }
    }



    /**
     * Mirrors firstSim for slot 1. After a permission grant, though, it is firstSim that the
     * result handler calls.
     */
    public void secondSim() {

        //checking permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            Log.d(TAG, "grantPermission: ");
            return;
        }

        //getting numbers
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1) {
            simRadio(1);
        }else {
            String imsiSIM2 = telephonyInfo.getImsiSIM2();
            String networkSIM2 = telephonyInfo.isSIM2Numbr();

            simSerialNumber.setText(" SIM NO:1 : " + imsiSIM2 + "\n Network 1 Code: " + networkSIM2 + "\n");
        }

    }




    /**
     * Runs once at startup. If the permission is missing, slot detection is deferred to
     * onRequestPermissionsResult; a thrown detection error is logged and ignored.
     */
    public void grantPermission() {
        //checking permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            Log.d(TAG, "grantPermission: ");
            return;
        }else{

            try {

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    simNumberGenerate21();
                } else {
                    simNumberGenerate();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Classifies the slots with a code: 1 means only slot 0 is active, 2 means two or more
     * subscriptions, 3 means only slot 1 is active, and the initial 4 (also used for a null or
     * empty list) means none.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void simNumberGenerate21(){
        StringBuffer buffer = new StringBuffer();
        SubscriptionManager subscriptionManager = SubscriptionManager.from(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();


        //count the sim number
        int simNumber=4;
        if(subscriptionInfoList!=null ){

            if(subscriptionInfoList.size()>=2){
                simNumber=2;
            }else if(subscriptionInfoList.size() == 1){
                // With a single subscription, slot 0 is probed first. An empty slot 0 throws and
                // the catch probes slot 1. An exception from that second probe is not caught here.
                try{
                    int mcc = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0).getMcc();
                    Log.d(TAG, "simNumberGenerate21: s"+mcc);
                    simNumber=1;
                }catch (Exception e){
                    int mcc = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1).getMcc();
                    Log.d(TAG, "simNumberGenerate21: c"+mcc);
                    simNumber=3; //right sim
                }
            }
        }

        Log.d(TAG, "simNumberGenerate21: "+simNumber);

        // Each case enables the matching radio children and records the result in hasSim for
        // checkLogin. Child 0 is used for slot 0 and child 1 for slot 1.
        switch (simNumber){
            case 1:
                //left sim active
                groupRadio.getChildAt(0).setEnabled(true);
                groupRadio.getChildAt(1).setEnabled(false);
                groupRadio.getChildAt(1).setClickable(false);
                hasSim.x=1;
                hasSim.y=0;

                break;

            case 2:
                groupRadio.getChildAt(0).setEnabled(true);
                groupRadio.getChildAt(1).setEnabled(true);
                hasSim.x=1;
                hasSim.y=1;
                break;


            case 3:

                groupRadio.getChildAt(0).setEnabled(false);
                groupRadio.getChildAt(1).setEnabled(true);
                groupRadio.getChildAt(0).setClickable(false);
                hasSim.x=0;
                hasSim.y=1;
                break;
            default:
                groupRadio.getChildAt(1).setEnabled(false);
                groupRadio.getChildAt(0).setEnabled(false);
                groupRadio.getChildAt(0).setClickable(false);
                groupRadio.getChildAt(1).setClickable(false);


                simSerialNumber.setText("No Sim card Detected");
                hasSim.x=0;
                hasSim.y=0;

        }

    }

    /**
     * The path for devices before API 22. A button is enabled when its IMSI is non-null, not the
     * text "null" and not empty. hasSim is not touched here, so it stays (0,0).
     */
    public void simNumberGenerate() {
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

        //checking dual sim

        String imsiSIM1 = telephonyInfo.getImsiSIM1();
        String imsiSIM2 = telephonyInfo.getImsiSIM2();
        String networkSIM1 = telephonyInfo.isSIM1Numbr();
        String networkSIM2 = telephonyInfo.isSIM2Numbr();
        boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
        boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

        boolean isDualSIM = telephonyInfo.isDualSIM();

        if (imsiSIM2 != null && !imsiSIM2.equals("null") && !imsiSIM2.isEmpty()) {
            groupRadio.getChildAt(1).setEnabled(true);

        } else {
            groupRadio.getChildAt(1).setEnabled(false);
        }

        if (imsiSIM1 != null && !imsiSIM1.equals("null") && !imsiSIM1.isEmpty()) {
            groupRadio.getChildAt(0).setEnabled(true);
        } else {
            groupRadio.getChildAt(0).setEnabled(false);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, is treated like a denial. On
        // a grant, slot 0 is read first and then detection runs.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                firstSim();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    simNumberGenerate21();
                } else {
                    simNumberGenerate();
                }
        } else {
            displayNeverAskAgainDialog();
            Toast.makeText(this,"TRY AGAIN",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens this app's details page in system settings through a package URI, since the permission
     * can no longer be requested from here. The dialog cannot be dismissed by tapping outside;
     * Cancel just closes it.
     */
    private void displayNeverAskAgainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("We need to phone permission. Please permit the permission through Settings screen.\n\n Select Permissions -> Phone permission Enable");
        builder.setCancelable(false);
        builder.setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", LoginActivity.this.getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }


    /**
     * Returns the build fields as a JSON string, with SDK in its string form. If a put fails, the
     * fields added so far are still returned.
     */
    private String getDeviceInfo(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("MODEL", Build.MODEL);
            jsonObject.put("ID", Build.ID);
            jsonObject.put("Manufacture", Build.MANUFACTURER);
            jsonObject.put("SDK", Build.VERSION.SDK);
            jsonObject.put("Version_Code", Build.VERSION.RELEASE);
            jsonObject.put("app_version", "2.0.2");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The dialog is not cancelable, so only OK closes it.
     */
    private void alertDialog(String msg,String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });



        alertDialogBuilder.show();

    }
}
