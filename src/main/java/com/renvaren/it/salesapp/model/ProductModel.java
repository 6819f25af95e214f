/*
 * Product record filled from JSON by Gson, with @SerializedName mapping each field to a
 * capitalized key such as ProductCode. Implementing Serializable lets instances go through Java
 * serialization, for example inside an Android Bundle.
 */
package com.renvaren.it.salesapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductModel implements Serializable{
    @Expose
    @SerializedName("ProductCode")
    private String productCode;
    @Expose
    @SerializedName("ProductName")
    private String productName;
    @Expose
    @SerializedName("PackSize")
    private String packSize;
    @Expose
    @SerializedName("ProductStatus")
    private String status;
    /**
     * Price, VAT, status and version all stay strings as received, so arithmetic needs parsing
     * first, and a missing key leaves the field null.
     */
    @Expose
    @SerializedName("UnitTp")
    private String tp;
    @Expose
    @SerializedName("UnitVat")
    private String unitVat;
    @Expose
    @SerializedName("ProductVersion")
    private String productVersion;

    @Expose(deserialize = true, serialize = false)
    private Integer isInsulin;

    private String qty;
    private boolean isFavourite;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPackSize() {
        return packSize;
    }

    public void setPackSize(String packSize) {
        this.packSize = packSize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getUnitVat() {
        return unitVat;
    }

    public void setUnitVat(String unitVat) {
        this.unitVat = unitVat;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public Integer getIsInsulin() {
        return isInsulin;
    }

    public void setIsInsulin(Integer insulin) {
        isInsulin = insulin;
    }
}
