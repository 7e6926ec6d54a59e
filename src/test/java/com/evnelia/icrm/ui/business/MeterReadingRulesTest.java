/*
 * Checks the figures that the meter-reading form works out as its fields are typed. Both tests
 * sign in as the attendant, open CreateMeterReadingActivity and wait until the rate 210.0 and the
 * previous reading 1150.5 have loaded, because every figure shown is derived from those two
 * values.
 */
package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;

import org.junit.Test;

public class MeterReadingRulesTest extends JobTestBase {

    /**
     * Quantity = current less previous reading; waste = quantity less cash and M-Pesa; amounts at
     * the rate; the total is cash and M-Pesa sales plus the variation, without the waste; typed
     * signs are dropped.
     */
    @Test
    public void quantitiesFollowTheMeterDifference() {
        MainActivity main = signIn("attendant", "attendant123");
        CreateMeterReadingActivity reading = launch(new Intent(main, CreateMeterReadingActivity.class));
        // Typing starts only after both values have arrived, so every figure comes from 210 and
        // 1150.5.
        await(() -> text(reading, R.id.edtRate).equals("210.0") && text(reading, R.id.tvPrevReadings).equals("1150.5"));

        type(reading, R.id.edtCurrentReading, "1300");
        assertEquals("149.50", text(reading, R.id.tvQty));
        // 1300 - 1150.5 = 149.5, and 149.5 x 210 = 31395.
        assertEquals("31395.00", text(reading, R.id.tvAmount));

        type(reading, R.id.edtQtyCash, "80");
        // The minus is dropped, so M-Pesa counts as 60.
        type(reading, R.id.edtQtyMpesa, "-60");
        assertEquals("9.50", text(reading, R.id.tvQtyWaste));
        assertEquals("1995.00", text(reading, R.id.tvAmountWaste));
        assertEquals("16800.00", text(reading, R.id.tvAmountCash));
        assertEquals("12600.00", text(reading, R.id.tvAmountMpesa));
        // Waste is 149.5 - 80 - 60 = 9.5, worth 1995. Cash is 80 x 210 = 16800 and M-Pesa is 60 x
        // 210 = 12600, so the total is 29400.
        assertEquals("29400.00", text(reading, R.id.total_amount));

        type(reading, R.id.edtAmountVariation, "20");
        // The variation of 20 is added straight to the total.
        assertEquals("29420.00", text(reading, R.id.total_amount));

        type(reading, R.id.edtQtyCash, "100");
        // The shown waste can go below zero: 149.5 - 100 - 60 = -10.5.
        assertEquals("-10.50", text(reading, R.id.tvQtyWaste));
    }

    /** A lone "." or "-", as when starting to type a number, counts as 0. */
    @Test
    public void loneDecimalPointOrMinusCountsAsZero() {
        MainActivity main = signIn("attendant", "attendant123");
        CreateMeterReadingActivity reading = launch(new Intent(main, CreateMeterReadingActivity.class));
        await(() -> text(reading, R.id.edtRate).equals("210.0") && text(reading, R.id.tvPrevReadings).equals("1150.5"));

        type(reading, R.id.edtCurrentReading, "1300");
        type(reading, R.id.edtQtyCash, ".");
        type(reading, R.id.edtQtyMpesa, "-");
        type(reading, R.id.edtAmountVariation, ".");
        assertEquals("0.00", text(reading, R.id.tvAmountCash));
        // With cash and M-Pesa at 0, the whole 149.5 counts as waste, and the total drops to 0.
        assertEquals("149.50", text(reading, R.id.tvQtyWaste));
        assertEquals("0.00", text(reading, R.id.total_amount));
        type(reading, R.id.edtRate, ".");
        // A rate of 0 makes the amount 0.
        assertEquals("0.00", text(reading, R.id.tvAmount));
    }
}
