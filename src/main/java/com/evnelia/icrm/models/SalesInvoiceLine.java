/*
 * Invoice line payload holding the product id, unit price and quantity; qty is boxed from the
 * constructor's double argument.
 */
package com.evnelia.icrm.models;

public class SalesInvoiceLine {
    public int fk_product;
    public Double subprice;
    public Double qty;
    public SalesInvoiceLine(int fk_product, Double price, double qty) {
        this.fk_product = fk_product;
        this.subprice = price;
        this.qty = qty;
    }

    public SalesInvoiceLine() {
    }
}
