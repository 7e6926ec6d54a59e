package com.evnelia.icrm.models;

import java.util.Date;

/**
 * One stock movement of a product in a warehouse; a negative qty takes stock out.
 */
public class StockMovementModel implements Cloneable {
    /** Movement type codes, as the server numbers them: 0 manual increase, 1 manual decrease,
     * 2 decrease, 3 increase. */
    public static final int TYPE_STOCK_CORRECTION_INC = 0;
    public static final int TYPE_STOCK_CORRECTION_DEC = 1;
    public static final int TYPE_STOCK_TRANSFER_DEC = 2;
    public static final int TYPE_STOCK_TRANSFER_INC = 3;

    private int id;
    private int product_id;
    private int warehouse_id;
    private double qty;
    private double price;
    private int type;
    private String label;
    private String inventorycode;
    private String origintype;
    private Date datem;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getWarehouse_id() {
        return warehouse_id;
    }

    public void setWarehouse_id(int warehouse_id) {
        this.warehouse_id = warehouse_id;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getInventorycode() {
        return inventorycode;
    }

    public void setInventorycode(String inventorycode) {
        this.inventorycode = inventorycode;
    }

    public void setOrigintype(String origintype) {
        this.origintype = origintype;
    }

    /**
     * Null when the server sent no movement date.
     */
    public Date getDatem() {
        return datem;
    }

    public void setDatem(Date datem) {
        this.datem = datem;
    }

    /**
     * A shallow copy: the copy shares the same Date object as this one.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
