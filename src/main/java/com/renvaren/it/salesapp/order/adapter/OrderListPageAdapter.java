/*
 * Supplies a two-page ViewPager with a draft-order page at position 0 and a sent-order page at
 * position 1, titled from the tabTitles array by position. The constructor registers the adapter
 * as the pager's page-change listener, and every page selection turns on the action bar's up
 * arrow. That requires the activity to be an AppCompatActivity with a support action bar.
 */
package com.renvaren.it.salesapp.order.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.renvaren.it.salesapp.fragment.DraftOrderFragment;
import com.renvaren.it.salesapp.fragment.SentOrderFragment;

public class OrderListPageAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    private static final String TAG = "OrderListPageAdapter";
    /**
     * getItem builds fragments only for positions 0 and 1 and returns null otherwise, so this
     * count must match its cases, and titles needs at least two entries.
     */
    private static final int NUM_PAGES = 2;
    private final ViewPager mViewPager;
    private Activity mContext;
    private String[] titles;

    public OrderListPageAdapter(Activity context, FragmentManager fm, String[] tabTitles, ViewPager viewPager) {
        super(fm);
        titles = tabTitles;
        mViewPager = viewPager;
        mContext = context;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * FragmentStatePagerAdapter calls this whenever it needs a page fragment, and each call
     * creates a fresh instance.
     */
    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "position::" + position);
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new DraftOrderFragment();
                break;
            case 1:
                fragment = new SentOrderFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The cast fails unless the Activity given to the constructor is an AppCompatActivity.
        AppCompatActivity appCompatActivity = (AppCompatActivity) mContext;
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
