package com.evnelia.icrm.models;

import java.io.Serializable;

/**
 * One line of a goods-reception cart: the received product, price and quantity, linked to the
 * purchase order (fk_commande) and to the order line it receives (fk_commandefourndet).
 */
public class ProductReceptionCartModel implements Serializable {
    public int fk_commande;
    private int fk_commandefourndet;
    private PurchaseOrderLine purchaseOrderLine;
    private double qty_dispatched;
    private int id;
    private String productCode;
    private String productName;
    private String productImage;
    private String productPrice;
    private double productQuantity;
    private double totalCash;
    private int stocks;
    private String ref_supplier;
    private String ref_fourn;

    public int getFk_commandefourndet() {
        return fk_commandefourndet;
    }

    public void setFk_commandefourndet(int fk_commandefourndet) {
        this.fk_commandefourndet = fk_commandefourndet;
    }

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
     * Unboxes into a primitive, so passing null throws NullPointerException.
     */
    public void setQty_dispatched(Double qty_dispatched) {
        this.qty_dispatched = qty_dispatched;
    }

    /**
     * Quantity still due on the order line after this receipt: ordered minus already dispatched
     * minus this line's quantity, for example 10 ordered, 4 dispatched and 5 here gives 1. Below
     * zero means more is received than ordered. Throws if no order line is set.
     */
    public double getQtyBal() {
        return getPurchaseOrderLine().qty - qty_dispatched - productQuantity;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    /**
     * The unit price as text, for example "2.5".
     */
    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public double getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(double productQuantity) {
        this.productQuantity = productQuantity;
    }

    public Double getTotalCash() {
        return totalCash;
    }

    /**
     * Unboxes into a primitive, so passing null throws NullPointerException.
     */
    public void setTotalCash(Double totalCash) {
        this.totalCash = totalCash;
    }

    /**
     * Never set, so always 0.
     */
    public int getStocks() {
        return stocks;
    }

    public String getRef_supplier() {
        return ref_supplier;
    }

    public void setRef_supplier(String ref_supplier) {
        this.ref_supplier = ref_supplier;
    }

    public String getRef_fourn() {
        return ref_fourn;
    }

    public void setRef_fourn(String ref_fourn) {
        this.ref_fourn = ref_fourn;
    }
}
