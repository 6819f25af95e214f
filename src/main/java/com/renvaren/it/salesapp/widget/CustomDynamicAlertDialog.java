/*
 * Builds and shows a quantity-entry alert for one product. setView stores a layout resource, and
 * content then inflates it, prefills the quantity field and keeps a subtotal line in step with
 * every edit through Utils.getProductSubTotal, using the discount read from the bundle. The
 * caller's TextView and row position go unchanged to the ValueInterface callbacks, so the caller
 * decides what to update.
 */
package com.renvaren.it.salesapp.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.utils.Utils;

/**
 * The quantity dialog of a product row, built on the layout given to setView. OK, Enter and Done
 * report the typed quantity through ValueInterface.onSuccess; Cancel reports the quantity it
 * opened with through onCancel.
 */
public class CustomDynamicAlertDialog {
    private final Context mContext;
    private int layoutId;

    /**
     * type is the dialog kind; the quantity dialog is the only one (1).
     */
    public CustomDynamicAlertDialog(Context context, int type) {
        this.mContext = context;
    }

    /**
     * Returns this so the call chains into content, which inflates the stored layoutId; content
     * needs this called first, since layoutId otherwise stays 0.
     */
    public CustomDynamicAlertDialog setView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public void content(final ProductModel product, final TextView tvOrderQty, final int position,
                        Bundle bundle, final ValueInterface valueInterface) {
        // Falls back to "0" when the bundle has no discount; the same value feeds every subtotal
        // while the dialog is open.
        final String discount = bundle.getString("discount", "0");
        // Captured once before the dialog opens, so both buttons report the row's quantity as it
        // was, whatever is typed later.
        final String initialQty = product.getQty();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Sets the title; for example, a TP of 12.5 gives "<name> [12.5tk]".
        new CustomAlertDialog(mContext, builder, product.getProductName() + " [" + product.getTp() + "tk]");
        View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        builder.setView(view);

        // The inflated layout must contain both edtQty and txtSubTotal.
        final EditText edtQty = view.findViewById(R.id.edtQty);
        final TextView txtSubTotal = view.findViewById(R.id.txtSubTotal);
        edtQty.setSelectAllOnFocus(true);
        edtQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows "Sub Total: 0Tk" without calling getProductSubTotal.
                txtSubTotal.setText("Sub Total: " + (s.length() == 0 ? "0"
                        : Utils.getProductSubTotal(product.getTp(), product.getUnitVat(), s.toString(), discount)) + "Tk");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Set after the watcher is added so the subtotal is filled at once; a null quantity opens
        // as "0".
        edtQty.setText(initialQty == null ? "0" : initialQty);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                valueInterface.onSuccess(initialQty, edtQty.getText().toString(), tvOrderQty, position);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                valueInterface.onCancel(initialQty, initialQty, tvOrderQty, position);
            }
        });
        // Created before the editor listener, which must close the dialog itself because Enter and
        // Done are not button presses.
        final AlertDialog dialog = builder.create();
        edtQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    valueInterface.onSuccess(initialQty, edtQty.getText().toString(), tvOrderQty, position);
                    dialog.dismiss();
                }
                // Returning false leaves the action unconsumed, so the editor's own handling still
                // runs.
                return false;
            }
        });
        dialog.show();
    }
}
