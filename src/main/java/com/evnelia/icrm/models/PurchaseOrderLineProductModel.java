/*
 * Extends ProductModel with the purchase order line it belongs to and the quantity already
 * dispatched, so that the remaining balance can be computed.
 */
package com.evnelia.icrm.models;

public class PurchaseOrderLineProductModel extends ProductModel {
    public PurchaseOrderLineProductModel(String productCode, int productId, String productName, Double buyingPrice, Double sellingPrice, PurchaseOrderLine purchaseOrderLine) {
        super(productCode, productId, productName, buyingPrice, sellingPrice);
        this.purchaseOrderLine = purchaseOrderLine;
    }
    public PurchaseOrderLineProductModel() {

    }
    PurchaseOrderLine purchaseOrderLine;

    /**
     * Stored as a primitive, so it reads 0 until it is set.
     */
    double qty_dispatched;

    public PurchaseOrderLine getPurchaseOrderLine() {
        return purchaseOrderLine;
    }

    public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
        this.purchaseOrderLine = purchaseOrderLine;
    }

    public Double getQty_dispatched() {
        return qty_dispatched;
    }

    /**
     * Unboxes its argument, so passing null throws a NullPointerException.
     */
    public void setQty_dispatched(Double qty_dispatched) {
        this.qty_dispatched = qty_dispatched;
    }

    /**
     * Remaining quantity is the line's ordered qty minus qty_dispatched; for example, 10 ordered
     * and 4 dispatched gives 6. The purchase order line must be set first or this throws, and the
     * result goes negative when more was dispatched than ordered.
     */
    public double getQtyBal(){
        return getPurchaseOrderLine().qty - getQty_dispatched();
    }

    @Override
    public String toString() {
        return "PurchaseOrderLineProductModel{" +
                "productCode='" + productCode + '\'' +
                ", productId=" + productId +
                ", productName='" + productName + '\'' +
                ", sellingPrice=" + sellingPrice +
                ", buyingPrice=" + buyingPrice +
                ", quantity='" + quantity + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", imageTimeStamp='" + imageTimeStamp + '\'' +
                ", imageLoading=" + imageLoading +
                ", purchaseOrderLine=" + purchaseOrderLine +
                ", qty_dispatched=" + qty_dispatched +
                '}';
    }
}
