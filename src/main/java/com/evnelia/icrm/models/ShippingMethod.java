package com.evnelia.icrm.models;

import com.google.gson.JsonObject;

/**
 * A shipping method from the server's dictionary.
 */
public class ShippingMethod {
    private int id;
    private String code;
    private String label;

    public int getId() {
        return id;
    }

    /**
     * id, code and label must be present and non-null, or the chained getAs call throws.
     */
    public void fill(JsonObject obj) {
        id = obj.get("id").getAsInt();
        code = obj.get("code").getAsString();
        label = obj.get("label").getAsString();
    }

    /**
     * Shown as the spinner text.
     */
    @Override
    public String toString() {
        return label;
    }
}
