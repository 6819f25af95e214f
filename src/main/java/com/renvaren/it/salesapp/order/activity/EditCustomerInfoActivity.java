package com.renvaren.it.salesapp.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.order.model.Order;
import com.renvaren.it.salesapp.utils.AlertMessage;
import com.renvaren.it.salesapp.utils.Utils;

/**
 * Edits the delivery date (dd/MM/yyyy, today or later) and delivery time of the "order" extra;
 * saving returns it as "updatedOrder".
 */
public class EditCustomerInfoActivity extends AppCompatActivity {
    private Order order;
    private EditText edtDeliveryDate;
    private Switch swDeliveryTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Delivery Information");

        order = (Order) getIntent().getSerializableExtra("order");
        edtDeliveryDate = findViewById(R.id.edtDeliveryDate);
        swDeliveryTime = findViewById(R.id.sDeliveryTime);
        edtDeliveryDate.setText(order.getDeliveryDate());
        swDeliveryTime.setChecked(Utils.EVENING.equals(order.getDeliveryTime()));

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        String deliveryDate = edtDeliveryDate.getText().toString();
        if (Utils.getDate(deliveryDate) == null || !Utils.validationDeliveryDate(deliveryDate)) {
            AlertMessage.showMessage(this, "Delivery Date", getString(R.string.delivery_date_alert));
            return;
        }
        order.setDeliveryDate(deliveryDate);
        order.setDeliveryTime(swDeliveryTime.isChecked() ? Utils.EVENING : Utils.MORNING);
        Intent data = new Intent();
        data.putExtra("updatedOrder", order);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
