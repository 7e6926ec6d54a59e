/*
 * Holds the quantity of one product in one warehouse, set and read through plain accessors.
 */
package com.evnelia.icrm.models;

/**
 * The stock of one product in a warehouse.
 */
public class StockModel {
    private int id;
    private String ref;
    private String label;
    /**
     * Can be set but has no getter, so it is only written.
     */
    private int productId;
    /**
     * A double, so fractional quantities fit; nothing here stops a negative value.
     */
    private double qty;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }
}
