package com.evnelia.icrm.models;

/**
 * A category; type 2 is a customer category, such as the "SHOP" one.
 */
public class CategoryModel {
    private int id;
    private String label;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
