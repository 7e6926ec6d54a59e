package com.evnelia.icrm.models;

/**
 * An accounting account offered in the expense screen; its account number is posted as the
 * expense's accountancy code.
 */
public class AccountingAccountModel {
    private int id;
    private String label;
    private String account_number;

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    /**
     * Shown as the spinner text.
     */
    @Override
    public String toString() {
        return label;
    }
}
