/*
 * Holds a terminal's identifiers: its own id and ref, plus integer keys for a company, a project,
 * three payment accounts, an entrpot and a tank. fill copies them from a Gson JsonObject, and only
 * fk_tank may be JSON null.
 */
package com.evnelia.icrm.models;

import com.google.gson.JsonObject;

public class TerminalModel {
    private int id;
    private String ref;
    private int fk_soc;
    private int fk_project;
    private int fk_account_cash;
    private int fk_account_mpesa;
    private int fk_account_bank;
    private int fk_entrpot;
    /**
     * Left at 0 when the JSON fk_tank is null, so 0 here can mean that no tank was given.
     */
    private int fk_tank;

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

    public int getFk_soc() {
        return fk_soc;
    }

    public void setFk_soc(int fk_soc) {
        this.fk_soc = fk_soc;
    }

    public int getFk_project() {
        return fk_project;
    }

    public void setFk_project(int fk_project) {
        this.fk_project = fk_project;
    }

    public int getFk_account_cash() {
        return fk_account_cash;
    }

    public void setFk_account_cash(int fk_account_cash) {
        this.fk_account_cash = fk_account_cash;
    }

    public int getFk_account_mpesa() {
        return fk_account_mpesa;
    }

    public void setFk_account_mpesa(int fk_account_mpesa) {
        this.fk_account_mpesa = fk_account_mpesa;
    }

    public int getFk_account_bank() {
        return fk_account_bank;
    }

    public void setFk_account_bank(int fk_account_bank) {
        this.fk_account_bank = fk_account_bank;
    }

    public int getFk_entrpot() {
        return fk_entrpot;
    }

    public void setFk_entrpot(int fk_entrpot) {
        this.fk_entrpot = fk_entrpot;
    }

    public int getFk_tank() {
        return fk_tank;
    }

    public void setFk_tank(int fk_tank) {
        this.fk_tank = fk_tank;
    }

    @Override
    public String toString() {
        // fk_tank is not part of this string.
        return "TerminalModel{" +
                "id=" + id +
                ", ref='" + ref + '\'' +
                ", fk_soc=" + fk_soc +
                ", fk_project=" + fk_project +
                ", fk_account_cash=" + fk_account_cash +
                ", fk_account_mpesa=" + fk_account_mpesa +
                ", fk_account_bank=" + fk_account_bank +
                ", fk_entrpot=" + fk_entrpot +
                '}';
    }

    /**
     * Each key must be present, and all but fk_tank must also be non-null numbers, since getAsInt
     * throws on JSON null or on text that is not a number. The setters are independent, so their
     * order does not matter. An exception part-way through leaves the earlier fields already set.
     */
    public void fill(JsonObject obj) {
        setId(obj.get("id").getAsInt());
        setFk_account_bank(obj.get("fk_account_bank").getAsInt());
        setFk_account_cash(obj.get("fk_account_cash").getAsInt());
        setFk_account_mpesa(obj.get("fk_account_mpesa").getAsInt());
        setFk_entrpot(obj.get("fk_entrpot").getAsInt());
        setFk_project(obj.get("fk_project").getAsInt());
        setFk_soc(obj.get("fk_soc").getAsInt());
        setRef(obj.get("ref").getAsString());
        // Skipping a null fk_tank keeps the previous value instead of throwing.
        if (!obj.get("fk_tank").isJsonNull()) {
            setFk_tank(obj.get("fk_tank").getAsInt());
        }
    }
}
