package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;

public class MeterJobsTest extends JobTestBase {

    /** J44: the Meters tab lists the shop's pump meter readings, newest first. */
    @Test
    public void metersTabListsTheShopsReadings() {
        View page = openTab(signIn("attendant", "attendant123"), "Stocks", "Meters", MeterReadingFragment.class);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(2, awaitRows(list).getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("1-2025-06-01 19:00:00", text(first.itemView, R.id.tvRef));
        assertNotNull(findText(first.itemView, "150.5"));
    }

    /**
     * J45: the reading form checks its fields, then creates, validates and pays the M-Pesa and the
     * cash invoice, posts the reading and links both invoices to it.
     */
    @Test
    public void meterReadingPostsPaidInvoicesAndTheReading() {
        MainActivity main = signIn("attendant", "attendant123");
        openTab(main, "Stocks", "Meters", MeterReadingFragment.class).findViewById(R.id.fab).performClick();
        CreateMeterReadingActivity reading = launch(awaitStarted(main));
        await(() -> text(reading, R.id.edtRate).equals("210.0") && text(reading, R.id.tvPrevReadings).equals("1150.5"));

        reading.findViewById(R.id.btnSubmit).performClick();
        awaitText(reading, "Fill all data");

        type(reading, R.id.edtCurrentReading, "1300");
        type(reading, R.id.edtQtyCash, "100");
        type(reading, R.id.edtQtyMpesa, "60");
        reading.findViewById(R.id.btnSubmit).performClick();
        awaitText(reading, "Waste cannot be negative");

        type(reading, R.id.edtQtyCash, "80");
        type(reading, R.id.edtAmountVariation, "-5");
        reading.findViewById(R.id.btnSubmit).performClick();
        awaitText(reading, "Variation cannot be negative");

        type(reading, R.id.edtAmountVariation, "20");
        assertEquals("149.50", text(reading, R.id.tvQty));
        assertEquals("9.50", text(reading, R.id.tvQtyWaste));
        reading.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the cash invoice waits 10 s
        awaitText(reading, "Reading successfully posted");
        assertTrue(reading.isFinishing());

        JsonObject posted = erpGet("meterreadings?sqlfilters=t.fk_soc=1&sortfield=t.rowid&sortorder=DESC&limit=1")
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1300, posted.get("meter_1").getAsDouble(), 0);
        assertEquals(149.5, posted.get("qty").getAsDouble(), 0);
        assertEquals(9.5, posted.get("qty_waste").getAsDouble(), 0);
        JsonArray links = posted.getAsJsonArray("links");
        assertEquals(2, links.size());
        double total = 0;
        for (JsonElement link : links) {
            JsonObject invoice = erpGet("invoices?sqlfilters=t.rowid=" + link.getAsJsonObject().get("origin_id").getAsInt())
                    .getAsJsonArray().get(0).getAsJsonObject();
            assertEquals(1, invoice.get("paye").getAsInt());
            total += invoice.get("total_ttc").getAsDouble();
        }
        // M-Pesa 60 x 210, cash 80 x 210 + waste 9.5 x 180 + variation 20
        assertEquals(60 * 210 + 80 * 210 + 9.5 * 180 + 20, total, 0.001);
    }
}
