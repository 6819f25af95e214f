/*
 * Renders a copy of the given ProductModel list as product_list_row rows, showing a quantity and
 * subtotal only for items with a non-zero quantity. Tapping a row lets the user change its
 * quantity. getCount and getItem read the private copy originalData, so later changes to the
 * passed list, or ArrayAdapter's add and remove, do not change what they report. A tap opens a
 * CustomDynamicAlertDialog through inputOrderQty. Both of its callbacks go to setNewQty, which
 * updates the model and the row and tells the OrderUpdateListener to update or remove the order,
 * depending on the quantity before and after the edit.
 */
package com.renvaren.it.salesapp.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.listener.OrderUpdateListener;
import com.renvaren.it.salesapp.utils.StringMatcher;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.widget.CustomDynamicAlertDialog;
import com.renvaren.it.salesapp.widget.ValueInterface;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends ArrayAdapter<ProductModel> implements SectionIndexer {
    static final String TAG = "OrderDetailsAdapter";
    private final Context mContext;
    /**
     * One bundle is reused for every dialog; its "discount" entry is rewritten before each dialog
     * opens.
     */
    Bundle bundle=new Bundle();
    private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Holds the last parent passed to getView, which must be a ListView.
     */
    ListView listView;
    /**
     * Shallow copy made in the constructor: the list is new but its ProductModel objects are the
     * caller's, so setQty on them is visible outside this adapter.
     */
    private ArrayList<ProductModel> originalData = null;
    /**
     * Must be set through setOrderUpdateListener before setNewQty runs, because setNewQty calls it
     * directly.
     */
    private OrderUpdateListener mOrderUpdateListener = null;
    private String discount=null;

    /**
     * Count and items come from originalData rather than from ArrayAdapter's own list.
     */
    @Override
    public int getCount() {
        return originalData.size();
    }

    @Nullable
    @Override
    public ProductModel getItem(int position) {
        return originalData.get(position);
    }


    public OrderDetailsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ProductModel> objects,String discount) {
        super(context, resource, objects);
        this.mContext = context;
        originalData = new ArrayList<>(objects);
        this.discount=discount==null?"0":discount;
    }


    /**
     * Reuses or inflates a row with its ViewHolder, fills it from getItem(position), and then
     * reinstalls the list-wide click listener.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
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

            Typeface normalFont = Typeface.createFromAsset(mContext.getAssets(), Utils.normalFont);
            Typeface boldFont = Typeface.createFromAsset(mContext.getAssets(), Utils.boldFont);
            viewHolder.productName.setTypeface(boldFont);
            viewHolder.productCode.setTypeface(normalFont);
            viewHolder.packSize.setTypeface(normalFont);
            viewHolder.unitTp.setTypeface(normalFont);
            viewHolder.unitVat.setTypeface(normalFont);
            viewHolder.orderQty.setTypeface(normalFont);
            viewHolder.subTotal.setTypeface(normalFont);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ProductModel product = getItem(position);

        viewHolder.productCode.setText(product.getProductCode());
        viewHolder.productName.setText(product.getProductName());
        viewHolder.packSize.setText(product.getPackSize());
        viewHolder.unitTp.setText(product.getTp());
        viewHolder.unitVat.setText(product.getUnitVat());

        // A quantity counts as ordered only when it is non-null, non-empty and parses to a
        // non-zero integer; otherwise the row shows "0" in blue and hides the subtotal. Both
        // branches set every field, so a recycled row never keeps the previous item's values.
        if (product.getQty() != null && !product.getQty().isEmpty() && (Integer.parseInt(product.getQty()) != 0)) {
            viewHolder.orderQty.setText(product.getQty());

            viewHolder.orderQty.setTextColor(Color.RED);
            viewHolder.subTotal.setText(Utils.getProductSubTotal(product.getTp(), product.getUnitVat(), product.getQty(),discount) + "Tk");
            viewHolder.subTotal.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            viewHolder.subTotal.setVisibility(View.VISIBLE);
        } else {
            viewHolder.orderQty.setText("0");
            viewHolder.orderQty.setTextColor(Color.BLUE);
            viewHolder.subTotal.setText("0Tk");
            viewHolder.subTotal.setTextColor(Color.BLACK);
            viewHolder.subTotal.setVisibility(View.GONE);
        }

        listView= (ListView) parent;

        // The listener set below replaces any earlier one on the list. It takes the holder from
        // the clicked row's tag and falls back to this captured holder only if that tag is not a
        // ViewHolder.
        final OrderDetailsAdapter.ViewHolder finalViewHolder=viewHolder;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // use the holder of the clicked row, not of the last bound one
                OrderDetailsAdapter.ViewHolder clickedHolder = view.getTag() instanceof OrderDetailsAdapter.ViewHolder
                        ? (OrderDetailsAdapter.ViewHolder) view.getTag() : finalViewHolder;
                inputOrderQty(clickedHolder.orderQty,position);

            }
        });

        return view;
    }

    /**
     * The dialog receives the item, the row's quantity TextView, the position and the bundle
     * carrying the discount. Both callbacks forward the quantity before and after editing to
     * setNewQty, so a cancel is judged by the same rules as a confirm.
     */
    private void inputOrderQty(final TextView tvOrderQty, final int clickedPosition) {
        CustomDynamicAlertDialog alertDialog= new CustomDynamicAlertDialog(getContext(), 1).setView(R.layout.order_qty_input);
        bundle.putString("discount",discount);
         alertDialog.content(getItem(clickedPosition), tvOrderQty,clickedPosition,bundle,  new ValueInterface() {
            @Override
            public void onSuccess(String initialQty,String newQty, TextView tvOrderQty, int clickedPosition) {


                setNewQty(initialQty,newQty,tvOrderQty,clickedPosition);

            }

            @Override
            public void onCancel(String initialQty, String newQty, TextView tvOrderQty, int clickedPosition) {

                setNewQty(initialQty,newQty,tvOrderQty,clickedPosition);
            }
        });



    }
