/*
 * Static helpers for a sales app's screens, network calls and order arithmetic, with no instances
 * and no state besides constants and the two mutable font-path fields. The form validators check
 * fields in a fixed order, show an alert for the first failure, move focus to that field and
 * return false. Price text goes through parsePrice and parseDiscount, is combined in
 * getProductSubTotal and comes out as a two-decimal string from round. The query builder
 * URL-encodes a parameter map for a POST body, and readResponse collects the reply into one
 * string.
 */
package com.renvaren.it.salesapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * This class contains all the utilities will be use in this project
 */
public class Utils {
    public static final String TAG = "Utils";
    public static final String ACCESS_DENIED = "Access Denied";
    public static final String OK = "OK";
    public static final String CURRENCY = "Tk";
    public static final String DEFAULT_COMPANY_CODE = "1000";
    public static final int MAX_PRODUCT_ORDER_COUNT = 250;
    public static final String SORT_BY_ASC = "ASC";
    public static final String SENT_ORDER_STATUS = "S";
    /**
     * Asset paths that applyCustomFont loads for bold and for all other text. They are not final,
     * so a reassignment changes the fonts of every later call.
     */
    public static String boldFont = "fonts/TitilliumWeb-SemiBold.ttf";
    public static String normalFont = "fonts/TitilliumWeb-Regular.ttf";
    public static final String SYNC_VERSION_DEFAULT = "999";

    public static final int RADIO_ALL_PRODUCT = 0;
    public static final int RADIO_INS_PRODUCT = 1;

    /**
     * Service Response
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String SUCCESS1 = "true";
    public static final String FAILURE = "FAILURE";
    public static final String LOGIN_SUCCESS_MSG = "SUCCESS";
    public static final String SERVICE_RESPONSE_FAILED = "FAILED";
    public static final String SERVICE_RESPONSE_SUCCESS = "OK";
    public static final String IS_LOGIN_FAILED_VALUE = "0";
    public static final String IS_LOGIN_SUCCESS_VALUE = "1";

    /**
     * Delivery-time codes; getDeliveryTime turns them into display words.
     */
    public static final String MORNING = "0";
    public static final String EVENING = "1";

    /**
     * fragment_index
     */
    public static final int DRAFT_ORDER_FRAGMENT_INDEX = 0;
    public static final int SENT_ORDER_FRAGMENT_INDEX = 1;

    public static final int NEW_ORDER_FRAGMENT_INDEX = 0;
    public static final int ORDER_FRAGMENT_INDEX = 1;
    public static final String NO_PRODUCT_SYNC = "noprod";

    /**
     * Separators that createQueryStringForParameters puts between parameters and between each key
     * and its value.
     */
    private static final char PARAMETER_DELIMITER = '&';
    private static final char PARAMETER_EQUALS_CHAR = '=';

    /**
     * Threshold for isMinOrderAmt, compared against the truncated whole part of the amount.
     */
    public static final int ORDER_MIN_AMT = 1000;
    /**
     * Used together by isValidOrderNumber: digits only, and exactly this many of them.
     */
    static final String ORDER_NUMBER_REG = "[0-9]+";
    static final int ORDER_NUMBER_LEN = 10;

