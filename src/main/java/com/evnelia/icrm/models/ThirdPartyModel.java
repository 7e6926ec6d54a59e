/*
 * Holds a third party's id, name, linked account and project, and its client and vendor flags;
 * fill copies them from a Gson JsonObject and turns the integer flags into booleans.
 */
package com.evnelia.icrm.models;

import com.google.gson.JsonObject;

public class ThirdPartyModel {
    private int id;
    private String name;
    private int fk_account;
    private int fk_project;
    private boolean client;
    private boolean vendor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFk_account() {
        return fk_account;
    }

    public void setFk_account(int fk_account) {
        this.fk_account = fk_account;
    }

    public int getFk_project() {
        return fk_project;
    }

    public void setFk_project(int fk_project) {
        this.fk_project = fk_project;
    }

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public boolean isVendor() {
        return vendor;
    }

    public void setVendor(boolean vendor) {
        this.vendor = vendor;
    }

    public void fill(JsonObject jsonObject) {

        setId(jsonObject.get("id").getAsInt());
        setName(jsonObject.get("name").getAsString());
        // A flag is true only when the value is exactly 1, so 0, 2 or -1 all give false.
        setClient(jsonObject.get("client").getAsInt() == 1);
        // vendor is read from the key fournisseur.
        setVendor(jsonObject.get("fournisseur").getAsInt() == 1);
        // fk_account and fk_project may be JSON null and then keep their previous values, 0 on a
        // new object; the other four keys must be present and non-null.
        if (!jsonObject.get("fk_account").isJsonNull()) {
            setFk_account(jsonObject.get("fk_account").getAsInt());
        }
        if (!jsonObject.get("fk_project").isJsonNull()) {
            setFk_project(jsonObject.get("fk_project").getAsInt());
        }

    }
}