/**
 * With a non-zero earlier quantity, a new non-zero value (for example "5" to "2") updates the row
 * in red, the model and the listener, while zero or empty resets the row and model to "0" in blue
 * and asks the listener to remove the order. With a null, empty or "0" earlier quantity, a
 * non-zero value updates the same way, but zero or empty only resets the row and model and makes
 * no listener call. The earlier value is compared as text, so "00" counts as non-zero.
 */
void setNewQty(String initialQty, String orderedQty, TextView tvOrderQty, int clickedPosition){
    // an order is removed only if it had a non-zero quantity before
    if (initialQty != null && !initialQty.isEmpty() && !initialQty.equalsIgnoreCase("0")) {
        if (orderedQty != null && !orderedQty.isEmpty() && (Integer.parseInt(orderedQty) != 0)) {
            tvOrderQty.setText(orderedQty);
            originalData.get(clickedPosition).setQty(orderedQty);
            tvOrderQty.setTextColor(Color.RED);
            mOrderUpdateListener.updateOrderData(originalData.get(clickedPosition).getProductCode(),
                    originalData.get(clickedPosition).getProductName(),
                    null,
                    originalData.get(clickedPosition).getPackSize(),
                    originalData.get(clickedPosition).getTp(),
                    originalData.get(clickedPosition).getUnitVat(),
                    orderedQty);
        } else {
            tvOrderQty.setText("0");
            originalData.get(clickedPosition).setQty("0");
            tvOrderQty.setTextColor(Color.BLUE);
            mOrderUpdateListener.removeOrder(clickedPosition, originalData.get(clickedPosition).getProductCode());
        }
    } else {
        if (orderedQty != null && !orderedQty.isEmpty() && (Integer.parseInt(orderedQty) != 0)) {
            tvOrderQty.setText(orderedQty);
            originalData.get(clickedPosition).setQty(orderedQty);
            mOrderUpdateListener.updateOrderData(originalData.get(clickedPosition).getProductCode(),
                    originalData.get(clickedPosition).getProductName(),
                    null,
                    originalData.get(clickedPosition).getPackSize(),
                    originalData.get(clickedPosition).getTp(),
                    originalData.get(clickedPosition).getUnitVat(),
                    orderedQty);

            tvOrderQty.setTextColor(Color.RED);
        } else {
            tvOrderQty.setText("0");
            originalData.get(clickedPosition).setQty("0");
            tvOrderQty.setTextColor(Color.BLUE);

        }
    }



}
    /**
     * Behaves like the four-argument form when the earlier quantity was non-zero. Any zero or
     * empty result resets the row and model to "0" and asks the listener to remove the order,
     * whatever the earlier quantity was.
     */
    void setNewQty(String orderedQty, TextView tvOrderQty, int clickedPosition){
         if (orderedQty != null && !orderedQty.isEmpty() && (Integer.parseInt(orderedQty) != 0)) {
            tvOrderQty.setText(orderedQty);
            originalData.get(clickedPosition).setQty(orderedQty);
            tvOrderQty.setTextColor(Color.RED);
             mOrderUpdateListener.updateOrderData(originalData.get(clickedPosition).getProductCode(),
                     originalData.get(clickedPosition).getProductName(),
                     null,
                     originalData.get(clickedPosition).getPackSize(),
                     originalData.get(clickedPosition).getTp(),
                     originalData.get(clickedPosition).getUnitVat(),
                     orderedQty);
        } else {
            tvOrderQty.setText("0");
             originalData.get(clickedPosition).setQty("0");
             tvOrderQty.setTextColor(Color.BLUE);
            mOrderUpdateListener.removeOrder(clickedPosition, originalData.get(clickedPosition).getProductCode());
            }






    }



    /**
     * Same backward section search as in the order summary adapter, run over originalData. Section
     * 0 ('#') matches a leading digit, a letter section falls back to earlier letters until a name
     * matches, and 0 is returned when none does.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(originalData.get(j).getProductName().charAt(0)), String
                                .valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(originalData.get(j).getProductName().charAt(0)), String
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
        // Produces the 27 labels '#' and A to Z; each label's index is the section number passed
        // to getPositionForSection.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public void setOrderUpdateListener(OrderUpdateListener orderUpdateListener) {
        this.mOrderUpdateListener = orderUpdateListener;
    }

    /**
     * Caches a row's TextViews in its tag so rebinding skips the findViewById lookups.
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
}
