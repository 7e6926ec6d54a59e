/*
 * Checks MeterReadingModel.fill on server rows. Numbers may come as JSON numbers or numeric
 * strings, doc_date arrives in epoch seconds and becomes a Date, and JSON nulls, an empty string
 * or 0 for the date leave the defaults in place.
 */
package com.evnelia.icrm.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;

import org.junit.Test;

public class MeterReadingModelTest {

    private static MeterReadingModel fill(String json) {
        MeterReadingModel reading = new MeterReadingModel();
        reading.fill(JsonParser.parseString(json).getAsJsonObject());
        return reading;
    }

    /** A row as the server lists it: numbers may come as strings, doc_date in epoch seconds. */
    @Test
    public void fillReadsAReadingRow() {
        // Mixes numeric strings such as "1300.00" and "149.50" with plain numbers, so both forms
        // are parsed into the same numeric fields.
        MeterReadingModel r = fill("{\"id\":7,\"ref\":\"1-2025-06-02 19:00:00\",\"fk_soc\":1,\"fk_project\":\"1\","
                + "\"doc_date\":1748890800,\"meter_1\":\"1300.00\",\"meter_2\":12.5,\"meter_3\":3,"
                + "\"qty\":\"149.50\",\"qty_cash\":80,\"qty_mpesa\":60,\"qty_waste\":9.5,\"amt_variation\":\"20.00\"}");
        assertEquals(7, r.getId());
        assertEquals("1-2025-06-02 19:00:00", r.getRef());
        assertEquals(1, r.getFk_soc());
        assertEquals(1, r.getFk_project());
        // 1748890800 seconds times 1000 gives the Date's 1748890800000 milliseconds.
        assertEquals(1748890800000L, r.getDoc_date().getTime());
        assertEquals(1300, r.getMeter_1(), 0);
        assertEquals(12.5, r.getMeter_2(), 0);
        assertEquals(3, r.getMeter_3(), 0);
        assertEquals(149.5, r.getQty(), 0);
        assertEquals(80, r.getQty_cash(), 0);
        assertEquals(60, r.getQty_mpesa(), 0);
        assertEquals(9.5, r.getQty_waste(), 0);
        assertEquals(20, r.getAmt_variation(), 0);
    }

    /** JSON nulls leave meters 2 and 3, the project and the date at their defaults; so do empty or 0 dates. */
    @Test
    public void nullsAndEmptyDatesKeepTheDefaults() {
        String row = "{\"id\":1,\"ref\":\"r\",\"fk_soc\":2,\"fk_project\":null,\"meter_1\":540,\"meter_2\":null,\"meter_3\":null,"
                + "\"qty\":0,\"qty_cash\":0,\"qty_mpesa\":0,\"qty_waste\":0,\"amt_variation\":0,\"doc_date\":";
        // Each date spelling fills a fresh model, so a default left by one pass cannot carry into
        // the next.
        for (String date : new String[]{"null", "\"\"", "0"}) {
            MeterReadingModel r = fill(row + date + "}");
            assertNull(r.getDoc_date());
            assertEquals(0, r.getMeter_2(), 0);
            assertEquals(0, r.getMeter_3(), 0);
            assertEquals(0, r.getFk_project());
        }
    }
}
