/*
 * Package-private record of one sales order line. SalesOrder.fill builds it with the five-argument
 * constructor, so only id, ref, qty, price and fk_product are set. Every other field keeps its
 * default of null or 0.
 */
package com.evnelia.icrm.models;

import java.util.Date;

class SalesOrderLine {
    public int id;
    public int commande_id;
    public String libelle;
    public String description;
    public String ref;
    public String product_ref;
    public Double subprice;
    public Double qty;
    public Double total_ht;
    public Double total_localtax1;
    public Double total_localtax2;
    public Double total_ttc;
    public Double total_tva;
    public int fk_product;
    public String desc;
    public Double price;
    public String ref_supplier;
    public Double pa_ht;
    public int fk_commande;
    public int fk_unit;
    public Date date_creation;
    public Date date_validation;
    public Date date_modification;
    public String product_label;
    public String product_desc;
    public int product_type;

    /**
     * Leaves every field at its default.
     */
    public SalesOrderLine() {

    }

    public SalesOrderLine(int id, String ref, Double qty, Double price, int fk_product) {
        this.id = id;
        this.ref = ref;
        this.qty = qty;
        this.price = price;
        this.fk_product = fk_product;
    }
}
