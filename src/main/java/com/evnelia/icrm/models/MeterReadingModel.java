/*
 * Holds one meter reading: its reference, date, related company and project ids, three meter
 * values, and quantities split by payment kind, waste and variation. fill copies these values from
 * a JSON object whose dates are in epoch seconds. The object also keeps a list of invoice ids and
 * an expected invoice count. These two are set only through their own accessors and addInvoice,
 * never by fill.
 */
package com.evnelia.icrm.models;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

public class MeterReadingModel {
    private int id;
    private String ref;
    private Date doc_date;
    private int fk_soc;
    private int fk_project;

    /**
     * All of these default to 0.0. fill sets meter_2 and meter_3 only when the JSON value is not
     * null.
     */
    private double meter_1, meter_2, meter_3, qty, qty_mpesa, qty_cash, qty_waste, amt_variation;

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

    public Date getDoc_date() {
        return doc_date;
    }

    public void setDoc_date(Date doc_date) {
        this.doc_date = doc_date;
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

    public double getMeter_1() {
        return meter_1;
    }

    public void setMeter_1(double meter_1) {
        this.meter_1 = meter_1;
    }

    public double getMeter_2() {
        return meter_2;
    }

    public void setMeter_2(double meter_2) {
        this.meter_2 = meter_2;
    }

    public double getMeter_3() {
        return meter_3;
    }

    public void setMeter_3(double meter_3) {
        this.meter_3 = meter_3;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getQty_mpesa() {
        return qty_mpesa;
    }

    public void setQty_mpesa(double qty_mpesa) {
        this.qty_mpesa = qty_mpesa;
    }

    public double getQty_cash() {
        return qty_cash;
    }

    public void setQty_cash(double qty_cash) {
        this.qty_cash = qty_cash;
    }

    public double getQty_waste() {
        return qty_waste;
    }

    public void setQty_waste(double qty_waste) {
        this.qty_waste = qty_waste;
    }

    public double getAmt_variation() {
        return amt_variation;
    }

    public void setAmt_variation(double amt_variation) {
        this.amt_variation = amt_variation;
    }

    /**
     * Starts as an empty list, so addInvoice and countInvoices work before setInvoices is ever
     * called.
     */
    ArrayList<Integer> invoices = new ArrayList<>();
    private int expectedInvoices;

    public ArrayList<Integer> getInvoices() {
        return invoices;
    }

    public void setInvoices(ArrayList<Integer> invoices) {
        // Stores the given list reference itself. Later addInvoice calls change the caller's list,
        // and passing null makes addInvoice and countInvoices throw NullPointerException.
        this.invoices = invoices;
    }

    public void addInvoice(int id) {
        this.invoices.add(id);
    }

    public int countInvoices() {
        return this.invoices.size();
    }

    public int getExpectedInvoices() {
        return expectedInvoices;
    }

    public void setExpectedInvoices(int expectedInvoices) {
        this.expectedInvoices = expectedInvoices;
    }

    /**
     * Each key read here without a null check must be present and non-null. A missing key makes
     * get return null and the next call throws NullPointerException. Optional keys that hold JSON
     * null leave the field at its previous value.
     */
    public void fill(JsonObject obj) {
        this.setId(obj.get("id").getAsInt());
        this.setRef(obj.get("ref").getAsString());
        this.setMeter_1(obj.get("meter_1").getAsDouble());
        if (!obj.get("meter_2").isJsonNull()) {
            this.setMeter_2(obj.get("meter_2").getAsDouble());
        }
        if (!obj.get("meter_3").isJsonNull()) {
            this.setMeter_3(obj.get("meter_3").getAsDouble());
        }

        //now lets handle the date...
        if (!obj.get("doc_date").isJsonNull() && !obj.get("doc_date").getAsString().isEmpty()) {
            long timeSeconds = obj.get("doc_date").getAsLong();
            long timeMilliSeconds = timeSeconds * 1000;
            // Only positive second counts are stored, for example 1500 becomes new Date(1500000).
            // A value of zero or below leaves doc_date unchanged.
            if(timeSeconds > 0)
                this.setDoc_date(new Date(timeMilliSeconds));
        }

        this.setFk_soc(obj.get("fk_soc").getAsInt());

        if (!obj.get("fk_project").isJsonNull()) {
            this.setFk_project(obj.get("fk_project").getAsInt());
        }
        // All four quantities and amt_variation are required. A JSON null here throws instead of
        // defaulting to 0.
        this.setQty(obj.get("qty").getAsDouble());
        this.setQty_cash(obj.get("qty_cash").getAsDouble());
        this.setQty_mpesa(obj.get("qty_mpesa").getAsDouble());
        this.setQty_waste(obj.get("qty_waste").getAsDouble());

        this.setAmt_variation(obj.get("amt_variation").getAsDouble());

    }
}
