package com.evnelia.icrm.models;

import java.io.Serializable;

/**
 * One cart line: a product, its unit price, the quantity and the line total.
 */
public class ProductCartModel implements Serializable {
    private int id;
    private String productCode;
    private String productName;
    private String productImage;
    private Double productPrice;
    private double productQuantity;
    private double totalCash;
    private String ref_fourn;

    public ProductCartModel() {

    }

    /**
     * A line built directly from a product id, a price as text and a quantity; the total is
     * price times quantity. A price that does not parse throws NumberFormatException.
     */
    public ProductCartModel(int id, String productPrice, double productQuantity) {
        this.id = id;
        setProductPrice(productPrice);
        this.productQuantity = productQuantity;
        this.totalCash = this.productPrice * productQuantity;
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

    public Double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(Double productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * The price as text, for example "2.5". Text that does not parse throws
     * NumberFormatException.
     */
    public void setProductPrice(String productPrice) {
        this.productPrice = Double.valueOf(productPrice);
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
     * The supplier's reference of the product, sent with purchase order lines.
     */
    public String getRef_fourn() {
        return ref_fourn;
    }

    public void setRef_fourn(String ref_fourn) {
        this.ref_fourn = ref_fourn;
    }
}
