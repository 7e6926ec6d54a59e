/*
 * Holds one tank's dimensions, alarm levels and identifiers, together with its latest reading and
 * latest order. A caller creates an empty instance and calls fill with a Gson JsonObject. fill
 * copies the scalar keys through the setters and builds the nested TankReadingModel and
 * PurchaseOrder through their own fill methods. Java serialization of an instance also serializes
 * the nested reading and order objects.
 */
package com.evnelia.icrm.models;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class TankModel implements Serializable{

    private int id;
    private String ref;
    private String label;
    private double diameter;
    /**
     * height, low and lowlow are float while the other levels are double; fill reads them with
     * getAsFloat, so they carry only float precision.
     */
    private float height;
    private double capacity;
    private double high;
    private float low;
    private float lowlow;
    private double dead;
    private double cf;
    private int no;
    private int spacing;
    private int fk_soc;
    private int fk_project;
    private String description;
    /**
     * After a successful fill this is never null: when the JSON value is null it holds an empty
     * reading.
     */
    private TankReadingModel lastTankReading;
    /**
     * Unlike lastTankReading, this stays null, or keeps any earlier value, when the JSON lastOrder
     * is null, so callers must check it.
     */
    private PurchaseOrder lastOrder;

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

    public double getDiameter() {
        return diameter;
    }

    public void setDiameter(double diameter) {
        this.diameter = diameter;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public double getCapacity() {
        return capacity;
    }

    public void setCapacity(double capacity) {
        this.capacity = capacity;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public float getLow() {
        return low;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public float getLowlow() {
        return lowlow;
    }

    public void setLowlow(float lowlow) {
        this.lowlow = lowlow;
    }

    public double getDead() {
        return dead;
    }

    public void setDead(double dead) {
        this.dead = dead;
    }

    public double getCf() {
        return cf;
    }

    public void setCf(double cf) {
        this.cf = cf;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TankReadingModel getLastTankReading() {
        return lastTankReading;
    }

    public void setLastTankReading(TankReadingModel lastTankReading) {
        this.lastTankReading = lastTankReading;
    }

    public PurchaseOrder getLastOrder() {
        return lastOrder;
    }

    public void setLastOrder(PurchaseOrder lastOrder) {
        this.lastOrder = lastOrder;
    }

    /**
     * Every key read here must be present, because Gson's get returns null for a missing key and
     * the chained getAs call then throws; the scalar keys must also not be JSON null. diameter,
     * high, dead, cf, no, spacing and description are not read, so they keep their previous
     * values, 0 or null on a new object.
     */
    public void fill(JsonObject obj){
        setId(obj.get("id").getAsInt());
        setRef(obj.get("ref").getAsString());
        setFk_soc(obj.get("fk_soc").getAsInt());
        setFk_project(obj.get("fk_project").getAsInt());
        setHeight(obj.get("height").getAsFloat());
        setCapacity(obj.get("capacity").getAsDouble());
        setLow(obj.get("low").getAsFloat());
        setLowlow(obj.get("lowlow").getAsFloat());
        setLabel(obj.get("label").getAsString());

        // A fresh reading is created even when the JSON value is null, so a null lastTankReading
        // yields a reading whose fields all hold their defaults.
        TankReadingModel tankReadingModel = new TankReadingModel();
        if (!obj.get("lastTankReading").isJsonNull()) {
            tankReadingModel.fill(obj.get("lastTankReading").getAsJsonObject());
        }
        setLastTankReading(tankReadingModel);

        PurchaseOrder order = new PurchaseOrder();
        // The order is stored only when present; otherwise the PurchaseOrder built above is
        // discarded.
        if (!obj.get("lastOrder").isJsonNull()) {
            order.fill(obj.get("lastOrder").getAsJsonObject());
            setLastOrder(order);
        }
    }

    @Override
    public String toString() {
        // lastOrder is left out of this string, while lastTankReading is expanded through its own
        // toString.
        return "TankModel{" +
                "id=" + id +
                ", ref='" + ref + '\'' +
                ", label='" + label + '\'' +
                ", diameter=" + diameter +
                ", height=" + height +
                ", capacity=" + capacity +
                ", high=" + high +
                ", low=" + low +
                ", lowlow=" + lowlow +
                ", dead=" + dead +
                ", cf=" + cf +
                ", no=" + no +
                ", spacing=" + spacing +
                ", fk_soc=" + fk_soc +
                ", fk_project=" + fk_project +
                ", description='" + description + '\'' +
                ", lastTankReading=" + lastTankReading +
                '}';
    }
}
