package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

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
        dismissSnackbar(reading, "Fill all data");

        type(reading, R.id.edtCurrentReading, "1300");
        type(reading, R.id.edtQtyCash, "100");
        type(reading, R.id.edtQtyMpesa, "60");
        reading.findViewById(R.id.btnSubmit).performClick();
        dismissSnackbar(reading, "Waste cannot be negative");

        type(reading, R.id.edtQtyCash, "80");
        type(reading, R.id.edtAmountVariation, "-5");
        reading.findViewById(R.id.btnSubmit).performClick();
        dismissSnackbar(reading, "Variation cannot be negative");

        type(reading, R.id.edtAmountVariation, "20");
        assertEquals("149.50", text(reading, R.id.tvQty));
        assertEquals("9.50", text(reading, R.id.tvQtyWaste));
        int invoices = erpGet("invoices").getAsJsonArray().size();
        reading.findViewById(R.id.btnSubmit).performClick();
        JsonObject posted = posted(reading, invoices);
        assertTrue(reading.isFinishing());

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

    /** Opens the reading form and waits for the rate and the previous reading. */
    private static CreateMeterReadingActivity openReading(MainActivity main, String previous) {
        CreateMeterReadingActivity reading = launch(new Intent(main, CreateMeterReadingActivity.class));
        await(() -> text(reading, R.id.edtRate).equals("210.0") && text(reading, R.id.tvPrevReadings).equals(previous));
        return reading;
    }

    /** Fills the current reading, cash and M-Pesa and taps submit. */
    private static void submit(CreateMeterReadingActivity reading, String current, String cash, String mpesa) {
        type(reading, R.id.edtCurrentReading, current);
        type(reading, R.id.edtQtyCash, cash);
        type(reading, R.id.edtQtyMpesa, mpesa);
        reading.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Waits until the form has posted its reading, lets its snackbar go, and returns the shop's newest
     * reading. As on a device, an M-Pesa invoice is in the ERP (which held this many invoices before) and
     * has answered before the clock reaches the cash invoice, 10 s later.
     */
    private static JsonObject posted(CreateMeterReadingActivity reading, int invoices) {
        if (!text(reading, R.id.edtQtyMpesa).equals("0")) {
            await(() -> erpGet("invoices").getAsJsonArray().size() > invoices);
            awaitRequests();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the cash invoice waits 10 s
        dismissSnackbar(reading, "Reading successfully posted");
        return erpGet("meterreadings?sqlfilters=t.fk_soc=1&sortfield=t.rowid&sortorder=DESC&limit=1")
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    private CountDownLatch hold;

    /** A failed test's held requests go on, so that the next test starts clean. */
    @After
    public void releaseRequests() {
        if (hold != null) {
            hold.countDown();
        }
    }

    /** Holds the app's requests, which run one after another, until the latch is counted down. */
    private CountDownLatch holdRequests() {
        hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    /** The sum of the totals of the invoices linked to the reading. */
    private static double invoiced(JsonObject reading) {
        double total = 0;
        for (JsonElement link : reading.getAsJsonArray("links")) {
            total += erpGet("invoices?sqlfilters=t.rowid=" + link.getAsJsonObject().get("origin_id").getAsInt())
                    .getAsJsonArray().get(0).getAsJsonObject().get("total_ttc").getAsDouble();
        }
        return total;
    }

    /** A variation typed and then cleared is not billed, and a second tap on submit posts no more invoices. */
    @Test
    public void clearedVariationIsNotBilledAndADoubleTapPostsOnce() {
        MainActivity main = signIn("attendant", "attendant123");
        int invoices = erpGet("invoices").getAsJsonArray().size();
        CreateMeterReadingActivity reading = openReading(main, "1150.5");
        type(reading, R.id.edtAmountVariation, "20");
        type(reading, R.id.edtAmountVariation, "");
        submit(reading, "1300", "89.5", "60");
        reading.findViewById(R.id.btnSubmit).performClick(); // a second tap while it is posted
        JsonObject posted = posted(reading, invoices);
        assertEquals(invoices + 2, erpGet("invoices").getAsJsonArray().size());
        assertEquals(0, posted.get("amt_variation").getAsDouble(), 0);
        assertEquals(2, posted.getAsJsonArray("links").size());
        assertEquals(149.5 * 210, invoiced(posted), 0.001);
    }

    /** A variation without cash or waste is billed on a cash invoice; a reading with nothing sold is posted alone. */
    @Test
    public void variationAloneIsBilledAndAReadingWithoutSalesIsPosted() {
        MainActivity main = signIn("attendant", "attendant123");
        int invoices = erpGet("invoices").getAsJsonArray().size();
        CreateMeterReadingActivity reading = openReading(main, "1150.5");
        type(reading, R.id.edtAmountVariation, "20");
        submit(reading, "1210.5", "0", "60");
        JsonObject posted = posted(reading, invoices);
        assertEquals(2, posted.getAsJsonArray("links").size());
        assertEquals(60 * 210 + 20, invoiced(posted), 0.001);

        reading = openReading(main, "1210.5");
        submit(reading, "1210.5", "0", "0");
        posted = posted(reading, invoices + 2);
        assertEquals(1210.5, posted.get("meter_1").getAsDouble(), 0);
        assertEquals(0, posted.getAsJsonArray("links").size());
    }

    /** A submit before the bulk product or the previous reading has come is refused, not crashed or billed in full. */
    @Test
    public void submitWaitsForTheBulkProductAndThePreviousReading() throws InterruptedException {
        MainActivity main = signIn("attendant", "attendant123");
        holdRequests();
        CreateMeterReadingActivity reading = launch(new Intent(main, CreateMeterReadingActivity.class));
        type(reading, R.id.edtRate, "210");
        submit(reading, "1300", "80", "60");
        dismissSnackbar(reading, "Bulk Product not defined");

        hold.countDown(); // the replies come in the order asked: the bulk product's before the previous reading's
        while (!text(reading, R.id.edtRate).equals("210.0")) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        reading.findViewById(R.id.btnSubmit).performClick();
        awaitText(reading, "Previous reading not loaded");
    }

    /** A reply that comes after the user has left the Meters, Stocks or Movements page is dropped. */
    @Test
    public void replyAfterLeavingTheStockPagesIsDropped() {
        MainActivity main = signIn("attendant", "attendant123");
        // opens the Meters, Stocks and Movements pages
        leaveBeforeTheRepliesCome(main, () -> openTab(main, "Stocks", "Stocks", StockFragment.class));
    }
}
