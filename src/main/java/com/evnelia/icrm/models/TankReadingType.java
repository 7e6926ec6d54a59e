package com.evnelia.icrm.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fixed kinds of tank reading: 1 opening, 2 delivery, 3 closing. A closing reading is linked
 * to an opening reading.
 */
public class TankReadingType {
    private int code;
    private String label;

    private TankReadingType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A new list on each call, in code order.
     */
    public static List<TankReadingType> getReadingTypes() {
        return new ArrayList<>(Arrays.asList(
                new TankReadingType(1, "Opening"),
                new TankReadingType(2, "Delivery"),
                new TankReadingType(3, "Closing")
        ));
    }

    /**
     * Shown as the spinner text.
     */
    @Override
    public String toString() {
        return label;
    }
}
