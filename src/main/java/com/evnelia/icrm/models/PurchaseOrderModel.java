/*
 * Purchase order header plus cart items. getLines maps each ProductCartModel to a
 * PurchaseOrderLine built from the product id, unit price and quantity.
 */
package com.evnelia.icrm.models;

import java.util.ArrayList;
import java.util.Date;

public class PurchaseOrderModel {
    public int orderID;
    public int socid;
    public Date orderDate;
    public Date deliveryDate;
    public String shippingAddress;
    public ArrayList<ProductCartModel> lines;
    public int contactid;

    /**
     * Returns a new list on each call, in cart order; lines must be non-null.
     */
    public ArrayList<PurchaseOrderLine> getLines() {
        ArrayList<PurchaseOrderLine> lines = new ArrayList<>();
        for(ProductCartModel prod:this.lines){
            PurchaseOrderLine oline = new PurchaseOrderLine(prod.getId(), Double.valueOf(prod.getProductPrice()), prod.getProductQuantity());
            lines.add(oline);
        }
        return lines;
    }
}
