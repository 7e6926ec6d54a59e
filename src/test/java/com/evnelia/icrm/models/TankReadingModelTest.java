/*
 * Checks how TankReadingModel takes in a JSON row from the server and how it maps reading-type
 * codes to colours. Each fill test parses a JSON string into a fresh model through the fill helper
 * and reads the values back through the getters. Dates come in epoch seconds, as numbers or as
 * strings, and come back as Date objects in milliseconds. The last test reads the model's colour
 * mapping through TankReadingType's list of types.
 */
package com.evnelia.icrm.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.google.gson.JsonParser;

import org.junit.Test;

public class TankReadingModelTest {

    /**
     * Parses the text and hands the resulting object to the model's own fill; Gson throws if the
     * text is not a JSON object.
     */
    private static TankReadingModel fill(String json) {
        TankReadingModel reading = new TankReadingModel();
        reading.fill(JsonParser.parseString(json).getAsJsonObject());
        return reading;
    }

    /** A row as the server lists it: dates in epoch seconds, the reading type as its code. */
    @Test
    public void fillReadsATankReadingRow() {
        TankReadingModel r = fill("{\"id\":6,\"ref\":\"TR2506-0006\",\"fk_tank\":1,\"doc_date\":1748890800,"
                + "\"date_creation\":\"1748891000\",\"height\":\"140.5\",\"volume\":5620,\"reading_type\":3,"
                + "\"fk_tank_reading\":3,\"meter_reading\":1210.25,\"status\":1}");
        assertEquals(6, r.getId());
        assertEquals("TR2506-0006", r.getRef());
        assertEquals(1, r.getFk_tank());
        // The value is 1748890800 seconds x 1000; date_creation is a string in the row but is read
        // the same way as the numeric doc_date.
        assertEquals(1748890800000L, r.getDoc_date().getTime());
        assertEquals(1748891000000L, r.getDate_creation().getTime());
        // Height arrives as a string and volume as a number; a zero tolerance means both must
        // parse exactly.
        assertEquals(140.5f, r.getHeight(), 0);
        assertEquals(5620, r.getVolume(), 0);
        assertEquals(3, r.getReading_type());
        assertEquals(3, r.getFk_tank_reading());
        assertEquals(1210.25, r.getMeter_reading(), 0);
    }

    /** A null link leaves fk_tank_reading at 0; null, empty or 0 dates leave the dates unset. */
    @Test
    public void nullLinkAndEmptyDatesKeepTheDefaults() {
        // Each pair is doc_date then date_creation. Across the three pairs doc_date takes null,
        // empty and 0, and date_creation takes empty and 0.
        String[][] dates = {{"null", "\"\""}, {"\"\"", "0"}, {"0", "\"\""}};
        for (String[] d : dates) {
            TankReadingModel r = fill("{\"id\":1,\"ref\":\"r\",\"fk_tank\":1,\"height\":0,\"volume\":0,\"reading_type\":1,"
                    + "\"fk_tank_reading\":null,\"meter_reading\":0,\"doc_date\":" + d[0] + ",\"date_creation\":" + d[1] + "}");
            assertNull(r.getDoc_date());
            assertNull(r.getDate_creation());
            assertEquals(0, r.getFk_tank_reading());
        }
    }

    /** Codes 1, 2 and 3 are opening, delivery and closing, drawn red, blue and green; others dark grey. */
    @Test
    public void readingTypeCodesHaveTheirLabelsAndColours() {
        TankReadingModel r = new TankReadingModel();
        String shown = "";
        for (TankReadingType type : TankReadingType.getReadingTypes()) {
            // One string of code, label (the type's toString) and hex ARGB colour per type, so one
            // assertion pins all three; red comes out as ffff0000.
            shown += type.getCode() + " " + type + " " + Integer.toHexString(r.getColorCodeFromReadingType(type.getCode())) + "; ";
        }
        assertEquals("1 Opening ffff0000; 2 Delivery ff0000ff; 3 Closing ff00ff00; ", shown);
        // Code 0 is not one of the listed types and gets the default colour.
        assertEquals(Color.DKGRAY, r.getColorCodeFromReadingType(0));
    }
}
