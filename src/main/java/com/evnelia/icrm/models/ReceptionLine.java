/*
 * One line of a goods reception, tying a warehouse and a supplier order line to a received
 * quantity, with display fields that ReceptionModel.fill fills from JSON. It is Serializable so it
 * can travel inside a serialized ReceptionModel.
 */
package com.evnelia.icrm.models;

import java.io.Serializable;

public class ReceptionLine implements Serializable {
    public int fk_entrepot;
    public int fk_commandefourndet;
    public double qty;
    public int id;
    public String label;
    /**
     * Quantity originally requested, read from JSON alongside the received qty.
     */
    public double qty_asked;
    public String ref;
    public double subprice;

    /**
     * Sets only the warehouse, the supplier order line and the quantity. id, label, ref and
     * subprice keep their defaults of 0 or null.
     */
    public ReceptionLine(int entrepot_id, int supplier_order_line_id, int product_id, double qty) {
        this.fk_entrepot = entrepot_id;
        this.fk_commandefourndet = supplier_order_line_id;
        this.qty = qty;
    }

    /**
     * Used by ReceptionModel.fill, which then assigns each field directly.
     */
    public ReceptionLine() {

    }

    public int getFk_entrepot() {
        return fk_entrepot;
    }

    public void setFk_entrepot(int fk_entrepot) {
        this.fk_entrepot = fk_entrepot;
    }

    public int getFk_commandefourndet() {
        return fk_commandefourndet;
    }

    public void setFk_commandefourndet(int fk_commandefourndet) {
        this.fk_commandefourndet = fk_commandefourndet;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getQty_asked() {
        return qty_asked;
    }

    public void setQty_asked(double qty_asked) {
        this.qty_asked = qty_asked;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    /**
     * Line total is the received qty times the unit subprice; for example, 3 × 12.5 = 37.5. Lines
     * built by the four-argument constructor have subprice 0 and so a total of 0.
     */
    public double getTotal(){
        return qty * subprice;
    }
    @Override
    public String toString() {
        return "ReceptionLine{" +
                "fk_entrepot=" + fk_entrepot +
                ", fk_commandefourndet=" + fk_commandefourndet +
                ", qty=" + qty +
                ", id=" + id +
                ", label='" + label + '\'' +
                ", qty_asked=" + qty_asked +
                ", ref='" + ref + '\'' +
                ", subprice=" + subprice +
                '}';
    }
}
