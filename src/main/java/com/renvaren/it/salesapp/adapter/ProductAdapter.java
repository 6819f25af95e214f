/*
 * Adapts a list of products to list rows with a text filter and a '#'/A–Z fast-scroll index. The
 * constructor stores the given list as both the original and the displayed data. Filtering always
 * searches the original list and swaps the displayed list. Row counts, row binding and section
 * lookup all read the displayed list. Section lookup matches each row by the first character of
 * its product name.
 */
package com.renvaren.it.salesapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.model.Product;
import com.renvaren.it.salesapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends ArrayAdapter<Product> implements
        SectionIndexer, Filterable {

    final Context mContext;
    /**
     * Section labels: index 0 is "#" for names that start with a digit, and index n is the nth
     * letter; getSections and getPositionForSection both index into this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * The filter always searches this full list, so each new constraint applies to all products
     * rather than to the previous result.
     */
    private List<Product> originalData = null;
    /**
     * Rows currently shown; publishResults replaces this reference.
     */
    private List<Product> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();


    public ProductAdapter(Context context, int textViewResourceId,
                          List<Product> productLst) {
        // Both fields start as the same list object passed to ArrayAdapter, so nothing is filtered
        // until a filter result is published.
        super(context, textViewResourceId, productLst);
        this.mContext = context;
        this.filteredData = productLst;
        this.originalData = productLst;
    }

    /**
     * Counts filteredData rather than the superclass list, so the row count follows the current
     * filter.
     */
    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Product getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * @return view according to position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;

        // A row is inflated only when no recycled view is offered; its TextViews are looked up
        // once and cached in a ViewHolder stored as the tag, and fonts are set only here because
        // recycled rows keep them.
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.temp_product_list_row, parent,
                    false);

            holder = new ViewHolder();
            holder.productCode = rowView
                    .findViewById(R.id.txtProductCode);
            holder.productName = rowView
                    .findViewById(R.id.txtProductName);
            holder.packSize = rowView.findViewById(R.id.txtPackSize);
            holder.unitTp = rowView.findViewById(R.id.txtUnitPrice);
            holder.unitVat = rowView.findViewById(R.id.txtVat);

            final Typeface typefaceNormal = Typeface.createFromAsset(
                    mContext.getAssets(), Utils.normalFont);
            final Typeface typefaceBold = Typeface.createFromAsset(mContext.getAssets(), Utils.boldFont);
            holder.productName.setTypeface(typefaceBold);
            holder.productCode.setTypeface(typefaceNormal);
            holder.packSize.setTypeface(typefaceNormal);
            holder.unitTp.setTypeface(typefaceNormal);
            holder.unitVat.setTypeface(typefaceNormal);
            rowView.setTag(holder);
        } else {
            // A recycled row reuses its cached holder, which avoids repeating findViewById.
            holder = (ViewHolder) rowView.getTag();
        }

        // Binding runs for both new and recycled rows, so a reused view never keeps a previous
        // product's text.
        Product product = filteredData.get(position);
        holder.productCode.setText(product.getProductCode());
        holder.productName.setText(product.getProductName());
        holder.packSize.setText(product.getPackSize());
        holder.unitTp.setText(product.getUnitTp());
        holder.unitVat.setText(product.getUnitVat());

        return rowView;
    }

    // For ArrayAdapter View Holder pattern
    private static class ViewHolder {
        TextView productCode;
        TextView productName;
        TextView packSize;
        TextView unitTp;
        TextView unitVat;

    }

    /**
     * Skips characters of value until the keyword's first character appears, then requires the
     * rest of the keyword to follow directly; a later mismatch returns false without retrying
     * further on. For example, "xab" with "ab" is true, but "aab" with "ab" is false. With the
     * single-character arguments used by section lookup, it reduces to equality.
     */
    private boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        if (keyword.length() > value.length()) {
            return false;
        }
        int i = 0, j = 0;
        do {
            if (keyword.charAt(i) == value.charAt(j)) {
                i++;
                j++;
            } else if (i == 0) {

                j++;
            } else {
                break;// in case of abcd and abe
            }
        } while (i < keyword.length() && j < value.length());

        return i == keyword.length();
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {

                // The constraint is lowercased once, so each product name only needs lowercasing
                // for the comparison.
                constraint = constraint.toString().toLowerCase();
                final List<Product> list = originalData;
                int count = list.size();
                final ArrayList<Product> nlist = new ArrayList<>(count);
                for (Product product : list) {
                    String productName = product.getProductName();

                    // Case-insensitive prefix test on the product name only; a match is the listed
                    // product itself.
                    if (productName.toLowerCase().startsWith(constraint.toString())) {
                        nlist.add(product);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            } else {
                // A null or empty constraint restores the full list.
                results.values = originalData;
                results.count = originalData.size();
                Log.d("originalData::", originalData.size() + "");
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d("results.values::", results.values + ":: " + results.count);
            // The displayed reference is swapped before notifying, so the list redraws from the
            // new rows.
            filteredData = (ArrayList<Product>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Tries the requested section first and then each lower one, returning the first displayed row
     * whose name starts with that section's character; section 0 matches any leading digit 0–9.
     * The match is case-sensitive. For example, tapping "C" with no C names but a row "Biscuit"
     * returns that row's index, and 0 is returned if nothing matches.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (match(String.valueOf(filteredData.get(j)
                                .getProductName().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (match(String.valueOf(filteredData.get(j)
                            .getProductName().charAt(0)), String.valueOf(mSections
                            .charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One single-character label per character of mSections gives "#" then A–Z, 27 labels.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public Filter getFilter() {
        // Returns the same ItemFilter on every call, and it updates this adapter's filteredData.
        return mFilter;
    }
}
