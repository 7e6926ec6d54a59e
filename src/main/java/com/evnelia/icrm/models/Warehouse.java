/*
 * Holds one warehouse's id, reference and label; the label also serves as its display text.
 */
package com.evnelia.icrm.models;

/**
 * A warehouse (stock location).
 */
public class Warehouse {
    private int id;
    /**
     * Can be set but has no getter, so it is only written.
     */
    private String ref;
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Shown as the spinner text.
     */
    @Override
    public String toString() {
        return label;
    }
}
