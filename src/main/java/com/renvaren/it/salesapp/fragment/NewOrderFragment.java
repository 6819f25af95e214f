/*
 * Collects the header of a new order (delivery date, delivery time and product type) and hands it
 * to OrderDetailsActivity as an Order extra when the add button is pressed. The date field starts
 * at today and can change in two ways. The arrow buttons step it one day through
 * changeDisperseDate. Tapping the field opens a DatePickerDialog whose listener writes the picked
 * date back. Every path reads and writes the field as dd/MM/yyyy text, so the patterns must stay
 * in step. The year, month and day fields are shared between setDisperseDate, which seeds the
 * dialog, and the listener, which stores the pick.
 */
package com.renvaren.it.salesapp.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.renvaren.it.salesapp.MainActivity;
import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.impl.OnMenuSelectedListener;
import com.renvaren.it.salesapp.order.activity.OrderDetailsActivity;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.AlertMessage;
import com.renvaren.it.salesapp.utils.DateUtil;
import com.renvaren.it.salesapp.utils.FontsUtil;
import com.renvaren.it.salesapp.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewOrderFragment extends Fragment implements View.OnClickListener
{
    private Button btnNewOrder;
    private EditText edtDeliveryDate;
    private Switch swDeliveryTime;
    OnMenuSelectedListener mOnMenuSelected;
    /**
     * Last date fed to or chosen in the picker; month is zero-based, as in Calendar.
     */
    private int year;
    private int month;
    private int day;
    private Context mContext;
    RadioGroup radioGroup;
    public static NewOrderFragment newInstance(String param1, String param2) {
        NewOrderFragment fragment = new NewOrderFragment();
        return fragment;
    }
    public NewOrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as radioCurrStatus
        // survive a rotation.
        setRetainInstance(true);
        // The host activity must be a MainActivity, otherwise the cast on the next line throws
        // ClassCastException.
        mContext = getActivity();
        ((MainActivity) getActivity()).setTitle("New Order");

    }
    private ImageButton imgNext,imgPrevious;
    /**
     * Product type sent with the order; it starts as all products and is changed only by the radio
     * group listener below.
     */
    public int radioCurrStatus=Utils.RADIO_ALL_PRODUCT;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_order, container, false);
        edtDeliveryDate = view.findViewById(R.id.edtDisparseDate);
        imgNext = view.findViewById(R.id.imgNext);
        imgPrevious = view.findViewById(R.id.imgPrevious);
        swDeliveryTime = view.findViewById(R.id.sDeliveryTime);
        btnNewOrder = view.findViewById(R.id.btnAddProduct);
        radioGroup = view.findViewById(R.id.radio_group);

        FontsUtil fontsUtil = new FontsUtil(mContext);
        Typeface tf = fontsUtil.getCustomFont();
        edtDeliveryDate.setTypeface(tf);
        swDeliveryTime.setTypeface(tf);
        // Both arrow buttons do nothing while the field is empty, since an empty string cannot be
        // parsed as a date.
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtDeliveryDate.getText().toString().length() > 0) {
                    changeDisperseDate(edtDeliveryDate.getText().toString(), R.id.imgNext);
                }
            }
        });
        imgPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtDeliveryDate.getText().toString().length() > 0) {
                    changeDisperseDate(edtDeliveryDate.getText().toString(), R.id.imgPrevious);
                }
            }
        });
        swDeliveryTime
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Log.e("Dev:: ",""+isChecked);
                        if (isChecked) {
                            swDeliveryTime.setChecked(true);
                        } else {
                            swDeliveryTime.setChecked(false);
                        }
                    }
                });
        // The Order is built only after validateNewOrder passes. Customer code, name and discount
        // come from shared preferences, and the rest comes from the form.
        btnNewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateNewOrder(edtDeliveryDate.getText().toString()))
                {
                    Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
                    Order order = new Order();
                    order.setCustcode(SharedPreferencesHelper.getLastUserId(getActivity()));
                    order.setCustName(SharedPreferencesHelper.getUserName(mContext));
                    order.setDeliveryDate(edtDeliveryDate.getText().toString());
                    // Switch on means evening delivery; off means morning.
                    if(swDeliveryTime.isChecked()){
                        order.setDeliveryTime(Utils.EVENING);
                    }
                    else{
                        order.setDeliveryTime(Utils.MORNING);
                    }
                    order.setDisPercent(SharedPreferencesHelper.getCustDiscount(mContext));
                    order.setProductType(radioCurrStatus);
                    i.putExtra("order",order);
                    startActivity(i);
                }
            }
        });
        // Only the two known radio ids change the status; any other id leaves the previous value
        // in place.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.all_product:
                        radioCurrStatus = Utils.RADIO_ALL_PRODUCT;
                        break;
                    case R.id.ins_product:
                        radioCurrStatus = Utils.RADIO_INS_PRODUCT;
                        break;
                }
            }
        });
        Log.d("TAGU",""+radioCurrStatus);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The dd/MM/yyyy pattern here must match the one parsed by changeDisperseDate and written
        // by the picker listener.
        edtDeliveryDate.setText(DateUtil.getToday("dd/MM/yyyy"));
        // Clicks on the field go to this fragment's onClick, which opens the date picker.
        edtDeliveryDate.setOnClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnMenuSelectedListener or this cast throws
        // ClassCastException; the reference is dropped again in onDetach.
        if (context instanceof Activity){
            mOnMenuSelected =(OnMenuSelectedListener) context;
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mOnMenuSelected = null;
    }

    /**
     * Receives the dialog's pick, rebuilds it as dd/MM/yyyy text and accepts it only if it is
     * today or a later day.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int dateYear, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            year = dateYear;
            month = monthOfYear;
            day = dayOfMonth;
            Date selectedDate = null;
            // DatePicker months run from zero, so one is added before formatting.
            String mydate = Utils.checkDigit(day) + "/"
                    + Utils.checkDigit(month + 1) + "/" + year;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                selectedDate = sdf.parse(mydate);
                Log.d("......date.." + selectedDate, "===");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A pick of today parses to midnight, which is already behind currentTimeMillis. Only
            // the string comparison with todayDate lets today through, which is why both sides are
            // formatted with the same pattern. Any later day parses to a midnight still ahead of
            // now and passes the time test.
            String selDate = sdf.format(selectedDate);
            String todayDate = new SimpleDateFormat("dd/MM/yyyy").format(cal
                    .getTime());
            // Past dates are rejected and replaced by today's date
            if (System.currentTimeMillis() < selectedDate.getTime()
                    || todayDate.equalsIgnoreCase(selDate)) {
                edtDeliveryDate.setText(mydate);
            } else {
                AlertMessage.showMessage(getActivity(), "Delivery Date",
                        getString(R.string.delivery_date_alert));
                // A rejected past date is replaced with today rather than left in the field.
                edtDeliveryDate.setText(todayDate);
            }
        }
    };
    /**
     * Steps the date in the field by one day; type is the id of the button pressed. Text that
     * fails to parse leaves the field unchanged.
     */
    private void changeDisperseDate(String editTextDate, int type) {
        Log.d("delivery Date  ", "" + editTextDate);
        Date date;
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        try {
            date = df.parse(editTextDate);
            if (type == R.id.imgNext) {
                date = Utils.nextDate(date, 1);
                edtDeliveryDate.setText(df.format(date));
            }
            if (type == R.id.imgPrevious) {
                // Going back is allowed only while the shown date's midnight is still ahead of
                // now, which means tomorrow or later. With tomorrow shown, it steps to today. With
                // today shown, midnight today is already past, so the alert appears and the field
                // stays as it is.
                if (date.getTime() > System.currentTimeMillis()) {

                    date = Utils.prevDate(date, 1);
                    edtDeliveryDate.setText(df.format(date));
                } else {
                    AlertMessage.showMessage(mContext, "Delivery Date",
                            getString(R.string.delivery_date_alert));
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    boolean validateNewOrder(String deliveryDate)
    {
        boolean isValid = false;
        // The order counts as valid exactly when the field holds some text; the text is not
        // checked as a date here.
        if(!edtDeliveryDate.getText().toString().equalsIgnoreCase("")){
            isValid = true;
        }
        else{
            AlertMessage.showMessage(getActivity(), "New Order ",
                    getString(R.string.delivery_date_title));
            isValid = false;
        }
        return isValid;

    }

    @Override
    public void onClick(View view) {
        // Only the date field is registered with this listener, in onActivityCreated.
        if (view.getId()==R.id.edtDisparseDate)
        {
            setDisperseDate();
        }
    }
    /**
     * Opens the picker at today's date each time, not at the date currently in the field, and
     * records today in the shared year, month and day fields.
     */
    private void setDisperseDate() {
        Calendar mcurrentDate = Calendar.getInstance();
        year = mcurrentDate.get(Calendar.YEAR);
        month = mcurrentDate.get(Calendar.MONTH);
        day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                mDateSetListener, year, month, day);
        datePickerDialog.setTitle(getString(R.string.delivery_date_title));
        datePickerDialog.show();
    }

}
