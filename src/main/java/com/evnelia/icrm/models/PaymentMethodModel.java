package com.evnelia.icrm.models;

/**
 * A payment mode ("LIQ" cash, "MPE" M-Pesa, ...); image is the drawable shown for it.
 */
public class PaymentMethodModel {
    public int id;
    public String code;
    public String label;
    public int type;
    public boolean enabled;
    public int image;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    /**
     * Shown as the spinner text.
     */
    @Override
    public String toString() {
        return label;
    }
}
