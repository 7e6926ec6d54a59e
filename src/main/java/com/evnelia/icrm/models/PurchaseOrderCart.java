/*
 * Holds a purchase order being built from cart items. getLines turns each ProductCartModel in
 * lines into a PurchaseOrderLineCart that carries the product id, supplier reference, unit price
 * and quantity.
 */
package com.evnelia.icrm.models;

import java.util.ArrayList;
import java.util.Date;

public class PurchaseOrderCart {
    public int orderID;
    public int socid;
    public Date orderDate;
    public Date deliveryDate;
    public String shippingAddress;
    public ArrayList<ProductCartModel> lines;
    public int contactid;
    public int fk_project;

    /**
     * Builds a fresh list on each call, one entry per cart item in cart order. lines must be set
     * first, and an empty cart gives an empty list.
     */
    public ArrayList<PurchaseOrderLineCart> getLines() {
        ArrayList<PurchaseOrderLineCart> lines = new ArrayList<>();
        for(ProductCartModel prod:this.lines){
            PurchaseOrderLineCart oline = new PurchaseOrderLineCart(prod.getId(), prod.getRef_fourn(), Double.valueOf(prod.getProductPrice()), prod.getProductQuantity());
            lines.add(oline);
        }
        return lines;
    }

    @Override
    public String toString() {
        return "PurchaseOrderCart{" +
                "orderID=" + orderID +
                ", socid=" + socid +
                ", orderDate=" + orderDate +
                ", deliveryDate=" + deliveryDate +
                ", shippingAddress='" + shippingAddress + '\'' +
                ", lines=" + lines +
                ", contactid=" + contactid +
                ", fk_project=" + fk_project +
                '}';
    }
}
