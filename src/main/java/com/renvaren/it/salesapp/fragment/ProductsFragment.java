/*
 * Lists products read from the local database in an IndexableListView, with a search box in the
 * options menu that filters the list as the user types. onCreate creates the DatabaseHelper,
 * onCreateView loads all rows into proList and builds the adapter, and onResume shows the count in
 * the title. When the query returns no rows, proList and adapter both stay null. The search
 * listener checks proList first, so filtering is skipped in that case.
 */
package com.renvaren.it.salesapp.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaren.it.salesapp.MainActivity;
import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.adapter.ProductAdapter;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.model.Product;
import com.renvaren.it.salesapp.widget.IndexableListView;

import java.util.ArrayList;
import java.util.List;

public class ProductsFragment extends Fragment {
    private static final String TAG = "ProductsFragment";

    private DatabaseHelper dbHelper;
    @SuppressWarnings("all")
    private ProductAdapter adapter;
    @SuppressWarnings("all")
    private Context mContext;
    IndexableListView mListView;
    List<Product> proList;
    TextView txtTitle;

    public static ProductsFragment newInstance() {
        ProductsFragment fragment = new ProductsFragment();
        return fragment;
    }

    public ProductsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here but opened and closed inside populateProductList around each
        // read.
        mContext = getActivity();
        dbHelper = new DatabaseHelper(mContext);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.temp_product_list, container, false);
        mListView = v
                .findViewById(R.id.productListView);

        // The list must be filled before the adapter is made, since setProductAdapter works from
        // proList.
        populateProductList();
        setProductAdapter();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Initialize search menu from xml file
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs only when products were loaded; with no rows, the adapter was
                // never created.
                if (proList != null && proList.size() > 0) {
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
                // Returning true marks the text change as handled.
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button finishes the whole host activity rather than popping this fragment.
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // The title shows the loaded count, or 0 when nothing was loaded.
        if (proList != null && proList.size() > 0) {
            ((MainActivity) getActivity()).setTitle("  Total products "
                    + proList.size());
        } else {
            ((MainActivity) getActivity()).setTitle("  Total products " + 0);
        }
        super.onResume();
    }

    private void populateProductList() {
        try {
            dbHelper.open();
            // Passes "A" to getAllProducts. Columns are later looked up by name, so those names
            // must exist in the cursor this returns.
            Cursor cursor = dbHelper.getAllProducts("A");

            if (cursor != null && cursor.getCount() > 0) {
                proList = new ArrayList<Product>();
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // Each pass reads the current row and then advances, so getCount passes from
                    // the first row visit every row once.
                    for (int i = 0; i < cursor.getCount(); i++) {

                        String productCode = cursor.getString(cursor
                                .getColumnIndex("product_code"));
                        String productName = cursor.getString(cursor
                                .getColumnIndex("product_name"));

                        String packSize = cursor.getString(cursor
                                .getColumnIndex("pack_size"));
                        String unitTp = cursor.getString(cursor
                                .getColumnIndex("unit_tp"));
                        String unitVat = cursor.getString(cursor
                                .getColumnIndex("unit_vat"));


                        // Only code, name, pack size, unit TP and unit VAT are loaded; the other
                        // constructor slots are null.
                        Product pro = new Product(productCode, productName,
                                null, packSize, unitTp, unitVat, null, null,
                                null);

                        proList.add(pro);
                        cursor.moveToNext();

                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());

        } finally {
            // The helper is closed whether the read succeeds or throws.
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

    }

    private void setProductAdapter() {

        // With no rows, the list gets no adapter and a short toast is shown instead.
        if (proList != null && proList.size() > 0) {
            adapter = new ProductAdapter(mContext, R.layout.product_list_row,
                    proList);
            mListView.setAdapter(adapter);
            mListView.setFastScrollEnabled(true);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(mContext,
                    getString(R.string.record_available_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
