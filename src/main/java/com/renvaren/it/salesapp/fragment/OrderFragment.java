/*
 * Shows order lists in a ViewPager with two pages, DRAFT and SENT, served by an
 * OrderListPageAdapter built on the child fragment manager. newInstance stores the starting tab in
 * the arguments, and onActivityCreated reads it back after onCreateView has found the pager. The
 * host activity is held as SetNavSelectedMenu from onAttach until onDestroy.
 */
package com.renvaren.it.salesapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.impl.SetNavSelectedMenu;
import com.renvaren.it.salesapp.order.adapter.OrderListPageAdapter;

public class OrderFragment extends Fragment {
    private static String TAG = "OrderFragment";
    /**
     * Page titles handed to the adapter in this order.
     */
    static final String[] PAGE_TITLES = new String[] { "DRAFT", "SENT" };
    private OrderListPageAdapter adapter;
    ViewPager viewPager;
    int current_fragment_position=0;
    SetNavSelectedMenu selectedTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().setTitle("Orders");
        setHasOptionsMenu(true);
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }
    /**
     * The position is read back in onActivityCreated, where 0 is used if the key is absent.
     */
    public static OrderFragment newInstance(int selectedPosition) {
        OrderFragment frag = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("ORDER_FRAGMENT_TAB_POSITION",selectedPosition);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_orders, container, false);
        viewPager = v.findViewById(R.id.orderListViewPager);
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle extras = getArguments();
        if (extras != null) {
            current_fragment_position = extras.getInt("ORDER_FRAGMENT_TAB_POSITION", 0);
            Log.e(TAG , ""+current_fragment_position);
        }
        // viewPager was found in onCreateView, which runs before this callback.
        adapter = new OrderListPageAdapter(getActivity(), getChildFragmentManager(),
                PAGE_TITLES,viewPager);

        viewPager.setAdapter(adapter);
        // Opens on the tab given to newInstance, or on the first tab when no arguments were set.
        viewPager.setCurrentItem(current_fragment_position);
        selectedTab.setCurrentTab(0);
        adapter.notifyDataSetChanged();
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // selectedTab is assigned only for an Activity context. That activity must implement
        // SetNavSelectedMenu, or the cast throws ClassCastException.
        if (context instanceof Activity){
            selectedTab =(SetNavSelectedMenu) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here so the retained fragment stops holding the old activity.
        selectedTab = null;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
}
