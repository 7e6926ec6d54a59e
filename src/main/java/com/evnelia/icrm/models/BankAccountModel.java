package com.evnelia.icrm.models;

/**
 * A bank or cash account; courant 2 is a cash account, 1 a bank account.
 */
public class BankAccountModel {
    private int id;
    private String bank;
    private String label;
    private int type;
    private int courant;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCourant() {
        return courant;
    }

    public void setCourant(int courant) {
        this.courant = courant;
    }

    /**
     * Shown as the spinner text.
     */
    @Override
    public String toString() {
        return label;
    }
}
