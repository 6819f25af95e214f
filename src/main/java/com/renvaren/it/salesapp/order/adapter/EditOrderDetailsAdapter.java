/*
 * Lists the products of an order being edited, lets the user tap a row to enter a quantity in a
 * dialog, and reports each change to an OrderUpdateListener. getView binds each product and
 * installs the list's click handler, which opens inputOrderQty for the tapped row. The dialog
 * shows a live subtotal and, on Ok or Enter/Done, passes the old and new quantity to setNewQty.
 * setNewQty writes the value into the model and row, then asks the listener to update or remove
 * the line. A fixed '#' plus A–Z SectionIndexer supports fast scrolling by product name.
 */
package com.renvaren.it.salesapp.order.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.listener.OrderUpdateListener;
import com.renvaren.it.salesapp.utils.StringMatcher;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.widget.CustomAlertDialog;

import java.util.List;

public class EditOrderDetailsAdapter extends ArrayAdapter<ProductModel> implements SectionIndexer {
    private static class ViewHolder {
        TextView productCode;
        TextView productName;
        TextView packSize;
        TextView unitTp;
        TextView unitVat;
        TextView orderQty;
        TextView subTotal;
    }



    /**
     * Section 0 is '#', covering names that start with a digit, and sections 1 to 26 are the
     * letters A to Z, making 27 in all.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    final Context mContext;
    private List<ProductModel> originalData = null;
    private OrderUpdateListener mOrderUpdateListener = null;
    /**
     * Passed to Utils.getProductSubTotal for every subtotal; a null constructor argument is stored
     * as "0".
     */
    String discount = null;

    public EditOrderDetailsAdapter(final Context context, final int resource,
                               final List<ProductModel> values, final String discount) {
        super(context, resource, values);
        this.mContext = context;
        this.originalData = values;
        this.discount = (discount==null)?"0": discount;

    }

    @Override
    public int getCount() {

        // Reads the same list handed to the superclass, with no filtering, so positions match the
        // caller's list.
        return originalData.size();
    }

    @Override
    public ProductModel getItem(final int position) {

        return originalData.get(position);
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.product_list_row, parent, false);
            holder = new ViewHolder();

            holder.productCode = view.findViewById(R.id.txtProductCode);
            holder.productName = view.findViewById(R.id.txtProductName);
            holder.packSize = view.findViewById(R.id.txtPackSize);
            holder.unitTp = view.findViewById(R.id.txtUnitPrice);
            holder.unitVat = view.findViewById(R.id.txtVat);
            holder.orderQty = view.findViewById(R.id.txtOrderQty);
            holder.subTotal = view.findViewById(R.id.txtSubTotal);

