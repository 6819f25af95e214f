/*
 * Lets the user change the quantities of items in an existing order, chosen by the "orderId"
 * intent extra, and keeps the order's header totals in step with those changes. onCreate loads the
 * order header once, mainly for its discount percent. onResume reloads the item rows from the
 * database into proList and rebuilds the list adapter. The adapter reports each edit or removal
 * back through OrderUpdateListener. Each such change writes the item, recomputes total quantity
 * and discounted price plus VAT, stores them on the header and refreshes the title strip. Leaving
 * by back or up returns the current item list as the "updateList" result.
 */
package com.renvaren.it.salesapp.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.db.DatabaseHelper;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.adapter.EditOrderDetailsAdapter;
import com.renvaren.it.salesapp.order.listener.OrderUpdateListener;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.AlertMessage;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.widget.IndexableListView;

import java.util.ArrayList;
import java.util.List;

public class EditOrderDetailsActivity extends AppCompatActivity implements
		OrderUpdateListener {
	private static final String TAG = "EditOrderDetails";
	IndexableListView mListView;
	private Context mContext;
	private DatabaseHelper dbHelper;
	private EditOrderDetailsAdapter adapter;
	/**
	 * Item rows shown by the adapter and scanned by the search box; null until a load finds rows.
	 */
	List<ProductModel> proList;
	/**
	 * Replaced by every getOrderList call, so it may end up null when the order has no items.
	 */
	ArrayList<ProductModel> orderList;
	String orderId = null;
	/**
	 * Order header loaded in onCreate; it supplies the discount to both the adapter and
	 * getTotalPrice.
	 */
	Order order = null;
	private String productType;
	public SearchView searchView;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		mContext = this;
		dbHelper = new DatabaseHelper(mContext);
		initialization();
		setupToolbar();

		// Without this extra, order stays null, onResume loads nothing and the title is built for
		// a null id.
		orderId = getIntent().getStringExtra("orderId");
		if (orderId != null) {
			order = getOrderMaster(orderId);
		}

		showOrderDetailsTitle(orderId);
	}

	private void initialization() {
		mListView = findViewById(R.id.productListView);
        Utils.setupUI(mContext,mListView);
		orderList = new ArrayList<ProductModel>();

	}

	private void setupToolbar() {

		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Set after setSupportActionBar so the text lands on the toolbar rather than the default
		// action bar.
		setTitle("Add product");

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_order_details_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchManager searchManager
                = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_product_name));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Losing focus collapses the search field back to its icon.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus == false) {
                    searchView.setIconified(true);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive prefix match, e.g. "par" finds "Paracetamol 500". No match, or
                // empty text, leaves position 0, which scrolls the list to the top.
                String item = newText.toLowerCase();
                int position = 0;
                if (proList != null) {
                    for(ProductModel productModel : proList){
                        if (productModel.getProductName().toLowerCase().startsWith(item)){
                            position= proList.indexOf(productModel);
                            Log.d("tag", "item selected: "+productModel.getProductCode());
                            break;
                        }
                    }
                }
                mListView.setSelection(position);

                Log.d("tag", "position selected: "+position);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Utils.hideSoftKeyboard(EditOrderDetailsActivity.this);
                // Returning false leaves the SearchView to run its default submit handling after
                // the keyboard is hidden.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Up behaves like back: it hands the freshly read item list to the caller before
			// finishing.
			Intent intent = new Intent();
			intent.putExtra("updateList", getOrderList(orderId));
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;

		case R.id.menuOrderSummary:
			if (getIntent().getStringExtra("orderId") != null) {
				String orderId = getIntent().getStringExtra("orderId");
				if (orderId != null) {
					orderList = getOrderList(orderId);
					// A null or empty result means the order has no items, so the user gets an
					// alert instead of the summary screen.
					if (orderList != null && orderList.size() > 0) {
						goToOrderSummery(orderList);

					} else {
						AlertMessage.showMessage(mContext,
								"Edit Draft Order", "No item is ordered.");
					}
				}
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void goToOrderSummery(ArrayList<ProductModel> orderList) {
		Intent intent = new Intent(mContext,
				EditOrderSummaryActivity.class);
		// If the summary activity is already in the task, the activities above it are cleared
		// instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
		intent.putExtra("orderList", orderList);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		if (orderId != null) {
			// Reloading on every resume means edits made on the summary screen show here on
			// return; the adapter is rebuilt each time.
			populateProductList(orderId);

			setProductAdapter();

		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// getOrderList returns null when no items are left, so the caller may receive a null
		// "updateList".
		intent.putExtra("updateList", getOrderList(orderId));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void populateProductList(String orderId) {

		try {
			dbHelper.open();
			// Only the position of the "insulin" column in this cursor is read, never a row value.
			// The position, or -1 when the column is absent, is passed on to getOrderItems.
			Cursor insulinCursor = dbHelper.getIsInsulin(orderId);
			int insulinColumnIndex = insulinCursor
					.getColumnIndex("insulin");
			insulinCursor.close();
			Log.d("TAGTO", "X==" + insulinColumnIndex);
			Cursor allOrderItems = dbHelper.getOrderItems(orderId,
					insulinColumnIndex);
			Log.d("TAGTO", orderId);
			// proList is only replaced when the query returns rows; otherwise it keeps whatever it
			// held before.
			if (allOrderItems != null && allOrderItems.getCount() > 0) {
				proList = new ArrayList<ProductModel>();

				if (allOrderItems != null && allOrderItems.getCount() > 0) {
					allOrderItems.moveToFirst();
					// Walks the rows by count, turning each into a ProductModel whose fields stay
					// as the column strings.
					for (int i = 0; i < allOrderItems.getCount(); i++) {
						String id = allOrderItems.getString(allOrderItems
								.getColumnIndex("product_code"));
						String name = allOrderItems
								.getString(allOrderItems
										.getColumnIndex("product_name"));
						String pSize = allOrderItems
								.getString(allOrderItems
										.getColumnIndex("pack_size"));
						String tp = allOrderItems.getString(allOrderItems
								.getColumnIndex("unit_tp"));
						String vat = allOrderItems.getString(allOrderItems
								.getColumnIndex("unit_vat"));
						String qty = allOrderItems.getString(allOrderItems
								.getColumnIndex("order_qty"));
						ProductModel product = new ProductModel();
						product.setProductCode(id);
						product.setProductName(name);
						product.setPackSize(pSize);
						product.setTp(tp);
						product.setUnitVat(vat);
						product.setQty(qty);
						proList.add(product);
						allOrderItems.moveToNext();

					}
				}
			}
			if (allOrderItems != null) {
				allOrderItems.close();
			}
		} catch (Exception e) {
			// Any failure is only logged; proList keeps its previous contents and the database is
			// still closed below.
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

	}

	private void setProductAdapter() {

		// The adapter takes the order's discount percent; without an order header it counts none.
		if (proList != null && proList.size() > 0) {
			adapter = new EditOrderDetailsAdapter(this, R.layout.product_list_row, proList, order == null ? null : order.getDisPercent());
			// The adapter calls updateOrderData and removeOrder on this activity when the user
			// edits or removes a row.
			adapter.setOrderUpdateListener(this);
			mListView.setAdapter(adapter);
			mListView.setFastScrollEnabled(true);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "No record is available!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void updateOrderData(String productCode, String productName, String genericName,
			String packSize, String tradePrice, String unitVat, String orderQuantity) {

		// Only positive quantities are written; the text must parse as an int for this check to
		// pass.
		if (orderQuantity != null && Integer.parseInt(orderQuantity) > 0) {
			try {

				dbHelper.open();
				dbHelper.updateOrderItems(orderId, productCode, productName, genericName, packSize,
						tradePrice, unitVat, orderQuantity); // update order item data
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				dbHelper.close();
			}
			// When the order total is 0, the header keeps its old values and the title is not
			// refreshed.
			if (getTotalOrder(orderId) > 0) {// update summation of order
												// details basic info
				updateOrder(getTotalOrder(orderId), getTotalPrice(orderId));
				showOrderDetailsTitle(orderId);// show latest data in order title
			} else {
				Log.e(TAG, "orderQuantity::" + orderQuantity);
			}

			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void removeOrder(int clickPosition, final String productCode) {
		if (orderId != null) {
			// A total of exactly 1 makes the deletion ask for confirmation first; any other total
			// deletes at once.
			int allItems = dbHelper.getTotalOrderQty(orderId);
			if (allItems == 1) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(" delete Order Item");
				builder.setMessage("Are you sure ,you want to delete all item?");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("/------continue-------", "dialog found--------.");
						// On OK the item is deleted, then the header totals and title are
						// recomputed from what remains.
						deleteSummaryItem(productCode, orderId);
						updateOrder(getTotalOrder(orderId),
								getTotalPrice(orderId));
						showOrderDetailsTitle(orderId);
					}
				});
				builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("/------cancel-------", "dialog found--------.");

					}
				});
				builder.show();

			} else {
				deleteSummaryItem(productCode, orderId);
				updateOrder(getTotalOrder(orderId), getTotalPrice(orderId));
				showOrderDetailsTitle(orderId);
			}

		}
		// Runs straight away, before the dialog has been answered.
		adapter.notifyDataSetChanged();

	}

	/**
	 * Stores the recomputed quantity and price on the order header row. Failures are printed and
	 * the database is closed either way.
	 */
	private void updateOrder(int grandTotal, double totalGrandAmount) {

		try {

			dbHelper.open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("order_qty", grandTotal);
			initialValues
					.put("order_tp", totalGrandAmount);
			dbHelper.updateOrder(initialValues, orderId);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Removes one product, matched by its code, from the given order.
	 */
	private void deleteSummaryItem(String id, String orderId) {
		try {

			dbHelper.open();
			dbHelper.deleteSummaryItem(id, orderId);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Reads the items from getOrderSummary. It returns them as a list, or null when there are no
	 * rows or the read throws. The orderList field is always replaced, even when null is returned.
	 */
	ArrayList<ProductModel> getOrderList(String orderId) {
		orderList = new ArrayList<ProductModel>();
		try {
			dbHelper.open();
			Cursor c = dbHelper.getOrderSummary(orderId);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					String id = c.getString(c
							.getColumnIndex("product_code"));
					String name = c.getString(c
							.getColumnIndex("product_name"));
					String pSize = c.getString(c
							.getColumnIndex("pack_size"));
					String tP = c.getString(c
							.getColumnIndex("unit_tp"));
					String vat = c.getString(c
							.getColumnIndex("unit_vat"));
					String qty = c.getString(c
							.getColumnIndex("order_qty"));

					ProductModel product = new ProductModel();
					product.setProductCode(id);
					product.setProductName(name);
					product.setPackSize(pSize);
					product.setTp(tP);
					product.setUnitVat(vat);
					product.setQty(qty);
					orderList.add(product);
					c.moveToNext();
				}
				if (c != null) {
					c.close();
				}

				return orderList;
			} else {
				if (c != null) {
					c.close();
				}
				return null;
			}
		} catch (Exception e) {

			// Exceptions are swallowed here, so callers cannot tell a failure from an empty order.
			return null;
		} finally {
			dbHelper.close();
		}

	}

	/**
	 * Builds an Order from the first header row for this id, keeping disc_percent as text for
	 * later parsing. It returns null when no row is found or the read fails.
	 */
	private Order getOrderMaster(String orderId) {
		if (orderId != null) {
			try {
				dbHelper.open();
				Cursor cursor = dbHelper.getOrder(orderId);
				Log.d(TAG, "cursor::" + cursor.getCount());
				if (cursor != null && cursor.getCount() > 0) {

					if (cursor.moveToFirst()) {
						String custcode = cursor.getString(cursor
								.getColumnIndex("cust_code"));
						String custName = cursor.getString(cursor
								.getColumnIndex("cust_name"));
						String custAddress = cursor
								.getString(cursor
										.getColumnIndex("cust_address"));
						String deliveryDate = cursor
								.getString(cursor
										.getColumnIndex("delivery_date"));
						String discount = cursor.getString(cursor
								.getColumnIndex("disc_percent"));
						Order order = new Order();
						order.setOrderId(orderId);
						order.setCustcode(custcode);
						order.setCustName(custName);
						order.setCustAddress(custAddress);
						order.setDeliveryDate(deliveryDate);
						order.setDisPercent(discount);

						if (cursor != null) {
							cursor.close();
						}

						// The cursor is closed only on this successful path.
						return order;
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			} finally {
				dbHelper.close();

			}
		}
		return null;
	}

	/**
	 * Total ordered quantity for the order, as computed by the database helper.
	 */
	private int getTotalOrder(String orderId) {
		int grandTotalOrder = dbHelper.getTotalOrderQty(orderId);
		return grandTotalOrder;
	}

	private double getTotalPrice(String orderId) {
		double totals = 0.00;
		double totalOrderPrice = dbHelper.getTotalOrderPrice(orderId); // total unit price / sell price
		double subTotalOrderPrice = totalOrderPrice;
		// The discount comes from the loaded order header; without one there is none.
		double discPercentage = order == null ? 0 : Utils.parseDiscount(order.getDisPercent());
		// The discount applies to the price only, not to VAT. For example, a price of 1000 at "5"
		// percent gives 50 off, and adding 30 VAT gives 980.
		double discAmount = subTotalOrderPrice * discPercentage / 100;
		double totalOrderPriceAfterDiscount = subTotalOrderPrice - discAmount;
		double totalVat = dbHelper.getTotalVat(orderId);
		double sellTotal = totalOrderPriceAfterDiscount + totalVat; // (price-discount) + vat
		totals = sellTotal;

		return totals;
	}

	private void showOrderDetailsTitle(String orderId) {

		// Each call queries the quantity and price again and shows the price rounded by
		// Utils.round in the order summary strip.
		Utils.addOrderDetailsTitle(mContext,
				String.valueOf(getTotalOrder(orderId)),
				String.valueOf(Utils.round(getTotalPrice(orderId))),
				findViewById(R.id.llOrderSummary));

	}

}