    /**
     * Validate Login form and field
     *
     * @param context       context
     * @param userId        userId
     * @param password      password
     * @param userIdField   User Id
     * @param passwordField password
     * @return boolean
     */
    public static boolean loginFormValidation(Context context, String userId, String password, EditText userIdField, EditText passwordField, EditText userMobileNumber) {
        // Checks run in order and stop at the first failure, so only one alert shows at a time.
        // The user id and password are tested from the passed strings, not read again from their
        // fields.
        if (userId.equals("")) {
            AlertMessage.showMessage(context, context.getString(R.string.btn_login), context.getString(R.string.userid_validation_error));
            userIdField.requestFocus();
            return false;
        } else if (password.equals("")) {
            AlertMessage.showMessage(context, context.getString(R.string.btn_login), context.getString(R.string.password_validation_error));
            passwordField.requestFocus();
            return false;
        } else if (!SharedPreferencesHelper.getIsLogin(context).equals(Utils.IS_LOGIN_SUCCESS_VALUE)) {
            if (userMobileNumber.getText().toString().equals("")) {
                AlertMessage.showMessage(context, context.getString(R.string.btn_login), context.getString(R.string.mobile_no_hint));
                userMobileNumber.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Change Password validation on form and field
     *
     * @param context             context
     * @param oldPassword         oldPassword
     * @param newPassword         newPassword
     * @param confirmNewPassword  confirmNewPassword
     * @return boolean
     */
    public static boolean changePasswordValidation(Context context, EditText oldPassword, EditText newPassword, EditText confirmNewPassword) {
        if (oldPassword.getText().toString().equals("")) {
            AlertMessage.showMessage(context, context.getString(R.string.btn_change_password), context.getString(R.string.old_password_validation_error));
            oldPassword.requestFocus();
            return false;
        } else if (newPassword.getText().toString().equals("")) {
            AlertMessage.showMessage(context, context.getString(R.string.btn_change_password), context.getString(R.string.password_validation_error));
            newPassword.requestFocus();
            return false;
        } else if (!confirmNewPassword.getText().toString().equals(newPassword.getText().toString())) {
            AlertMessage.showMessage(context, context.getString(R.string.btn_change_password), context.getString(R.string.password_mismatch_error));
            newPassword.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * check mobile connection status
     *
     * @param context context
     * @return connected
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so a request may be sent before
        // the link is fully up.
        boolean connected = nInfo != null && nInfo.isConnectedOrConnecting();
        return connected;
    }

    /**
     * Hide software keyboard
     *
     * @param activity activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The keyboard is hidden through the window token of the focused view, so it does
            // nothing when no view has focus.
            if (activity != null && activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Touches outside the keyboard will hides it.
     *
     * @param activity activity
     * @param view     view
     */
    public static void setupUI(final Context activity, View view) {
        // Only this one view gets the listener; its children are not visited. The context must be
        // an Activity, or the cast throws when a touch arrives.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideSoftKeyboard((Activity) activity);
                    // Returning false leaves the touch unconsumed, so the view still gets its
                    // normal click and scroll handling after the keyboard is hidden.
                    return false;
                }
            });
        }
    }

