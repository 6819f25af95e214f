/*
 * Backs a list of draft orders that the user can narrow by typing the start of an order date, and
 * highlights rows picked in a multi-select mode. Two lists are kept: originalData holds every
 * order passed in, and filteredData holds the rows currently shown. getCount, getItem and getView
 * all read filteredData. ItemFilter builds a new shown list from originalData, swaps it in when
 * results are published, and then asks the list to redraw. Selection is kept in a separate
 * SparseBooleanArray keyed by row position, which getView checks on every bind to pick the row
 * background.
 */
package com.renvaren.it.salesapp.order.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.DateUtil;
import com.renvaren.it.salesapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DraftOrderAdapter extends ArrayAdapter<Order> implements Filterable {
    private Context context;
    /**
     * The constructor keeps the caller's list itself, not a copy, so both fields point to the same
     * list until a filter runs.
     */
    private List<Order> originalData = null;
    private List<Order> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    /**
     * Holds only selected positions; deselected ones are deleted rather than stored as false, so
     * size() equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public DraftOrderAdapter(Context context, int resource, List<Order> values) {
        super(context, resource, values);
        this.context = context;
        this.originalData = values;
        this.filteredData = originalData;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Order getItem(int position) {

        return filteredData.get(position);
    }

    @Override
    public void remove(Order object) {
        // Removes from the unfiltered list and from the shown rows (a no-op when they are the same
        // list).
        originalData.remove(object);
        filteredData.remove(object);
        notifyDataSetChanged();
    }


    public void toggleSelection(int position) {
        // A missing key reads as false, so the first toggle on a row selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the whole map instead of clearing it, so a map handed out earlier by
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live map, not a copy, so later toggles show up in it until removeSelection
        // swaps in a new one.
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.draft_order_list_row, parent, false);
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
            holder = new ViewHolder();
            holder.orderDate = convertView.findViewById(R.id.txtOrderDate);
            holder.deliveryDate = convertView.findViewById(R.id.txtDeliveryDate);
            holder.orderQty = convertView.findViewById(R.id.txtOrderQty);
            holder.totalPrice = convertView.findViewById(R.id.txtTotalPrice);

            // The typeface is loaded from assets only when a new row is inflated, and recycled
            // rows keep the one set here.
            final Typeface customFontNamePlate = Typeface.createFromAsset(context.getAssets(),
                    Utils.normalFont);
            holder.orderDate.setTypeface(customFontNamePlate);
            holder.deliveryDate.setTypeface(customFontNamePlate);
            holder.orderQty.setTypeface(customFontNamePlate);
            holder.totalPrice.setTypeface(customFontNamePlate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position indexes the shown list, so after filtering it points to the filtered row.
        // The background is set again further down on every bind, so a recycled row never keeps
        // the highlight of the row it showed before.
        Order order = filteredData.get(position);
        if (order != null) {
            if (order!=null) {
                holder.orderDate.setText(order.getOrderDate());
                if (order.getOrderDate() != null) {
                    // When a date is present, the raw text set just above is replaced by its
                    // formatted form.
                    holder.orderDate.setText(DateUtil.getFormattedDate(order.getOrderDate()));
                }
                holder.deliveryDate.setText(order.getDeliveryDate());
                holder.orderQty.setText(order.getOrderQty());
                holder.totalPrice.setText(Utils.getDecimalFormat(order.getOrderTp()) + " Tk");
            }
        }

        // Shows color for selected and unselected list items
        if (mSelectedItemsIds.get(position))
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.tab_indicator_text));
        else
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ViewHolder {
        TextView orderNo;
        TextView orderDate;
        TextView orderId;
        TextView deliveryDate;
        TextView orderQty;
        TextView totalPrice;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Filtering always starts from the full list rather than the previous result, so both
            // a longer and a shorter prefix work from the same base.
            final List<Order> list = originalData;

            int count = list.size();
            final ArrayList<Order> nlist = new ArrayList<Order>(count);

            Order filterableString = null ;

            if (constraint != null && constraint.length()!= 0) {

                // The typed text is lowercased and then matched with startsWith against each
                // order's formatted date, so only orders whose formatted date begins with the
                // typed characters are kept.
                String filterString = constraint.toString().toLowerCase();

                for(Order obj : list) {
                    filterableString = obj ;
                    if( DateUtil.getFormattedDate(filterableString.getOrderDate()).startsWith(filterString) ){
                        nlist.add(obj);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            } else {
                // An empty or null constraint restores the complete list itself, not a copy.
                results.values = originalData;
                results.count = originalData.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d("results.values::",results.values+":: "+results.count);

            // This runs on the UI thread, so swapping the list and notifying here keep getCount
            // and getView consistent with each other.
            filteredData = (ArrayList<Order>) results.values;
            notifyDataSetChanged();
        }
    }
}
