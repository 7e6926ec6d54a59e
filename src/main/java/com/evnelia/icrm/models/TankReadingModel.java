/*
 * Holds one tank reading: height, volume, meter value, type, status and two timestamps. fill
 * copies a Gson JsonObject into the fields and turns epoch-second values into Dates.
 * getColorCodeFromReadingType maps a reading type to an Android Color constant for display.
 */
package com.evnelia.icrm.models;

import android.graphics.Color;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Date;

public class TankReadingModel implements Serializable {
    /**
     * The status codes are 0, 1, 2 and 9; fill never sets status, so it stays 0 (STATUS_DRAFT)
     * unless a caller sets it.
     */
    public static final int STATUS_DRAFT = 0;
    public static final int STATUS_VALIDATED = 1;
    public static final int STATUS_CLOSED = 2;
    public static final int STATUS_CANCELED = 9;

    private int id;
    private String ref;
    private int fk_tank;
    private float height;
    /**
     * volume is taken from the JSON as given; nothing here derives it from height.
     */
    private double volume;
    private Date date_creation;
    private int status;
    private int reading_type;
    private int fk_tank_reading;
    private double meter_reading;
    private Date doc_date;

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

    public int getFk_tank() {
        return fk_tank;
    }

    public void setFk_tank(int fk_tank) {
        this.fk_tank = fk_tank;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public Date getDate_creation() {
        return date_creation;
    }

    public void setDate_creation(Date date_creation) {
        this.date_creation = date_creation;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReading_type() {
        return reading_type;
    }

    public void setReading_type(int reading_type) {
        this.reading_type = reading_type;
    }

    public int getFk_tank_reading() {
        return fk_tank_reading;
    }

    public void setFk_tank_reading(int fk_tank_reading) {
        this.fk_tank_reading = fk_tank_reading;
    }

    public double getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(double meter_reading) {
        this.meter_reading = meter_reading;
    }

    public Date getDoc_date() {
        return doc_date;
    }

    public void setDoc_date(Date doc_date) {
        this.doc_date = doc_date;
    }

    public void fill(JsonObject obj){
        setId(obj.get("id").getAsInt());
        setRef(obj.get("ref").getAsString());
        // doc_date is skipped when it is JSON null or an empty string. Otherwise its epoch seconds
        // are scaled to milliseconds, so 1700000000 becomes 1700000000000. A zero or negative
        // result leaves doc_date unchanged.
        if (!obj.get("doc_date").isJsonNull() && !obj.get("doc_date").getAsString().isEmpty()) {
            long timeMilliSeconds = obj.get("doc_date").getAsLong() * 1000;
            if (timeMilliSeconds > 0) {
                setDoc_date(new Date(timeMilliSeconds));
            }
        }
        // Unlike doc_date, date_creation is only checked for an empty string, so it must be
        // present and not JSON null, or getAsString throws.
        if (!obj.get("date_creation").getAsString().isEmpty()) {
            long timeMilliSeconds = obj.get("date_creation").getAsLong() * 1000;
            if (timeMilliSeconds > 0) {
                setDate_creation(new Date(timeMilliSeconds));
            }
        }
        setFk_tank(obj.get("fk_tank").getAsInt());
        setHeight(obj.get("height").getAsFloat());
        setVolume(obj.get("volume").getAsDouble());
        // A null fk_tank_reading leaves the field at its previous value, 0 on a new object.
        if (!obj.get("fk_tank_reading").isJsonNull()) {
            setFk_tank_reading(obj.get("fk_tank_reading").getAsInt());
        }

        // meter_reading and reading_type have no null check and must hold numbers.
        setMeter_reading(obj.get("meter_reading").getAsDouble());
        setReading_type(obj.get("reading_type").getAsInt());
    }

    /**
     * Maps the type passed in, not this object's reading_type, to a colour: 1 is red, 2 blue and 3
     * green, and any other value, including 0, gives dark gray.
     */
    public int getColorCodeFromReadingType(int readingType) {

        int color = Color.DKGRAY;
        switch (readingType) {
            case 1:  color = Color.RED;
            break;

            case 2: color = Color.BLUE;
            break;

            case 3: color = Color.GREEN;
            break;
        }
        return color;
    }

    @Override
    public String toString() {
        // doc_date is not included in this string.
        return "TankReadingModel{" +
                "id=" + id +
                ", ref='" + ref + '\'' +
                ", fk_tank=" + fk_tank +
                ", height=" + height +
                ", volume=" + volume +
                ", date_creation=" + date_creation +
                ", status=" + status +
                ", reading_type=" + reading_type +
                ", fk_tank_reading=" + fk_tank_reading +
                ", meter_reading=" + meter_reading +
                '}';
    }

}
