/*
 * Renders the product lines of one sent order as numbered rows with name, quantity, unit price and
 * line amount. getCount and getItem read a local ArrayList reference to the constructor's list,
 * and getView computes each line's amount from its quantity and price at bind time.
 */
package com.renvaren.it.salesapp.order.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SentOrderDetailsAdapter extends ArrayAdapter<ProductModel> {

    private Context context;
    private ArrayList<ProductModel> list;

    public SentOrderDetailsAdapter(Context context, int resource,List<ProductModel> listOrderDetails) {
        super(context, resource, listOrderDetails);
        this.context=context;
        // The constructor's list must be an ArrayList, or this cast fails.
        list=(ArrayList<ProductModel>)listOrderDetails;
    }

    @Override
    public int getCount() {
        return list.size(); //returns total item in the list
    }

    @Override
    public ProductModel getItem(int position) {
        return list.get(position); //returns list item at the specified position
    }

    // holder pattern implementation
    private static class ViewHolder {
        TextView productName;
        TextView siNo;
        TextView unitTp;
        TextView qty;
        TextView amount;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.sent_order_list_row_details_item, parent, false);

            holder = new ViewHolder();
            holder.siNo = convertView.findViewById(R.id.txtSiNo);
            holder.productName = convertView.findViewById(R.id.txtProductName);
            holder.qty = convertView.findViewById(R.id.txtQty);
            holder.unitTp = convertView.findViewById(R.id.txtUnitPrice);
            holder.amount = convertView.findViewById(R.id.txtAmount);

            Typeface face = Typeface.createFromAsset(context.getAssets(), Utils.normalFont);
            Typeface boldFace = Typeface.createFromAsset(context.getAssets(), Utils.boldFont);

            holder.siNo.setTypeface(face);
            holder.productName.setTypeface(face);
            holder.qty.setTypeface(face);
            holder.amount.setTypeface(face);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProductModel product = list.get(position);

        // The serial number is 1-based: the row at position 0 shows "1".
        holder.siNo.setText(String.valueOf(position+1));
        holder.productName.setText(product.getProductName());
        // getQty and getTp are set directly as text, so they must be strings.
        holder.qty.setText(product.getQty());
        holder.unitTp.setText(product.getTp());
        // The amount is the quantity parsed as an integer times the numeric price from
        // Utils.parsePrice, formatted by Utils.getDecimalFormat. For example, qty "3" with a
        // parsed price of 12.5 passes "37.5" to the formatter. The quantity must therefore be an
        // integer string.
        holder.amount.setText(Utils.getDecimalFormat(String.valueOf((Integer.parseInt(product.getQty()) * Double.valueOf(Utils.parsePrice(product.getTp())).doubleValue()))));
        return convertView;
    }
}
