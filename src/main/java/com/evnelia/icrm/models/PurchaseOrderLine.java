/*
 * Carries one purchase order line: public fields hold the id, references, description, quantity,
 * unit price and pre-tax total, and the setters write those same fields. The three-argument
 * constructor builds a line from product, price and quantity alone, leaving the rest at their
 * defaults, and toString prints every field.
 */
package com.evnelia.icrm.models;

import java.io.Serializable;

/**
 * One line of a supplier (purchase) order as read from the server. desc holds the product
 * label.
 */
public class PurchaseOrderLine implements Serializable {
    /**
     * The fields are public as well as settable, so other code may write them directly without
     * going through the setters.
     */
    public int id;
    public String ref;
    public String desc;
    public String ref_supplier;
    /**
     * The ordered quantity; a reception line subtracts what was already dispatched and what it
     * receives from this value.
     */
    public double qty;
    public double subprice;
    /**
     * Set on its own; nothing here keeps it equal to subprice times qty.
     */
    public double total_ht;
    public int fk_product;

    /**
     * Leaves the numbers at 0 and the text fields null.
     */
    public PurchaseOrderLine() {

    }

    /**
     * Unboxes subprice and qty, so passing null throws NullPointerException.
     */
    public PurchaseOrderLine(int fk_product, Double subprice, Double qty) {
        this.fk_product = fk_product;
        this.subprice = subprice;
        this.qty = qty;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRef_supplier(String ref_supplier) {
        this.ref_supplier = ref_supplier;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setSubprice(double subprice) {
        this.subprice = subprice;
    }

    public void setTotal_ht(double total_ht) {
        this.total_ht = total_ht;
    }

    public int getFk_product() {
        return fk_product;
    }

    public void setFk_product(int fk_product) {
        this.fk_product = fk_product;
    }

    @Override
    public String toString() {
        return "PurchaseOrderLine{" +
                "id=" + id +
                ", ref='" + ref + '\'' +
                ", desc='" + desc + '\'' +
                ", ref_supplier='" + ref_supplier + '\'' +
                ", qty=" + qty +
                ", subprice=" + subprice +
                ", total_ht=" + total_ht +
                ", fk_product=" + fk_product +
                '}';
    }
}
