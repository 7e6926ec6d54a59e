/*
 * Sales order line payload built by SalesOrderCart.getOrderLines, holding the product id, the unit
 * price in subprice, and the quantity.
 */
package com.evnelia.icrm.models;

public class SalesOrderLineCart {
    public int fk_product;
    public Double subprice;
    public double qty;

    public SalesOrderLineCart(int fk_product, Double price, double qty) {
        this.fk_product = fk_product;
        this.subprice = price;
        this.qty = qty;
    }
}
