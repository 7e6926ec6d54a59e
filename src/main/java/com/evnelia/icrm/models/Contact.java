package com.evnelia.icrm.models;

import com.google.gson.JsonObject;

/**
 * A contact of a third party; its address is used as the shipping address.
 */
public class Contact {
    private int id;
    private String address;
    private String socname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSocname(String socname) {
        this.socname = socname;
    }

    /**
     * Reads the contact reply; id and address must be present and non-null.
     */
    public void fill(JsonObject jsonObject) {
        setId(jsonObject.get("id").getAsInt());
        setAddress(jsonObject.get("address").getAsString());
    }
}
