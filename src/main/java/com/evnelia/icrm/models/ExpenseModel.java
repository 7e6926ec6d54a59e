/*
 * Holds one expense as a plain data object: a server id, a reference, a label, an amount and a
 * payment date, read and written through simple accessors with no checks.
 */
package com.evnelia.icrm.models;

import java.util.Date;

/**
 * One expense (a payment out of a cash account).
 */
public class ExpenseModel {
    private int id;
    private String ref;
    private String label;
    private double amount;
    /**
     * The setter stores the passed Date itself and the getter returns that same object, so
     * changing it changes this expense.
     */
    private Date datep;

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
     * Null when the server sent no payment date.
     */
    public Date getDatep() {
        return datep;
    }

    public void setDatep(Date datep) {
        this.datep = datep;
    }
}
