/*
 * Collects the header and cart items for a new sales order. The header fields are set through
 * setters, the items live in productCartModels, and getOrderLines turns them into
 * SalesOrderLineCart objects carrying the product id, price and quantity. The constructor starts
 * with an empty list, so countLines and getOrderLines work before any item is added.
 */
package com.evnelia.icrm.models;

import java.util.ArrayList;
import java.util.Date;

public class SalesOrderCart {
    private int orderID;
    private int socid;
    private Date orderDate;
    private Date deliveryDate;
    private String ref_client;
    private String shippingAddress;
    private int contactid;

    /**
     * Public and also replaceable through the setter; setting it to null makes countLines and
     * getOrderLines throw.
     */
    public ArrayList<ProductCartModel> productCartModels;

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getSocid() {
        return socid;
    }

    public void setSocid(int socid) {
        this.socid = socid;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public SalesOrderCart() {
        productCartModels = new ArrayList<>();
    }

    /**
     * Stores the given list itself rather than a copy, so later changes by the caller show up
     * here.
     */
    public void setProductCartModels(ArrayList<ProductCartModel> productCartModels) {
        this.productCartModels = productCartModels;
    }

    public ArrayList<ProductCartModel> getProductCartModels() {
        return productCartModels;
    }

    public int getContactid() {
        return contactid;
    }

    public void setContactid(int contactid) {
        this.contactid = contactid;
    }

    public String getRef_client() {
        return ref_client;
    }

    public void setRef_client(String ref_client) {
        this.ref_client = ref_client;
    }

    /**
     * Builds a new list on each call, with one line per item in cart order. For example, two items
     * give two lines and an empty cart gives none.
     */
    public ArrayList<SalesOrderLineCart> getOrderLines() {
        ArrayList<SalesOrderLineCart> lines = new ArrayList<>();
        for(ProductCartModel prod:productCartModels){
            SalesOrderLineCart oline = new SalesOrderLineCart(prod.getId(), Double.valueOf(prod.getProductPrice()), prod.getProductQuantity());
            lines.add(oline);
        }
        return lines;
    }
    public int countLines(){
        return productCartModels.size();
    }

    /**
     * ref_client is not included in this text.
     */
    @Override
    public String toString() {
        return "SalesOrderCart{" +
                "orderID=" + orderID +
                ", socid=" + socid +
                ", orderDate=" + orderDate +
                ", deliveryDate=" + deliveryDate +
                ", shippingAddress='" + shippingAddress + '\'' +
                ", productCartModels=" + productCartModels +
                ", contactid=" + contactid +
                '}';
    }
}
