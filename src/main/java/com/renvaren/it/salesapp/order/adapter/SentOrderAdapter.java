/*
 * Lists sent orders, lets the user select several rows, and filters rows by a prefix of the order
 * number. originalData holds every order and filteredData holds the rows currently shown. They
 * start as the same list, and ItemFilter replaces filteredData after each filter pass, so
 * getCount, getItem and getView all read filteredData. Selection is kept in a SparseBooleanArray
 * keyed by shown position, and getView uses it to pick each row's background colour.
 */
package com.renvaren.it.salesapp.order.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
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
import com.renvaren.it.salesapp.utils.FontsUtil;
import com.renvaren.it.salesapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SentOrderAdapter extends ArrayAdapter<Order> implements Filterable{
	private Context context;
	private List<Order> originalData = null;
	private List<Order> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();
	/**
	 * Only selected positions are stored, each mapped to true; an absent key reads as false, which
	 * means the row is not selected.
	 */
	private SparseBooleanArray mSelectedItemsIds;

	public SentOrderAdapter(Context context, int resource,List<Order> orderList) {
		super(context, resource, orderList);
		mSelectedItemsIds = new SparseBooleanArray();
		this.filteredData = orderList;
		this.originalData = orderList;
		this.context=context;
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
		// Removes from originalData and from the visible rows (a no-op when they are the same list).
		originalData.remove(object);
		filteredData.remove(object);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Flips the stored state: an unselected position becomes selected, and a selected one is
	 * deleted from the array.
	 */
	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}

	/**
	 * Replaces the array instead of clearing it, so an array obtained earlier from getSelectedIds
	 * keeps the old selection.
	 */
	public void removeSelection() {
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

	/**
	 * Returns the live array, whose keys are positions in the currently shown filteredData.
	 */
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	private class ViewHolder {
		TextView orderNo;
		TextView orderId;
		TextView orderQty;
		TextView orderDate;
		TextView deliveryDate;
		TextView totalPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.sent_order_list_row, parent, false);

			holder = new ViewHolder();
			holder.orderNo = convertView.findViewById(R.id.txtOrderNo);
			holder.orderDate = convertView.findViewById(R.id.txtOrderDate);
			holder.deliveryDate = convertView.findViewById(R.id.txtDeliveryDate);
			holder.orderQty = convertView.findViewById(R.id.txtOrderQty);
			holder.totalPrice=convertView.findViewById(R.id.txtTotalPrice);

			Typeface face = Typeface.createFromAsset(context.getAssets(),Utils.normalFont);
			Typeface boldFace = Typeface.createFromAsset(context.getAssets(), Utils.boldFont);

			holder.orderNo.setTypeface(boldFace);
			holder.orderDate.setTypeface(face);
			holder.deliveryDate.setTypeface(face);
			holder.orderQty.setTypeface(face);
			holder.totalPrice.setTypeface(face);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are taken from filteredData, so positions refer to the filtered view rather than to
		// every order.
		final Order order = filteredData.get(position);

		if (order != null && order!=null) {
			// The row shows a black "Order No:" label followed by the number in a dark-blue span,
			// both rendered through Html.fromHtml.
			String coloredText = FontsUtil.getColoredSpanned(order.getOrderNo(), "#000033");
			String black= FontsUtil.getColoredSpanned("Order No:","#000000");
			holder.orderNo.setText(Html.fromHtml(black+coloredText));
			holder.orderDate.setText(order.getOrderDate());
			holder.deliveryDate.setText(order.getDeliveryDate());
			// The raw date set above is replaced by the DateUtil-formatted version whenever the
			// order has one.
			if(order.getOrderDate()!=null){
				holder.orderDate.setText(DateUtil.getFormattedDate(order.getOrderDate()));
			}
			holder.orderQty.setText(order.getOrderQty());
			holder.totalPrice.setText(Utils.getDecimalFormat(order.getOrderTp())+" Tk");
		}

		// Selected rows get the tab_indicator_text colour and all other rows get background_light,
		// so recycled rows do not keep a stale highlight.
		if (mSelectedItemsIds.get(position)) {
			convertView.setBackgroundColor(context.getResources().getColor(android.R.color.tab_indicator_text));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
		}
		return convertView;
	}

	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.length() != 0) {
				// The lowercased constraint is matched as a prefix of each order number: for
				// example, "12" keeps order "1205" but drops "3120".
				constraint = constraint.toString().toLowerCase();
				List<Order> filteredList = new ArrayList<Order>();
				for (int i = 0, l = originalData.size(); i < l; i++) {
					Order order = originalData.get(i);
					if(order.getOrderNo().startsWith(constraint.toString())){

						filteredList.add(order);
					}
				}
				result.values = filteredList;
				result.count = filteredList.size();
			} else {
				// A null or empty constraint restores the full list.
				result.values = originalData;
				result.count = originalData.size();
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			Log.d("results.values::",results.values+":: "+results.count);
			// The cast requires the constructor's list to be an ArrayList, because an empty
			// constraint publishes originalData itself.
			filteredData = (ArrayList<Order>) results.values;
			notifyDataSetChanged();
		}
	}
}