    public static void closeKeyBoard(Context context, View view) {
        // A null view is skipped, so the call is harmless when nothing is focused.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * show toast message
     *
     * @param context   context
     * @param title_msg title_msg
     */
    public static void toast(Context context, String title_msg) {
        Toast toast = Toast.makeText(context, title_msg, Toast.LENGTH_SHORT);
        // Replaces the platform toast background with the app's own drawable before showing it.
        toast.getView().setBackgroundResource(R.drawable.toast_background);
        toast.show();
    }

    /**
     * formatted userid
     *
     * @param userId userId
     * @return formatted userid
     */
    public static String formattedUserId(String userId) {
        // Pads a numeric id to eight digits, e.g. "123" gives "00000123". An id that already has
        // eight or more digits stays the same, an empty string is returned unchanged, and
        // non-digit text makes Integer.parseInt throw NumberFormatException.
        return userId.length() > 0 ? String.format("%08d", Integer.parseInt(userId)) : userId;
    }

    /**
     * check digit and adding zero
     *
     * @param number number to check and append with zero if necessary
     * @return String
     */
    public static final String checkDigit(int number) {
        // Pads single-digit values for date and time display, e.g. 5 gives "05" and 12 gives "12".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Use for convert date object from string object
     */
    public static Date getDate(String dateStr) {
        Date date = null;
        // Only the day/month/year pattern is accepted. On a parse failure the stack trace is
        // printed and null is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            date = sdf.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;

    }

    public static boolean validationDeliveryDate(String pickedDate) {
        if (pickedDate != null) {
            // The picked date parses to midnight at its start, so it is later than now only when
            // it falls on a later day. Today's date is therefore accepted through the text
            // comparison instead.
            long selectedDateTime = Utils.getDate(pickedDate).getTime();
            String deliveryDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            // The text test needs the picked string to match today's date exactly as dd/MM/yyyy
            // formats it, two-digit day and month included. Past dates fail both tests.
            if ((System.currentTimeMillis() < selectedDateTime) || deliveryDate.equalsIgnoreCase(pickedDate)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * price formatting to remove comma
     *
     * @param valueToFormat valueToFormat
     * @return double
     */
    public static double parsePrice(String valueToFormat) {
        Log.d(TAG, "::" + valueToFormat);
        String reg = ",";
        // Strips every comma before parsing, e.g. "1,250.50" gives 1250.5. Empty or non-numeric
        // text throws NumberFormatException.
        return Double.parseDouble(valueToFormat.replace(reg, ""));
    }

    /**
     * Use for round to 2 decimal point
     *
     * @param value value
     * @return String
     */
    public static String round(double value) {
        // Always two decimals with at least one integer digit, e.g. 3.5 gives "3.50" and 0.456
        // gives "0.46". Rounding follows DecimalFormat's default half-even mode, and separators
        // follow the device's default locale.
        DecimalFormat precision = new DecimalFormat("#0.00");
        System.out.println("round val:: " + precision.format(value));
        return precision.format(value);
    }

    public static String getDecimalFormat(String fValue) {
        // Adds thousands grouping and two decimals, e.g. "1234.5" gives "1,234.50". Because the
        // integer digits are optional in the pattern, "0.5" gives ".50".
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        String stringValue = formatter.format(Double.valueOf(fValue));
        System.out.println(stringValue);
        return stringValue;
    }

    /**
     * use for remove leading zeros from any string
     *
     * @param valueToFormat valueToFormat
     * @return String
     */
    public static String removeLeadingZero(String valueToFormat) {
        // The lookahead keeps the final zero when the string is all zeros, e.g. "000120" gives
        // "120" and "000" gives "0".
        return valueToFormat.replaceFirst("^0+(?!$)", "");
    }

    /**
     * change MORNING and EVENING delivery time
     *
     * @param deliveryTime deliveryTime
     * @return deliveryTime
     */
    public static String getDeliveryTime(String deliveryTime) {
        // Any value other than the two codes, null included, falls through to the N\A text.
        if (deliveryTime != null && deliveryTime.equals(MORNING)) {
            deliveryTime = "Morning";
        } else if (deliveryTime != null && deliveryTime.equals(EVENING)) {
            deliveryTime = "Evening";
        } else {
            deliveryTime = "N\\A";
        }
        return deliveryTime;
    }

    /**
     * apply font for all children under parentView
     *
     * @param context    context
     * @param parentView parentView
     */
    public static void applyCustomFont(Context context, View parentView) {

        // A ViewGroup is walked child by child, and nested groups are handled recursively, so the
        // whole subtree is covered. A single text view passed directly is handled by the branches
        // below.
        if (parentView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parentView;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View childView = vg.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    applyCustomFont(context, (ViewGroup) childView);
                } else if (childView instanceof TextView) {
                    TextView textView = (TextView) childView;
                    Typeface tf = textView.getTypeface();
                    if (tf != null) {
                        // Only a plain BOLD style selects the bold asset. BOLD_ITALIC, italic,
                        // normal and a null typeface all get the regular font.
                        if ((tf.getStyle() == Typeface.BOLD)) {
                            // Typeface.createFromAsset loads the font again for each view, so a
                            // large tree does one asset load per text view.
                            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), boldFont));
                        } else {
                            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), normalFont));
                        }
                    } else {
                        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), normalFont));
                    }
                } else if (childView instanceof Button) {
                    Button button = (Button) childView;
                    Typeface tf = button.getTypeface();
                    if (tf != null) {
                        if ((tf.getStyle() == Typeface.BOLD)) {
                            button.setTypeface(Typeface.createFromAsset(context.getAssets(), boldFont));
                        } else {
                            button.setTypeface(Typeface.createFromAsset(context.getAssets(), normalFont));
                        }
                    } else {
                        button.setTypeface(Typeface.createFromAsset(context.getAssets(), normalFont));
                    }
                }
            }
        } else if (parentView instanceof TextView) {
            TextView textView = (TextView) parentView;
            Typeface tf = textView.getTypeface();
            if (tf != null) {
                if ((tf.getStyle() == Typeface.BOLD)) {
                    textView.setTypeface(Typeface.createFromAsset(context.getAssets(), boldFont));
                } else {
                    textView.setTypeface(Typeface.createFromAsset(context.getAssets(), normalFont));
                }
            } else {
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), normalFont));
            }
        } else if (parentView instanceof Button) {
            Button button = (Button) parentView;
            Typeface tf = button.getTypeface();
            if (tf != null) {
                if ((tf.getStyle() == Typeface.BOLD)) {
                    button.setTypeface(Typeface.createFromAsset(context.getAssets(), boldFont));
                } else {
                    button.setTypeface(Typeface.createFromAsset(context.getAssets(), normalFont));
                }
            } else {
                button.setTypeface(Typeface.createFromAsset(context.getAssets(), normalFont));
            }
        }
    }

    /**
     * sub total amount
     *
     * @param price      price
     * @param extraPrice extraPrice
     * @param quantity   quantity
     * @param discount   discount
     * @return subTotal
     */
    public static String getProductSubTotal(String price, String extraPrice, String quantity, String discount) {
        // The discount percentage applies only to the base price, not to the extra charge. For
        // example, price "1,200.00", extra "10", quantity "3" and discount "5" give 3600 - 180 +
        // 30 = "3450.00".
        double extraTotal = parsePrice(extraPrice) * Integer.parseInt(quantity);
        double subTotal = parsePrice(price) * Integer.parseInt(quantity);
        return round(subTotal - ((parseDiscount(discount) * subTotal) / 100.0) + extraTotal);
    }

    /**
     * show order details and total price
     *
     * @param context      context
     * @param productCount productCount
     * @param totalPrice   totalPrice
     * @param header       header
     */
    public static void addOrderDetailsTitle(Context context, String productCount, String totalPrice, View header) {
        // The header must be a LinearLayout holding TextViews with the ids totalItem and
        // totalPrice. The counts are shown with suffixes, e.g. "3 Item" and "450.00 Tk".
        LinearLayout headerLinear = (LinearLayout) header;
        if (headerLinear != null) {
            headerLinear.setVisibility(View.VISIBLE);
            // The custom fonts are applied to the whole header each time, before the texts are
            // set.
            applyCustomFont(context, headerLinear);
        }

        headerLinear.setBackgroundColor(ContextCompat.getColor(context, R.color.order_summary_color));
        ((TextView) headerLinear.findViewById(R.id.totalItem)).setText(productCount + " Item");
        ((TextView) headerLinear.findViewById(R.id.totalPrice)).setText(totalPrice + " Tk");
    }

    /**
     * query formatting for post request
     *
     * @param copiedFromQuery copiedFromQuery
     * @return stringBuilder.toString()
     */
    public static String createQueryStringForParameters(Map<String, String> copiedFromQuery) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        if (copiedFromQuery != null) {

            boolean firstParameter = true;
            for (String parameterKey : copiedFromQuery.keySet()) {
                if (!firstParameter) {
                    // The delimiter is written before every parameter except the first, so the
                    // result never starts or ends with '&'.
                    stringBuilder.append(PARAMETER_DELIMITER);
                }

                // Keys and values are URL-encoded, in the map's iteration order; e.g. {a=1,
                // b=x&y} gives "a=1&b=x%26y". A null or empty map gives "".
                stringBuilder.append(URLEncoder.encode(parameterKey, "UTF-8")).append(PARAMETER_EQUALS_CHAR)
                        .append(URLEncoder.encode(copiedFromQuery.get(parameterKey), "UTF-8"));

                firstParameter = false;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * use for post request
     *
     * @param stream stream
     * @return stringBuffer.toString()
     */
    public static String readResponse(InputStream stream) throws IOException, UnsupportedEncodingException {
        StringBuffer stringBuffer = new StringBuffer();
        String line;
        // InputStreamReader is built without a charset, so the platform default decodes the bytes.
        // The stream is left open; closing it is up to the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        while ((line = reader.readLine()) != null) {
            // readLine drops line terminators and nothing is put back, so a multi-line reply
            // arrives as one line joined with no separator.
            stringBuffer.append(line);
        }
        return stringBuffer.toString();
    }

    /**
     * string to double convert
     *
     * @param string string
     * @return result
     */
    public static double parseDiscount(String string) {
        // Text that holds no number counts as no discount.
        Number result = 0;
        try {
            NumberFormat nf;
            // The English locale fixes '.' as the decimal point whatever the device locale is.
            // Parsing stops at the first character that is not part of a number, so "12.5%" gives
            // 12.5.
            nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            result = nf.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result.doubleValue();
    }

    /*
    * Checks the format of the supplied order number
    * Must be ORDER_NUMBER_LEN digit ORDER_NUMBER_REG
    * @param orderNumber Order number as a String
    * @return true if the format was good, false otherwise
    * */
    public static boolean isValidOrderNumber(String orderNumber) {
        // For example, "0123456789" passes, while "12345" (too short) and "12345abcde"
        // (non-digits) fail. Null returns false instead of throwing.
        return ((orderNumber != null) && (orderNumber.matches(ORDER_NUMBER_REG)) && (orderNumber.length() == ORDER_NUMBER_LEN));
    }

    public static String getAppVersion(Context context) {
        // On any failure the stack trace is printed and only the prefix is returned, the app name
        // followed by " V: " with no version after it.
        String versionName = context.getString(R.string.app_name) + " V: ";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = versionName + info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static Date nextDate(Date currentDate, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar.add carries across month and year ends. A negative count moves backward, and
        // the default time zone is used.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static Date prevDate(Date currentDate, int minusDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Subtracts by adding the negated count, so a negative minusDays moves forward.
        calendar.add(Calendar.DATE, -minusDays);
        return calendar.getTime();
    }

    public static boolean isMinOrderAmt(double orderAmt) {
        // The cast truncates toward zero before the comparison, so 999.99 becomes 999 and fails,
        // while 1000.0 passes.
        return (int) orderAmt >= ORDER_MIN_AMT;
    }

}
