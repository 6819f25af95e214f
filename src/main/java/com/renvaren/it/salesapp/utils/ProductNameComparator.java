/*
 * Orders products by name with case-sensitive String.compareTo, ascending only for the exact
 * string "ASC" and descending otherwise.
 */
package com.renvaren.it.salesapp.utils;

import com.renvaren.it.salesapp.model.ProductModel;

import java.util.Comparator;

public class ProductNameComparator implements Comparator<ProductModel> {

        private String sortOrder;

        public ProductNameComparator(String sortOrder){

            this.sortOrder = sortOrder;

        }

        @Override
        public int compare(ProductModel product1, ProductModel product2) {
            String productName1 = product1.getProductName();
            String productName2 = product2.getProductName();
            if ("ASC".equals(sortOrder)){
                // The comparison goes by UTF-16 code unit, so uppercase letters sort first: in ASC
                // order "Zebra" comes before "apple".
                return productName1.compareTo(productName2);
            }else {
                return productName2.compareTo(productName1);
            }
        }
}
