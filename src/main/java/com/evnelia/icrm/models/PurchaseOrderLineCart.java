/*
 * Plain line record for a purchase order cart: product id, unit price, quantity and supplier
 * reference, all set once by the constructor.
 */
package com.evnelia.icrm.models;

public class PurchaseOrderLineCart {
    public int fk_product;
    public Double subprice;
    public double qty;
    public String ref_fourn;
    /**
     * The ref_supplier argument is stored in ref_fourn and price in subprice.
     */
    public PurchaseOrderLineCart(int fk_product, String ref_supplier, Double price, double qty) {
        this.fk_product = fk_product;
        this.subprice = price;
        this.qty = qty;
        this.ref_fourn = ref_supplier;

    }

    @Override
    public String toString() {
        return "PurchaseOrderLineCart{" +
                "fk_product=" + fk_product +
                ", subprice=" + subprice +
                ", qty=" + qty +
                ", ref_fourn=" + ref_fourn +
                '}';
    }
}
