package com.renvaren.it.salesapp;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvaren.it.salesapp.fragment.NewOrderFragment;
import com.renvaren.it.salesapp.fragment.OrderFragment;
import com.renvaren.it.salesapp.fragment.ProductsFragment;
import com.renvaren.it.salesapp.fragment.SettingsFragment;
import com.renvaren.it.salesapp.impl.OnMenuSelectedListener;
import com.renvaren.it.salesapp.impl.SetNavSelectedMenu;
import com.renvaren.it.salesapp.utils.ProductSyncBroadcast;
import com.renvaren.it.salesapp.utils.Utils;

/**
 * The main screen: a drawer of sections (in the order of Utils' fragment indexes) shown one at a
 * time in frame_container. The extra FRAGMENT_INDEX picks the first section, and
 * ORDER_FRAGMENT_POSITION the page of the Orders section (0 draft, 1 sent).
 */
public class MainActivity extends AppCompatActivity implements OnMenuSelectedListener, SetNavSelectedMenu {
    private static final String[] SECTIONS = {"New Order", "Orders", "Products", "Settings"};
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private ProductSyncBroadcast productSyncBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        drawerList = findViewById(R.id.drawer_list);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, SECTIONS));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position, Utils.DRAFT_ORDER_FRAGMENT_INDEX);
                drawerLayout.closeDrawer(drawerList);
            }
        });

        if (savedInstanceState == null) {
            displayView(getIntent().getIntExtra("FRAGMENT_INDEX", Utils.NEW_ORDER_FRAGMENT_INDEX),
                    getIntent().getIntExtra("ORDER_FRAGMENT_POSITION", Utils.DRAFT_ORDER_FRAGMENT_INDEX));
        }

        // the daily product sync runs whenever the network comes up while this screen lives
        productSyncBroadcast = new ProductSyncBroadcast();
        registerReceiver(productSyncBroadcast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void displayView(int position, int orderPage) {
        Fragment fragment;
        switch (position) {
            case Utils.ORDER_FRAGMENT_INDEX:
                fragment = OrderFragment.newInstance(orderPage);
                break;
            case 2:
                fragment = ProductsFragment.newInstance();
                break;
            case 3:
                fragment = SettingsFragment.newInstance();
                break;
            default:
                position = Utils.NEW_ORDER_FRAGMENT_INDEX;
                fragment = new NewOrderFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        setDrawerMenuSection(SECTIONS[position], position);
    }

    @Override
    public void setDrawerMenuSection(String drawerLabel, int drawerNavAction) {
        drawerList.setItemChecked(drawerNavAction, true);
    }

    @Override
    public void setCurrentTab(int numOfTab) {
        drawerList.setItemChecked(Utils.ORDER_FRAGMENT_INDEX, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(productSyncBroadcast);
        super.onDestroy();
    }
}
