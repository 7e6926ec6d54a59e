/*
 * Carries product data used in several roles. It holds catalogue fields (code, id, name, prices,
 * quantity), image fields with a loading flag, and supplier-side fields prefixed fourn plus a
 * supplier reference. Most fields are public and also have getter and setter pairs, so both access
 * styles reach the same storage. The supplier fields are private and reachable only through their
 * accessors.
 */
package com.evnelia.icrm.models;

public class ProductModel {
    public String productCode;
    public int productId;

    public String productName;
    /**
     * Both prices are boxed Doubles and stay null unless set. Unboxing them into a primitive
     * double throws NullPointerException in that case.
     */
    public Double sellingPrice;
    public Double buyingPrice;
    /**
     * Unlike the prices, quantity is a primitive and defaults to 0.0.
     */
    public double quantity;

    public String imagePath;
    public String imageTimeStamp;
    public String productImage;
    /**
     * A plain flag with no logic attached here. It starts false and changes only when
     * setImageLoading is called or the field is written.
     */
    public boolean imageLoading = false;

    /**
     * These five supplier fields are set only through their setters. No constructor fills them.
     */
    private String fourn_ref;
    private String ref_supplier;

    private double fourn_unitprice;
    private double fourn_qty;
    private double fourn_price;

    /**
     * Leaves every reference field null, both prices included, and every numeric field at 0.
     */
    public ProductModel() {

    }

    /**
     * The buying price comes before the selling price.
     */
    public ProductModel(String productCode, int productId, String productName, Double buyingPrice, Double sellingPrice) {
        this.productCode = productCode;
        this.productId = productId;
        this.productName = productName;
        this.buyingPrice = buyingPrice;
        this.sellingPrice = sellingPrice;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public Double getBuyingPrice() {
        return buyingPrice;
    }

    public void setBuyingPrice(Double buyingPrice) {
        this.buyingPrice = buyingPrice;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageTimeStamp() {
        return imageTimeStamp;
    }

    public void setImageTimeStamp(String imageTimeStamp) {
        this.imageTimeStamp = imageTimeStamp;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public boolean isImageLoading() {
        return imageLoading;
    }

    public void setImageLoading(boolean imageLoading) {
        this.imageLoading = imageLoading;
    }

    /**
     * A public int constant with value 1. Nothing in this class reads it.
     */
    public static final int MERCHADISE = 1;

    public double getFourn_unitprice() {
        return fourn_unitprice;
    }

    public void setFourn_unitprice(double fourn_unitprice) {
        this.fourn_unitprice = fourn_unitprice;
    }

    public double getFourn_qty() {
        return fourn_qty;
    }

    public void setFourn_qty(double fourn_qty) {
        this.fourn_qty = fourn_qty;
    }

    public double getFourn_price() {
        return fourn_price;
    }

    public void setFourn_price(double fourn_price) {
        this.fourn_price = fourn_price;
    }

    public String getFourn_ref() {
        return fourn_ref;
    }

    public void setFourn_ref(String fourn_ref) {
        this.fourn_ref = fourn_ref;
    }

    public String getRef_supplier() {
        return ref_supplier;
    }

    public void setRef_supplier(String ref_supplier) {
        this.ref_supplier = ref_supplier;
    }

    /**
     * Prints quantity wrapped in single quotes even though it is numeric, for example
     * quantity='2.0'. productImage is not part of the output.
     */
    @Override
    public String toString() {
        return "ProductModel{" +
                "productCode='" + productCode + '\'' +
                ", productId=" + productId +
                ", productName='" + productName + '\'' +
                ", sellingPrice=" + sellingPrice +
                ", buyingPrice=" + buyingPrice +
                ", quantity='" + quantity + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", imageTimeStamp='" + imageTimeStamp + '\'' +
                ", fourn_ref='" + fourn_ref + '\'' +
                ", ref_supplier='" + ref_supplier + '\'' +
                ", fourn_unitprice=" + fourn_unitprice +
                ", fourn_qty=" + fourn_qty +
                ", fourn_price=" + fourn_price +
                ", imageLoading=" + imageLoading +
                '}';
    }

}
