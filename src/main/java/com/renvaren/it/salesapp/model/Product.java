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
    private String productStatus;
    private String productVersion;

    /**
     * genericName and favourite are taken for the callers' argument order and not kept: every
     * caller passes null for both.
     */
    public Product(String productCode, String productName, String genericName, String packSize,
                   String unitTp, String unitVat, String productStatus, String productVersion,
                   String favourite) {
        this.productCode = productCode;
        this.productName = productName;
        this.packSize = packSize;
        this.unitTp = unitTp;
        this.unitVat = unitVat;
        this.productStatus = productStatus;
        this.productVersion = productVersion;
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

    public String getProductStatus() {
        return productStatus;
    }

    public String getProductVersion() {
        return productVersion;
    }
}
