/*
 * Binds a list of ProductModel order lines to product_list_row rows and lets the user change a
 * line's quantity by tapping its row. getView fills each row and then reinstalls the list's
 * item-click listener, which opens inputOrderQty for the tapped position. That dialog previews the
 * subtotal as the user types and hands the final text to setNewQty. setNewQty writes the new
 * quantity into the shared orderList and reports it, or a removal, to the OrderUpdateListener, so
 * setOrderUpdateListener must be called before any quantity is confirmed. The SectionIndexer
 * methods map an alphabet index to the first product whose name starts with that letter or digit.
 */
package com.renvaren.it.salesapp.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class EditOrderSummeryAdapter extends ArrayAdapter<ProductModel> implements SectionIndexer {

    final Context mContext;
    /**
     * This is the same list passed to ArrayAdapter, so quantities written to its models here are
     * what the adapter renders on the next getView.
     */
    final List<ProductModel> orderList;
    /**
     * Section labels for the fast-scroll index: position 0 ('#') stands for names starting with a
     * digit, and positions 1 to 26 stand for the letters.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Stays null until setOrderUpdateListener is called; setNewQty dereferences it, so it must be
     * set before the first confirmed quantity.
     */
    private OrderUpdateListener mOrderUpdateListener = null;

    /**
     * Discount passed to every subtotal calculation; the constructor replaces null with "0".
     */
    String discount=null;

    @SuppressLint("LongLogTag")
    public EditOrderSummeryAdapter(Context context, int textViewResourceId, List<ProductModel> objects, String discount) {
        super(context, textViewResourceId, objects);
        this.mContext=context;
        this.orderList=objects;
        this.discount=discount==null?"0":discount;
        Log.i("Call resufxccflt ",""+orderList.size());
    }

    /**
     * Reuses convertView and its cached ViewHolder when one is given; otherwise it inflates a new
     * row and stores its views in a new holder. It then fills the row from orderList at position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View view = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.product_list_row, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.productCode = view.findViewById(R.id.txtProductCode);
            viewHolder.productName = view.findViewById(R.id.txtProductName);
            viewHolder.packSize = view.findViewById(R.id.txtPackSize);
            viewHolder.unitTp = view.findViewById(R.id.txtUnitPrice);
            viewHolder.unitVat = view.findViewById(R.id.txtVat);
            viewHolder.orderQty = view.findViewById(R.id.txtOrderQty);
            viewHolder.subTotal = view.findViewById(R.id.txtSubTotal);

            // Fonts are loaded from assets only when a row is inflated; recycled rows keep the
            // typefaces already applied to them.
            Typeface normalFont = Typeface.createFromAsset(mContext.getAssets(), Utils.normalFont);
            Typeface boldFont = Typeface.createFromAsset(mContext.getAssets(), Utils.boldFont);

            viewHolder.productName.setTypeface(boldFont);

            viewHolder.productCode.setTypeface(normalFont);
            viewHolder.packSize.setTypeface(normalFont);
            viewHolder.unitTp.setTypeface(normalFont);
            viewHolder.orderQty.setTypeface(normalFont);
            viewHolder.subTotal.setTypeface(normalFont);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        @SuppressLint("LongLogTag")
        AdapterView<?> ls= (AdapterView<?>) parent;

        // The click listener is set on the whole ListView on every getView call, so the most
        // recent one replaces the others. It therefore reads the holder from the clicked row's
        // tag, and uses the holder captured here only when that tag is not a ViewHolder. The
        // parent must be a ListView for the cast to succeed.
        final ViewHolder finalViewHolder=viewHolder;

        ((ListView) ls).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int clickedPosition, long id) {
                @SuppressLint("LongLogTag")
                int  pos= clickedPosition;

                // use the holder of the clicked row, not of the last bound one
                ViewHolder clickedHolder = itemView.getTag() instanceof ViewHolder
                        ? (ViewHolder) itemView.getTag() : finalViewHolder;
                // The clicked position indexes orderList directly, and the clicked row's quantity
                // TextView is the one the dialog updates on confirm.
                inputOrderQty(clickedHolder.orderQty,pos);
            }
        });

        ProductModel productModel = orderList.get(position);
        viewHolder.productCode.setText(productModel.getProductCode());
        viewHolder.productName.setText(productModel.getProductName());
        viewHolder.packSize.setText(productModel.getPackSize());
        viewHolder.unitTp.setText(productModel.getTp());
        viewHolder.unitVat.setText(productModel.getUnitVat());

        // Quantity and subtotal are written only when the model has a quantity. The subtotal comes
        // from unit price, unit VAT, quantity and the adapter's discount, with "Tk" appended.
        if (productModel.getQty() != null) {
            viewHolder.orderQty.setText(productModel.getQty());

                viewHolder.orderQty.setTextColor(Color.RED);
            viewHolder.subTotal.setText(Utils.getProductSubTotal(productModel.getTp(), productModel.getUnitVat(), productModel.getQty(),discount) + "Tk");
            viewHolder.subTotal.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }

        return view;
    }

    /**
     * Caches a row's TextViews in the row's tag so that rebinding a recycled row needs no
     * findViewById lookups.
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
     * Shows a dialog for editing the quantity of orderList[clickedPosition]. When the user
     * confirms, it passes the typed text and the row's quantity TextView to setNewQty.
     */
    private void inputOrderQty(final TextView tvOrderQty, final int clickedPosition) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Get the layout inflater.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate and set the layout for the dialog.
        // Pass null as the parent view because its going in the dialog layout.
        View promptsView = inflater.inflate(R.layout.order_qty_input, null);
        builder.setView(promptsView);

        // CustomAlertDialog receives the builder and a label made of the product name and its unit
        // price in brackets; for example, a price of 120 gives "[120tk]" after the name.
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext, builder, orderList.get(clickedPosition).getProductName() + " [" + orderList.get(clickedPosition).getTp() + "tk]");

        final EditText edtQty = promptsView.findViewById(R.id.edtQty);
        final TextView txtSubTotal = promptsView.findViewById(R.id.txtSubTotal);
        edtQty.setSelectAllOnFocus(true);

        // The field starts at the stored quantity, or "0" when there is none, and
        // select-all-on-focus lets typing replace it.
        edtQty.setText(orderList.get(clickedPosition).getQty()==null?"0":orderList.get(clickedPosition).getQty());
        // The opening subtotal uses the stored quantity itself, which can be null here even when
        // the field shows "0".
        txtSubTotal.setText("Sub Total: " + Utils.getProductSubTotal(orderList.get(clickedPosition).getTp(), orderList.get(clickedPosition).getUnitVat(), orderList.get(clickedPosition).getQty(),discount) + "Tk");
        edtQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field shows a zero subtotal instead of passing empty text to the
                // subtotal calculation. Any other text is recomputed on every keystroke with the
                // same discount.
                if (charSequence.length() == 0) {
                    txtSubTotal.setText("Sub Total: 0Tk");
                } else {
                    txtSubTotal.setText("Sub Total: " + Utils.getProductSubTotal(orderList.get(clickedPosition).getTp(), orderList.get(clickedPosition).getUnitVat(), charSequence.toString(),discount) + "Tk");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Ok hands the field's text to setNewQty.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String orderedQty = edtQty.getText().toString();
                setNewQty(orderedQty, tvOrderQty, clickedPosition);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Writes back the text the row already shows, so cancelling leaves both the row
                // and orderList unchanged.
                tvOrderQty.setText(tvOrderQty.getText().toString());
            }
        });
        // Instantiate the dialog using the builder.
        final AlertDialog dialog = builder.create();
        // The dialog is created before these listeners so they can reach its window; focusing the
        // field forces the soft keyboard to stay visible.
        edtQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        edtQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The Enter key or the IME Done action confirms the same way Ok does and dismisses
                // the dialog explicitly. Returning false leaves the event to the default handling.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                    String orderedQty = edtQty.getText().toString();

                    setNewQty(orderedQty, tvOrderQty, clickedPosition);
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
     * Null text does nothing. Empty text, or text that parses to zero, asks the listener to remove
     * the order at clickedPosition and leaves the row text and model untouched here. Any other
     * number, such as "3", is written to the row, stored in the model and reported with the
     * product's code, name, pack size, price and VAT, with null as the third argument. Text that
     * is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    private void setNewQty(String orderedQty, TextView tvOrderQty, int clickedPosition) {
        if (orderedQty != null) {
            if (!orderedQty.isEmpty() && (Integer.parseInt(orderedQty) != 0)) {
                tvOrderQty.setText(orderedQty);
                orderList.get(clickedPosition).setQty(orderedQty);
                mOrderUpdateListener.updateOrderData(orderList.get(clickedPosition).getProductCode(),
                        orderList.get(clickedPosition).getProductName(),
                        null,
                        orderList.get(clickedPosition).getPackSize(),
                        orderList.get(clickedPosition).getTp(),
                        orderList.get(clickedPosition).getUnitVat(),
                        orderedQty);
            } else {
                // empty or zero quantity removes the order
                Log.i("clickedPosition ..:", clickedPosition + "");
                mOrderUpdateListener.removeOrder(clickedPosition, orderList.get(clickedPosition).getProductCode());
            }
        }
    }


    /**
     * Walks back from the requested section through earlier ones until some product name starts
     * with that section's character, and returns the first matching index. Section 0 ('#') matches
     * names starting with any digit from 0 to 9. For example, for section 3 ('C') with no C names
     * but a B name at index 4, the C pass finds nothing and the B pass returns 4. If nothing
     * matches down to '#', the method returns 0. Every product name must be non-empty for
     * charAt(0) to work.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(orderList.get(j).getProductName().charAt(0)), String
                                .valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(orderList.get(j).getProductName().charAt(0)), String
                            .valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Reports section 0 for every position.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Splits mSections into 27 one-character labels, '#' followed by A to Z; their indices are
        // the section numbers getPositionForSection receives.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * The listener receives every quantity update and removal made through setNewQty.
     */
    public void setOrderUpdateListener(OrderUpdateListener orderUpdateListener) {
        this.mOrderUpdateListener = orderUpdateListener;
    }
}
