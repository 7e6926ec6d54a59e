package com.evnelia.icrm.models;

import java.util.Date;

/**
 * One line of a bank account. A negative amount is money going out.
 */
public class BankingLineModel {
    private int id;
    private String ref;
    private String label;
    private double amount;
    private Date datec;
    private Date dateo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Null when the server sent no creation date.
     */
    public Date getDatec() {
        return datec;
    }

    public void setDatec(Date datec) {
        this.datec = datec;
    }

    /**
     * Null when the server sent no operation date.
     */
    public Date getDateo() {
        return dateo;
    }

    public void setDateo(Date dateo) {
        this.dateo = dateo;
    }
}
