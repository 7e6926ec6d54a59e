/*
 * Walks the settings screens as a user would, then confirms that the screens which read those
 * settings follow them. tap finds a row by its text and climbs to the nearest clickable ancestor.
 * pick selects an entry in the latest list dialog. Choices are verified through the shared
 * preferences (terminal, socid, shopname, LIMIT, default_server, contact_id). The choices are then
 * verified again through the main screen, the sign-in server spinner and a fresh launch. The
 * static SettingsActivity lists are filled asynchronously, so each test waits on them before
 * tapping.
 */
package com.evnelia.icrm.ui.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.LauncherActivity;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.ui.business.TankReadingFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J7: the settings screens, and the screens that then use what was chosen there. */
public class SettingsJobTest extends JobTestBase {

    /** Taps the preference row that shows the text. */
    private static void tap(Activity activity, String text) {
        // The text view itself is usually not clickable, so the loop climbs parents until it
        // reaches the row that handles the click.
        View view = awaitText(activity, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        await(() -> true);
    }

    /** Picks the entry with this label in the open list dialog. */
    private static void pick(String label) {
        // Only the latest dialog is searched, so pick must follow the tap that opened the list.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i).toString())) {
                // Each entry whose label matches is clicked, using its position as the id; an
                // absent label clicks nothing.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        await(() -> true);
    }

    @Test
    public void shopSyncLimitAndServerChosenAreUsedAfterTheNextLaunch() {
        SettingsActivity settings = chooseOption(signIn("leo", "leo123"), R.id.action_settings);
        // The shop entries come from the server, so picking before this list fills would find no
        // entries.
        await(() -> SettingsActivity.shopsList.size() == 2); // Westlands and Kilimani, the user's shops

        // The first tap opens the Shop screen; the second opens its preference of the same title,
        // whose list dialog pick then uses.
        tap(settings, "Shop");
        tap(settings, "Shop");
        pick("Kilimani Shop");
        // The terminal is stored as JSON once the server answers, so the test waits for its code
        // before reading the fields.
        await(() -> prefs().getString("terminal", "").contains("T-KIL"));
        assertEquals(1, new Gson().fromJson(prefs().getString("terminal", ""), TerminalModel.class).getFk_soc());
        assertEquals("1", prefs().getString("socid", null));
        assertEquals("Kilimani Shop", prefs().getString("shopname", null));
        // Up from the shop screen opens the main screen, whose Tanks tab reads the shop's tank.
        settings.onSupportNavigateUp();
        // Navigating up starts the main screen, which is launched from the intent the settings
        // screen sent.
        View tanks = openTab(launch(awaitStarted(settings)), "Stocks", "Tanks", TankReadingFragment.class);
        // Three tank rows are expected for the Kilimani shop chosen above.
        assertEquals(3, awaitRows(tanks.findViewById(R.id.recycler_view)).getItemCount());

        tap(settings, "Sync");
        tap(settings, "Records per list");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // The limit is stored as the string "2", not as a number.
        assertEquals("2", prefs().getString("LIMIT", null));
        settings.onBackPressed();

        tap(settings, "Server");
        tap(settings, "Default server");
        pick("Localhost");
        assertEquals("http://localhost:18080", prefs().getString("default_server", null));
        Sign_in signIn = Robolectric.setupActivity(Sign_in.class);
        // Position 1 of the sign-in spinner must match the Localhost server stored as the default.
        assertEquals(1, ((Spinner) signIn.findViewById(R.id.spinnerServer)).getSelectedItemPosition());

        // the main screen was closed for the settings: the user starts the app again
        MainActivity main = launch(awaitStarted(Robolectric.setupActivity(LauncherActivity.class)));
        openMenu(main, "Sales");
        RecyclerView invoices = main.findViewById(R.id.recycler_view);
        assertEquals(2, awaitRows(invoices).getItemCount()); // 2 of Kilimani's 3 invoices
    }

    @Test
    public void agentChoosesTheShopContact() {
        SettingsActivity settings = chooseOption(signIn("agent", "agent123"), R.id.action_settings);
        // Both the contact list and the agent's single shop must be loaded before their dialogs
        // have entries to pick.
        await(() -> SettingsActivity.contactList != null && SettingsActivity.shopsList.size() == 1);

        tap(settings, "Contact");
        tap(settings, "Contact");
        pick("Argwings Kodhek Rd 12, Kilimani");
        // The chosen address is stored by its contact id.
        assertEquals("1", prefs().getString("contact_id", null));
        settings.onBackPressed();

        tap(settings, "Shop");
        tap(settings, "Shop");
        pick("Kilimani Shop");
        await(() -> prefs().getString("terminal", "").contains("T-KIL"));
    }
}
