/*
 * Shows the products of an order as list rows and lets the user change a row's quantity through a
 * dialog. getView binds each ProductModel from orderList into a recycled row and sets a list-wide
 * click handler that opens inputOrderQty for the clicked position. The dialog previews the
 * subtotal as the user types and commits through setNewQty, which either writes the quantity back
 * into the row and the model or asks the OrderUpdateListener to remove the product.
 * setOrderUpdateListener must be called before any quantity is committed, because every commit
 * path calls the listener. The adapter also implements SectionIndexer over the first character of
 * product names.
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

public class OrderSummeryAdapter extends ArrayAdapter<ProductModel> implements SectionIndexer {

    /**
     * The same list handed to the ArrayAdapter superclass, so setQty changes made here are what
     * later binds display.
     */
    List<ProductModel> orderList;
    private Context mContext;
    ListView listView;
    /**
     * There are 27 section labels: index 0 ('#') stands for names starting with a digit, and
     * indexes 1 to 26 stand for the letters A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    OrderUpdateListener mOrderUpdateListener = null;
    /**
     * Passed unchanged to Utils.getProductSubTotal for every subtotal, both in the rows and in the
     * dialog; a null constructor argument is stored as "0".
     */
    private String discount=null;
    public OrderSummeryAdapter(Context context, int textViewResourceId, List<ProductModel> data, String discount) {
        super(context, textViewResourceId, data);
        this.orderList = data;
        this.mContext = context;
        this.discount=discount==null?"0":discount;
    }


    /**
     * Held in each row's tag, so findViewById runs only when a row is first inflated and not on
     * every rebind.
     */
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
     * Ids are plain positions, so a product's id shifts when rows before it are removed.
     */
    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.product_list_row, parent, false);

            holder = new ViewHolder();
            holder.productCode = convertView.findViewById(R.id.txtProductCode);
            holder.productName = convertView.findViewById(R.id.txtProductName);
            holder.packSize = convertView.findViewById(R.id.txtPackSize);
            holder.unitTp = convertView.findViewById(R.id.txtUnitPrice);
            holder.unitVat = convertView.findViewById(R.id.txtVat);
            holder.orderQty = convertView.findViewById(R.id.txtOrderQty);
            holder.subTotal = convertView.findViewById(R.id.txtSubTotal);


            // Fonts are loaded from assets once per inflated row; recycled rows keep the typefaces
            // already set.
            Typeface face = Typeface.createFromAsset(mContext.getAssets(), Utils.normalFont);
            Typeface boldFace = Typeface.createFromAsset(mContext.getAssets(), Utils.boldFont);

            holder.productName.setTypeface(boldFace);
            holder.productCode.setTypeface(face);
            holder.packSize.setTypeface(face);
            holder.unitTp.setTypeface(face);
            holder.orderQty.setTypeface(face);
            holder.subTotal.setTypeface(face);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductModel product = orderList.get(position);

        holder.productCode.setText(product.getProductCode());
        holder.productName.setText(product.getProductName());
        holder.packSize.setText(product.getPackSize());
        holder.unitTp.setText(String.valueOf(product.getTp()));
        holder.unitVat.setText(String.valueOf(product.getUnitVat()));

        // Quantity and subtotal are written only when the product has a quantity; the quantity is
        // then drawn in red and the subtotal in the accent colour with a "Tk" suffix.
        if (product.getQty() != null) {
            holder.orderQty.setText(product.getQty());
            holder.orderQty.setTextColor(Color.RED);
            holder.subTotal.setText(Utils.getProductSubTotal(product.getTp(),product.getUnitVat(),product.getQty(),discount)+"Tk");
            holder.subTotal.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        }


        final ViewHolder finalHolder = holder;
        // The parent must be a ListView for this cast. Every bind replaces the list's single item
        // click listener, so whichever listener was set last handles clicks on all rows.
        listView = (ListView) parent;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // use the holder of the clicked row, not of the last bound one
                ViewHolder clickedHolder = view.getTag() instanceof ViewHolder ? (ViewHolder) view.getTag() : finalHolder;
                OrderSummeryAdapter.this.inputOrderQty(clickedHolder.subTotal,clickedHolder.orderQty, i);
            }
        });

        return convertView;
    }


    /**
     * Builds and shows a quantity dialog for the product at clickedPosition. The two TextViews
     * belong to the clicked row and are updated when the user confirms with Ok, Enter or Done.
     */
    private void inputOrderQty(final TextView tvProductTotal,
                               final TextView tvOrderQty,
                               final int clickedPosition ) {

        AlertDialog.Builder keyboardDialog = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.order_qty_input, null);
        keyboardDialog.setView(convertView);
        // CustomAlertDialog receives the builder and a title made of the product name followed by
        // its unit price and "Tk" in brackets.
        new CustomAlertDialog(mContext,keyboardDialog,orderList.get(clickedPosition).getProductName()+" ["+orderList.get(clickedPosition).getTp()+"Tk]");


        final EditText edtQty = convertView.findViewById(R.id.edtQty);
        final TextView txtSubTotal = convertView.findViewById(R.id.txtSubTotal);
        edtQty.setSelectAllOnFocus(true);
        // The field starts with the stored quantity, or "0" when there is none.
        // Select-all-on-focus lets the first keystroke replace that value.
        edtQty.setText(orderList.get(clickedPosition).getQty()==null?"0": orderList.get(clickedPosition).getQty());
        txtSubTotal.setText("Sub Total: "+Utils.getProductSubTotal(orderList.get(clickedPosition).getTp(),orderList.get(clickedPosition).getUnitVat(), orderList.get(clickedPosition).getQty(),discount)+"Tk");
        edtQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each edit recomputes the preview from the typed text. Empty text shows "0Tk"
                // directly instead of calling getProductSubTotal.
                if(charSequence.length()!=0){
                    txtSubTotal.setText("Sub Total: "+Utils.getProductSubTotal(orderList.get(clickedPosition).getTp(),orderList.get(clickedPosition).getUnitVat(),charSequence.toString(),discount)+"Tk");
                }else{
                    txtSubTotal.setText("Sub Total: 0Tk");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Ok commits whatever text the field holds. Empty or zero text leads setNewQty to ask the
        // listener to remove the product.
        keyboardDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                String qty = edtQty.getText().toString();
                OrderSummeryAdapter.this.setNewQty(tvProductTotal,qty, tvOrderQty, clickedPosition);

            }
        });
        keyboardDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                tvOrderQty.setText(tvOrderQty.getText().toString());
            }
        });
        // The dialog is created before the focus and editor listeners below because both of them
        // capture it.
        final AlertDialog dialog = keyboardDialog.create();

        edtQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Forces the soft keyboard to stay visible once the quantity field gains
                    // focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        edtQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key event or the keyboard's Done action commits the
                // quantity and closes the dialog. Returning false leaves the action unconsumed.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    String qty  = edtQty.getText().toString();
                    OrderSummeryAdapter.this.setNewQty(tvProductTotal,qty, tvOrderQty, clickedPosition);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });
        dialog.show();

    }

    /**
     * A null qty does nothing. Empty or zero text only calls removeOrder with the position and
     * product code, and the row and model are left unchanged here. Any other value is written to
     * the row and the model, then sent with the product's fields to updateOrderData, which gets
     * null as its third argument.
     */
    private void setNewQty(TextView tvProductTotal, String qty, final TextView tvOrderQty, final int clickedPosition){
        if (qty!=null) {
            if (qty.isEmpty() || Integer.parseInt(qty)==0) {
                mOrderUpdateListener.removeOrder(clickedPosition,orderList.get(clickedPosition).getProductCode());
            } else {
                tvOrderQty.setText(qty);
                orderList.get(clickedPosition).setQty(qty);
                mOrderUpdateListener.updateOrderData(orderList.get(clickedPosition).getProductCode(), orderList.get(clickedPosition).getProductName(), null, orderList.get(clickedPosition).getPackSize(),orderList.get(clickedPosition).getTp(),orderList.get(clickedPosition).getUnitVat(), qty);
            }
        }
    }
    /**
     * Unlike the private overload, a null, empty or zero qty is also written back as "0" to the
     * row and the model and shown in blue before removeOrder is called. A positive qty is shown in
     * red, matching getView's styling for ordered products.
     */
    void setNewQty(String qty, final TextView tvOrderQty, final int clickedPosition){
        if (qty == null || qty.isEmpty() || Integer.parseInt(qty)==0) {
            tvOrderQty.setText("0");
            orderList.get(clickedPosition).setQty("0");
            tvOrderQty.setTextColor(Color.BLUE);
            mOrderUpdateListener.removeOrder(clickedPosition,orderList.get(clickedPosition).getProductCode());
        } else {
            tvOrderQty.setText(qty);
            orderList.get(clickedPosition).setQty(qty);
            tvOrderQty.setTextColor(Color.RED);
            mOrderUpdateListener.updateOrderData(orderList.get(clickedPosition).getProductCode(), orderList.get(clickedPosition).getProductName(), null, orderList.get(clickedPosition).getPackSize(),orderList.get(clickedPosition).getTp(),orderList.get(clickedPosition).getUnitVat(), qty);
        }
    }


    // interface SectionIndexer
    @Override
    public int getPositionForSection(int section) {
        // Starts at the requested section and steps down to earlier sections until some product
        // matches, returning the first matching row index. For example, if section 3 ('C') has no
        // product whose first character StringMatcher.match accepts, it tries 'B', then 'A', then
        // the digit section.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // Section 0 has no single letter, so the first character of the name is tested
                // against each digit 0 to 9.
                if (i == 0) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        // Calls charAt(0), so each product name must be non-empty when sections
                        // are queried.
                        if (StringMatcher.match(String.valueOf(orderList.get(j).getProductName().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(orderList.get(j).getProductName().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        // Reached when no product matches any section from the requested one down to 0; the list
        // then scrolls to the top.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds one single-character label per entry of mSections, in the same order as the
        // section indexes used by getPositionForSection.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public void setOrderUpdateListener(OrderUpdateListener mOrderUpdateListener) {
        this.mOrderUpdateListener = mOrderUpdateListener;
    }
}