            final Typeface customFontNamePlate = Typeface.createFromAsset(mContext.getAssets(),
                    Utils.normalFont);
            final Typeface customBoldNamePlate = Typeface.createFromAsset(mContext.getAssets(),
                    Utils.boldFont);
            holder.productName.setTypeface(customBoldNamePlate);
            holder.productCode.setTypeface(customFontNamePlate);
            holder.packSize.setTypeface(customFontNamePlate);
            holder.unitTp.setTypeface(customFontNamePlate);
            holder.orderQty.setTypeface(customFontNamePlate);
            holder.subTotal.setTypeface(customFontNamePlate);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ((ListView)parent).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // use the holder of the clicked row, not of the last bound one
                ViewHolder clickedHolder = view.getTag() instanceof ViewHolder ? (ViewHolder) view.getTag() : holder;
                inputOrderQty(clickedHolder.orderQty,i);
            }
        });

        ProductModel productModel = getItem(position);
        holder.productCode.setText(productModel.getProductCode());
        holder.productName.setText(productModel.getProductName());
        holder.packSize.setText(productModel.getPackSize());
        holder.unitTp.setText(productModel.getTp());
        holder.unitVat.setText(productModel.getUnitVat());

        // A quantity counts as ordered only when it parses to a non-zero integer, so it must be
        // numeric text or parseInt throws. For example, "4" shows a red 4 with a visible subtotal,
        // while null, "" or "0" show a blue 0 and hide the subtotal.
        if (productModel.getQty() != null && !productModel.getQty().isEmpty() &&
                Integer.parseInt(productModel.getQty()) != 0) {
            holder.orderQty.setText(productModel.getQty());
            holder.orderQty.setTextColor(Color.RED);
            holder.subTotal.setText(Utils.getProductSubTotal(productModel.getTp(),
                    productModel.getUnitVat(), productModel.getQty(), discount) + "Tk");
            holder.subTotal.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.subTotal.setVisibility(View.VISIBLE);
        } else {
            // Every field is reset here because the row view may be recycled from a product that
            // had a quantity.
            holder.orderQty.setText("0");
            holder.orderQty.setTextColor(Color.BLUE);
            holder.subTotal.setText("0Tk");
            holder.subTotal.setTextColor(Color.BLACK);
            holder.subTotal.setVisibility(View.GONE);
        }

        return view;
    }


    private void inputOrderQty(final TextView tvOrderQty, final int clickedPosition) {

        final AlertDialog.Builder btnAddDialog = new AlertDialog.Builder(mContext);
        new CustomAlertDialog(mContext, btnAddDialog, getItem(clickedPosition).getProductName()
                + " [" + getItem(clickedPosition).getTp() + "tk]");

        // custom dialog
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View promptsView = li.inflate(R.layout.order_qty_input,null);
        btnAddDialog.setView(promptsView);

        final EditText edtQty = promptsView.findViewById(R.id.edtQty);
        final TextView txtSubTotal = promptsView.findViewById(R.id.txtSubTotal);

        // A null quantity is shown and priced as "0", so the first subtotal matches an empty order
        // line.
        edtQty.setText(getItem(clickedPosition).getQty() == null ? "0" : getItem(clickedPosition).getQty());
        edtQty.setSelectAllOnFocus(true);
        txtSubTotal.setText("Sub Total: " + Utils.getProductSubTotal(getItem(clickedPosition).getTp(),
                getItem(clickedPosition).getUnitVat(),
                (getItem(clickedPosition).getQty() == null ? "0" : getItem(clickedPosition).getQty()),
                discount) + "Tk");

        edtQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text shows a zero subtotal instead of passing an empty string to the
                // subtotal calculation.
                if (s.length() != 0) {
                    txtSubTotal.setText("Sub Total: " +
                            Utils.getProductSubTotal(getItem(clickedPosition).getTp(),
                                    getItem(clickedPosition).getUnitVat(),
                                    s.toString(),
                                    discount) + "Tk");
                } else {
                    txtSubTotal.setText("Sub Total: 0Tk");
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        btnAddDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                String newQty = edtQty.getText().toString();
                // The old quantity is read from the model before setNewQty overwrites it; it
                // decides whether clearing the value removes the line.
                String oldQty = getItem(clickedPosition).getQty();
                setNewQty(oldQty, newQty, tvOrderQty, clickedPosition);
            }
        });


        btnAddDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Writes back the text already shown, leaving the row and the model as they were.
                tvOrderQty.setText(tvOrderQty.getText().toString());
            }
        });

        // The dialog is created before the focus and editor listeners so they can use it to raise
        // the keyboard and to dismiss it.
        final AlertDialog dialog = btnAddDialog.create();

        edtQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Forces the soft keyboard open whenever the quantity field gains focus inside
                    // the dialog.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        edtQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId,
                                          final KeyEvent event) {
                // A hardware Enter key or the IME Done action applies the value the same way Ok
                // does, then closes the dialog.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                ) {
                    // Done pressing Enter key
                    String newQty = edtQty.getText().toString();
                    String oldQty = getItem(clickedPosition).getQty();

                    setNewQty(oldQty, newQty, tvOrderQty, clickedPosition);

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                // Returning false leaves the event unconsumed, so default handling of the key or
                // action still runs.
                return false;
            }
        });

        dialog.show();
    }

    /**
     * There are four cases, set by whether the line already had a non-zero quantity and whether
     * the new one is positive. Old "0", new "5": the row shows a red 5, the model stores "5", and
     * updateOrderData gets "5". Old null, new "": the row and model are set to a blue "0" and the
     * listener is not called. Old "3", new "7": updated as in the first case. Old "3", new "0":
     * the row and model are reset to "0" and removeOrder gets the position and product code.
     */
    void setNewQty(String oldQty, String newQty, TextView tvqty, int clickedPosition) {
        if (oldQty == null || oldQty.equalsIgnoreCase("0")) {
            if (!(newQty == null || newQty.isEmpty() || Integer.parseInt(newQty) == 0)) {
                tvqty.setText(newQty);
                getItem(clickedPosition).setQty(newQty);
                tvqty.setTextColor(Color.RED);
                mOrderUpdateListener.updateOrderData(getItem(clickedPosition).getProductCode(),
                        getItem(clickedPosition).getProductName(), null,
                        getItem(clickedPosition).getPackSize(), getItem(clickedPosition).getTp(),
                        getItem(clickedPosition).getUnitVat(), newQty);
            } else {
                tvqty.setText("0");
                getItem(clickedPosition).setQty("0");
                tvqty.setTextColor(Color.BLUE);
            }
        } else {
            if (!(newQty == null || newQty.isEmpty() || Integer.parseInt(newQty) == 0)) {
                tvqty.setText(newQty);
                getItem(clickedPosition).setQty(newQty);
                tvqty.setTextColor(Color.RED);
                mOrderUpdateListener.updateOrderData(getItem(clickedPosition).getProductCode(),
                        getItem(clickedPosition).getProductName(), null,
                        getItem(clickedPosition).getPackSize(), getItem(clickedPosition).getTp(),
                        getItem(clickedPosition).getUnitVat(), newQty);
            } else {
                tvqty.setText("0");
                getItem(clickedPosition).setQty("0");
                tvqty.setTextColor(Color.BLUE);
                // removeOrder is reached only when the old quantity was non-zero; clearing a line
                // that was already empty only resets the row.
                mOrderUpdateListener.removeOrder(clickedPosition, getItem(clickedPosition).getProductCode());
            }
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the requested section back toward '#', so a letter with no matching product
        // falls back to the nearest earlier letter that has one. For example, if
        // StringMatcher.match finds no name for 'D' but finds one for 'C', the first such 'C' row
        // is returned. If nothing matches at all, the result is 0.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // Section '#' tries each digit from 0 to 9 against the name's first character.
                    for (int k = 0; k <= 9; k++) {
                        // Reads the first character of each product name, so every name must be
                        // non-empty.
                        if (StringMatcher.match(String.valueOf(getItem(j).getProductName().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(j).getProductName().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds a new array of 27 one-character strings in mSections order, so section indices
        // line up with getPositionForSection.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Must be called before a positive quantity is confirmed or an existing line is cleared,
     * because setNewQty calls the listener without a null check.
     */
    public void setOrderUpdateListener(final OrderUpdateListener orderUpdateListener) {
        this.mOrderUpdateListener = orderUpdateListener;
    }
}
