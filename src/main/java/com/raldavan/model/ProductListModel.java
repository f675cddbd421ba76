/*
 * Holds a product id and an instance id, both as strings, and offers only getters.
 */
package com.raldavan.model;

public class ProductListModel {

    private String productId;
    private String instanceId;

    public String getProductId() {
        return productId;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
