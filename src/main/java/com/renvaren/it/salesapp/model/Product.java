package com.renvaren.it.salesapp.model;

/**
 * A product row as the product list shows it.
 */
public class Product {
    private String productCode;
    private String productName;
    private String packSize;
    private String unitTp;
    private String unitVat;

    /**
     * genericName, productStatus, productVersion and favourite are taken for the callers' argument
     * order and not kept: every caller passes null for them.
     */
    public Product(String productCode, String productName, String genericName, String packSize,
                   String unitTp, String unitVat, String productStatus, String productVersion,
                   String favourite) {
        this.productCode = productCode;
        this.productName = productName;
        this.packSize = packSize;
        this.unitTp = unitTp;
        this.unitVat = unitVat;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getPackSize() {
        return packSize;
    }

    public String getUnitTp() {
        return unitTp;
    }

    public String getUnitVat() {
        return unitVat;
    }
}
