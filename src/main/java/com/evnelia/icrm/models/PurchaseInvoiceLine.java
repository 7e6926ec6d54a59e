/*
 * Holds one purchase invoice line: product id, unit price, quantity, tax-inclusive total and
 * descriptive ref and label. It implements Serializable, as its parent PurchaseInvoice does. It is
 * either built from cart data with the three-argument constructor or filled field by field by
 * PurchaseInvoice.fill through the setters.
 */
package com.evnelia.icrm.models;

import java.io.Serializable;

public class PurchaseInvoiceLine implements Serializable {

    public int id;
    public String ref;
    public String label;

    public int fk_product;

    /**
     * The numeric values are boxed, so they stay null under the no-arg constructor until set.
     * Unboxing a null one throws NullPointerException.
     */
    public Double subprice;
    public Double qty;
    public Double total_ttc;

    /**
     * The primitive qty is autoboxed into the Double field. id, ref, label and total_ttc keep
     * their defaults, so lines built here print null for those in toString.
     */
    public PurchaseInvoiceLine(int fk_product, Double price, double qty) {
        this.fk_product = fk_product;
        this.subprice = price;//buying price
        this.qty = qty;
    }

    /**
     * PurchaseInvoice.fill uses this constructor and then fills every field through the setters.
     */
    public PurchaseInvoiceLine() {

    }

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

    public int getFk_product() {
        return fk_product;
    }

    public void setFk_product(int fk_product) {
        this.fk_product = fk_product;
    }

    public Double getSubprice() {
        return subprice;
    }

    public void setSubprice(Double subprice) {
        this.subprice = subprice;
    }

    public Double getQty() {
        return qty;
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }


    public Double getTotal_ttc() {
        return total_ttc;
    }

    public void setTotal_ttc(Double total_ttc) {
        this.total_ttc = total_ttc;
    }

    /**
     * Includes every field. Unset boxed values print as null.
     */
    @Override
    public String toString() {
        return "PurchaseInvoiceLine{" +
                "id=" + id +
                ", ref='" + ref + '\'' +
                ", label='" + label + '\'' +
                ", fk_product=" + fk_product +
                ", subprice=" + subprice +
                ", qty=" + qty +
                ", total_ttc=" + total_ttc +

                '}';
    }
}
