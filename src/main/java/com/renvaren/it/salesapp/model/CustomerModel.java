package com.renvaren.it.salesapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerModel {
    @Expose
    @SerializedName("CustomerName")
    private String customerName;
    @Expose
    @SerializedName("DiscountPercent")
    private String discountPercent;

    public String getCustomerName() {
        return customerName;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }
}
