/*
 * Tests the "P Invoices" screen and its row menus as the attendant, against the supplier invoices
 * of the test ERP server. Most tests open the menu item and choose a row's popup item by invoice
 * reference. They then check the message and confirm the result on the server through erpGet.
 * Draft BD-INV-5531 is rowid 1 and validated SI2505-0002 is rowid 2. One test checks that a
 * missing signed-in user sends the details screen to sign-in. Another parses a server invoice
 * whose total is null.
 */
package com.evnelia.icrm.ui.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.models.PurchaseInvoice;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.ui.business.PurchaseInvoiceActivity;
import com.evnelia.icrm.ui.business.PurchasingJobTestBase;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs J33-J37: the shop's purchase (vendor) invoices, from the "P Invoices" menu item. */
public class PurchaseInvoiceJobsTest extends PurchasingJobTestBase {

    @Test
    public void listsTheShopsPurchaseInvoices() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Invoices");

        // Each row shows the supplier's name and total; both invoices must be found in the list.
        View draft = awaitRow(main, R.id.recycler_view, "BD-INV-5531");
        assertNotNull(findText(draft, "Bidhaa Distributors"));
        assertNotNull(findText(draft, "3,000"));
        View validated = awaitRow(main, R.id.recycler_view, "SI2505-0002");
        assertNotNull(findText(validated, "Acme Gas Supplies"));
        assertNotNull(findText(validated, "8,400"));
    }

    @Test
    public void validatesADraftInvoice() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Invoices");
        choosePopupItem(main, "BD-INV-5531", "Validate");
        awaitText(main, "PurchaseInvoice# 1 successfully validated");

        // After validation the server reports a status of 1 for the draft.
        assertEquals(1, invoice(1).get("statut").getAsInt());
    }

    @Test
    public void deletesADraftInvoice() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Invoices");
        choosePopupItem(main, "BD-INV-5531", "Delete");
        awaitText(main, "PurchaseInvoice# 1 successfully deleted");

        assertNull(findText(main.findViewById(R.id.recycler_view), "BD-INV-5531"));
        // One of the two invoices remains on the server after the delete.
        assertEquals(1, erpGet("supplierinvoices").getAsJsonArray().size());
    }

    @Test
    public void showsAnInvoiceWithItsLines() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Invoices");
        choosePopupItem(main, "SI2505-0002", "Details");
        // Details opens a separate activity from the intent the main screen started.
        PurchaseInvoiceActivity details = launch(awaitStarted(main));

        awaitText(details, "Acme Gas Supplies");
        View line = awaitRow(details, R.id.recycler_view, "LPG 13 kg refill");
        // The line shows its quantity 4 and the amount 8,400.
        assertNotNull(findText(line, "4"));
        assertNotNull(findText(line, "8,400"));
    }

    @Test
    public void detailsWithNoSignedInUserOpenTheSignIn() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Invoices");
        choosePopupItem(main, "SI2505-0002", "Details");
        Intent toDetails = awaitStarted(main);
        // The user is removed after the intent is captured but before the activity is created, so
        // onCreate finds no one signed in.
        prefs().edit().remove("user").commit();

        // Only create() runs, which is enough for the activity to finish itself and start the
        // sign-in screen.
        PurchaseInvoiceActivity details = Robolectric.buildActivity(PurchaseInvoiceActivity.class, toDetails).create().get();
        assertTrue(details.isFinishing());
        assertEquals(Sign_in.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDownloadItemIsShownOnlyWhereAnAuthorizationListsIt() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Invoices");

        // The attendant's "P Invoices" authorizations list details, validate and delete only.
        assertEquals("Details, Validate, Delete", popupTitles(main, "SI2505-0002"));
    }

    @Test
    public void rowMenusRefuseInvoicesThatAreNotDrafts() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Invoices");
        choosePopupItem(main, "SI2505-0002", "Validate");
        // A validated invoice is refused with a snackbar, which is dismissed before the next menu
        // is opened.
        dismissSnackbar(main, "Only draft invoices can be validated");
        choosePopupItem(main, "SI2505-0002", "Delete");
        awaitText(main, "Only draft invoices can be deleted");

        // Both refused actions leave the two invoices on the server.
        assertEquals(2, erpGet("supplierinvoices").getAsJsonArray().size());
    }

    /** An invoice whose total is JSON null is still read, lines and all. */
    @Test
    public void readsAnInvoiceWhoseTotalIsNull() {
        JsonObject json = invoice(2);
        // Setting the total to JSON null feeds fill a value it must not fail on.
        json.add("total_ttc", JsonNull.INSTANCE);
        PurchaseInvoice read = new PurchaseInvoice();
        read.fill(json);
        // A null total is read as 0.0, and every line is still parsed.
        assertEquals(0.0, read.total_ttc, 0);
        assertEquals(json.get("lines").getAsJsonArray().size(), read.lines.size());
    }

    private static JsonObject invoice(int id) {
        // %3D is the URL encoding of "=", so the filter selects the single invoice with that
        // rowid.
        return erpGet("supplierinvoices?sqlfilters=t.rowid%3D" + id).getAsJsonArray().get(0).getAsJsonObject();
    }
}
