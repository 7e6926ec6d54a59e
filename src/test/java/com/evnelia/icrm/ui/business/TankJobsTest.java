/*
 * Drives the Tanks tab and the tank reading form as a signed-in attendant, then checks both what
 * the screens show and what the server stored. The list tests wait for the recycler view's rows
 * before reading fields by adapter position. The posting test fills the form in the order the
 * screen needs: both spinners loaded, the reading type chosen, then the values. One test writes a
 * reading over HTTP before the tab is opened, so the list fetched afterwards includes it.
 */
package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.models.TankModel;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TankJobsTest extends JobTestBase {

    /**
     * Reads a field of the row bound at an adapter position; findViewHolderForAdapterPosition
     * gives null for a row not yet laid out, so callers first wait with awaitRows.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** J46: the Tanks tab lists the readings of the terminal's tank, newest first, with their types. */
    @Test
    public void tanksTabListsTheTerminalTanksReadings() {
        View page = openTab(signIn("attendant", "attendant123"), "Stocks", "Tanks", TankReadingFragment.class);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // awaitRows waits until the adapter has rows; three is the number of readings the server
        // holds for the terminal's tank.
        assertEquals(3, awaitRows(list).getItemCount());
        assertEquals("TR2506-0003", rowText(list, 0, R.id.tvRef));
        assertEquals("Opening", rowText(list, 0, R.id.tvReadingType));
        assertEquals("Closing", rowText(list, 1, R.id.tvReadingType));
    }

    /** J47: a closing dip reading of the terminal's tank, linked to its opening reading, is posted and validated. */
    @Test
    public void tankReadingIsPostedAndValidated() {
        MainActivity main = signIn("attendant", "attendant123");
        openTab(main, "Stocks", "Tanks", TankReadingFragment.class).findViewById(R.id.fab).performClick();
        CreateTankReadingActivity reading = launch(awaitStarted(main));
        Spinner tanks = reading.findViewById(R.id.spinnerTanks);
        Spinner openings = reading.findViewById(R.id.spinnerOpeningTankReading);
        // Both spinners are filled asynchronously, so nothing can be selected or checked before
        // their adapters exist.
        await(() -> tanks.getAdapter() != null && openings.getAdapter() != null);
        assertEquals("TK-KIL-1", ((TankModel) tanks.getSelectedItem()).getRef());

        // Submitting with no reading type or values must be refused with the "Fill all data"
        // message.
        reading.findViewById(R.id.btnSubmit).performClick();
        dismissSnackbar(reading, "Fill all data");

        ((Spinner) reading.findViewById(R.id.spinnerReadingType)).setSelection(2); // Closing
        // Lets the spinner's selection callback run before the row's visibility is checked.
        nextFrame();
        assertEquals(View.VISIBLE, reading.findViewById(R.id.trOpenTankReading).getVisibility());
        type(reading, R.id.edtCurrentReading, "140");
        type(reading, R.id.edtMeterReading, "1210");
        reading.findViewById(R.id.btnSubmit).performClick();
        awaitText(reading, "Reading successfully posted");
        assertTrue(reading.isFinishing());

        // Sorting by rowid descending with limit 1 fetches the reading just posted: reading type 3
        // matches Closing, fk_tank_reading 3 is the opening reading offered by default, and status
        // 1 is the validated state.
        JsonObject posted = erpGet("tankreadings?sortfield=t.rowid&sortorder=DESC&limit=1").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, posted.get("fk_tank").getAsInt());
        assertEquals(3, posted.get("reading_type").getAsInt());
        assertEquals(3, posted.get("fk_tank_reading").getAsInt());
        assertEquals(140, posted.get("height").getAsDouble(), 0);
        assertEquals(1, posted.get("status").getAsInt());
    }

    /** A reading without a document date, as another client may post it, is listed without a date. */
    @Test
    public void readingWithoutADocumentDateIsListedWithoutADate() throws IOException {
        // Posts a reading straight to the server with the attendant's API key header, bypassing
        // the app, with a doc_date of 0.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/index.php/tankreadings").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("DOLAPIKEY", "key-attendant-7037");
        post.getOutputStream().write("{\"fk_tank\":1,\"reading_type\":2,\"height\":100,\"doc_date\":0}".getBytes(StandardCharsets.UTF_8));
        // A 200 reply means the reading is stored before the tab fetches its list.
        assertEquals(200, post.getResponseCode());

        View page = openTab(signIn("attendant", "attendant123"), "Stocks", "Tanks", TankReadingFragment.class);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Four rows with the new one first; its date cell is empty because its doc_date was 0.
        assertEquals(4, awaitRows(list).getItemCount()); // newest created first
        assertEquals("", rowText(list, 0, R.id.tvReadingDate));
    }

    /** A height or meter reading that is only a "." is refused like an empty one, not crashed on. */
    @Test
    public void loneDecimalPointIsRefused() {
        // Opens the form directly by intent rather than through the tab, and waits only for the
        // tanks spinner.
        MainActivity main = signIn("attendant", "attendant123");
        CreateTankReadingActivity reading = launch(new Intent(main, CreateTankReadingActivity.class));
        Spinner tanks = reading.findViewById(R.id.spinnerTanks);
        await(() -> tanks.getAdapter() != null);
        // A lone "." is not a number and must get the same refusal as an empty field.
        type(reading, R.id.edtCurrentReading, ".");
        type(reading, R.id.edtMeterReading, "1210");
        reading.findViewById(R.id.btnSubmit).performClick();
        awaitText(reading, "Fill all data");
    }
}
