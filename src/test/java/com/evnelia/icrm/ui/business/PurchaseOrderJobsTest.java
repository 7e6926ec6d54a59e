/*
 * Runs the attendant's purchase-order jobs: listing, creating an order from the cart, the row-menu
 * actions (make, send to supplier, details, delete), and the refusals for orders in the wrong
 * state. The screen tests sign in, open the P Orders menu, act on rows through choosePopupItem,
 * and then read toasts, snackbars or the ERP records returned by erpGet. Two tests work on
 * PurchaseOrderAdapter and PurchaseOrder.fill alone, without screens. The helpers wait for the
 * fragment's SRM server list, find a supplier in the spinner by name, and write a remote user into
 * the app's preferences, which sending to a supplier needs.
 */
package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.PurchaseOrderAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.models.PurchaseOrder;
import com.evnelia.icrm.models.ThirdPartyModel;
import com.evnelia.icrm.models.UserModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Jobs J21-J26: the attendant's purchase orders, from the "P Orders" menu item. */
public class PurchaseOrderJobsTest extends PurchasingJobTestBase {

    /**
     * Each row shows its order's status word, and only the orders of the signed-in shop are
     * listed.
     */
    @Test
    public void listsTheShopsPurchaseOrdersWithTheirStatus() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");

        // Rows are found by their ref; a draft has no final ref yet, so it shows as (PROV1).
        View sent = awaitRow(main, R.id.recycler_view, "CF2506-0004");
        assertNotNull(findText(sent, "ORDER SENT"));
        assertNotNull(findText(awaitRow(main, R.id.recycler_view, "(PROV1)"), "DRAFT"));
        assertNotNull(findText(awaitRow(main, R.id.recycler_view, "CF2506-0003"), "VALIDATED"));
        // CF2506-0005 belongs to the other shop's project.
        assertNull(findText(main.findViewById(R.id.recycler_view), "CF2506-0005"));
    }

    /**
     * Orders 3 x 2100 = 6300 from Acme Gas Supplies with a chosen delivery date, then checks the
     * list and a second checkout.
     */
    @Test
    public void createsAValidatedPurchaseOrderFromTheCart() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        main.findViewById(R.id.fab).performClick();
        CartPurchaseOrderActivity cart = launch(awaitStarted(main));

        // The grid offers the supplier's purchase price once it has arrived.
        await(() -> findText(awaitRow(cart, R.id.product_recycler_view, "LPG 13 kg refill"), "2100.0") != null);
        // Tapping the picture opens the quantity dialog with the purchase price already filled in.
        awaitRow(cart, R.id.product_recycler_view, "LPG 13 kg refill").findViewById(R.id.android_gridview_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2100.0", ((EditText) dialog.findViewById(R.id.cart_product_price)).getText().toString());
        ((EditText) dialog.findViewById(R.id.cart_product_quantity_tv)).setText("3");
        dialog.findViewById(R.id.update_quantity_dialog).performClick();

        shadowOf(cart).clickMenuItem(R.id.cart_action);
        CheckOutPurchaseOrderActivity checkout = launch(awaitStarted(cart));
        // 3 x 2100 = 6300.
        assertEquals("KES. 6300.0", text(checkout, R.id.grand_total_cart));
        checkout.findViewById(R.id.proceed_to_book).performClick();
        CreatePurchaseOrderActivity create = launch(awaitStarted(checkout));

        Spinner suppliers = create.findViewById(R.id.spinnerOrderFrom);
        // The spinner has no adapter until the supplier list has arrived, so selecting before that
        // would fail.
        await(() -> suppliers.getAdapter() != null);
        suppliers.setSelection(indexOf(suppliers, "Acme Gas Supplies"));
        // As in DatePickerDialog, months count from 0, so 6 is July and the list later shows
        // 2031-07-15.
        create.onDateSet(null, 2031, 6, 15);
        create.findViewById(R.id.btnPlaceOrder).performClick();
        awaitText(create, "Order# 6 successfully posted");
        // Posting the order empties the checkout's static list.
        assertTrue(CheckOutPurchaseOrderActivity.temparraylist.isEmpty());

        // The new order shows in the list, validated, with its delivery date.
        openMenu(main, "P Orders");
        // The row is found by its delivery date, and the total is shown with a thousands
        // separator.
        View row = awaitRow(main, R.id.recycler_view, "Delivery:2031-07-15");
        assertNotNull(findText(row, "VALIDATED"));
        assertNotNull(findText(row, "6,300"));

        // The next order's checkout shows its own total.
        main.findViewById(R.id.fab).performClick();
        CartPurchaseOrderActivity next = launch(awaitStarted(main));
        await(() -> findText(awaitRow(next, R.id.product_recycler_view, "Gas burner"), "600.0") != null);
        addToCart(next, "Gas burner", "2");
        shadowOf(next).clickMenuItem(R.id.cart_action);
        // 2 x 600 = 1200, with nothing carried over from the first order.
        assertEquals("KES. 1200.0", text(launch(awaitStarted(next)), R.id.grand_total_cart));
    }

    /**
     * A re-created checkout keeps 2 x 600 + 1 x 2100 = 3300. Removing the burner on the order
     * screen then leaves 2100 in both totals.
     */
    @Test
    public void checkoutKeepsItsLinesWhenRecreatedAndTheOrderScreenItsTotals() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        main.findViewById(R.id.fab).performClick();
        CartPurchaseOrderActivity cart = launch(awaitStarted(main));
        await(() -> findText(awaitRow(cart, R.id.product_recycler_view, "Gas burner"), "600.0") != null);
        addToCart(cart, "Gas burner", "2");
        await(() -> findText(awaitRow(cart, R.id.product_recycler_view, "LPG 13 kg refill"), "2100.0") != null);
        addToCart(cart, "LPG 13 kg refill", "1");
        shadowOf(cart).clickMenuItem(R.id.cart_action);
        // Built through an ActivityController so that recreate runs the full destroy and re-create
        // cycle.
        ActivityController<CheckOutPurchaseOrderActivity> checkout = Robolectric.buildActivity(CheckOutPurchaseOrderActivity.class, awaitStarted(cart)).setup();

        // Turned, the checkout still holds both lines.
        checkout.recreate();
        assertEquals("KES. 3300.0", text(checkout.get(), R.id.grand_total_cart));
        checkout.get().findViewById(R.id.proceed_to_book).performClick();
        CreatePurchaseOrderActivity create = launch(awaitStarted(checkout.get()));
        // The order screen shows the same total without the currency prefix.
        assertEquals("3300.0", text(create, R.id.grand_total_cart));

        // A line taken out on the order screen leaves its totals.
        awaitRow(create, R.id.recycler_view_cart, "Gas burner").findViewById(R.id.delete_item_from_cart).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2100.0", text(create, R.id.grand_total_cart));
        // total_amount shows a thousands separator and no decimals, unlike grand_total_cart.
        assertEquals("2,100", text(create, R.id.total_amount));
    }

    /**
     * Reaches each refusal in turn: an empty cart, no supplier chosen yet, no lines, and no
     * terminal.
     */
    @Test
    public void placingAnOrderNeedsATerminalASupplierAndItems() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        main.findViewById(R.id.fab).performClick();
        CartPurchaseOrderActivity cart = launch(awaitStarted(main));
        shadowOf(cart).clickMenuItem(R.id.cart_action);
        // With nothing in the cart, the checkout menu item only shows this toast.
        assertEquals("there is no item in cart", ShadowToast.getTextOfLatestToast());

        // A line put in the cart and taken out again at the checkout leaves an empty order.
        awaitRow(cart, R.id.product_recycler_view, "Gas burner").findViewById(R.id.android_gridview_image).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.cart_product_price)).setText("600");
        // Adds the burner with 600 typed into the dialog's price field.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_quantity_dialog).performClick();
        shadowOf(cart).clickMenuItem(R.id.cart_action);
        CheckOutPurchaseOrderActivity checkout = launch(awaitStarted(cart));
        // Deleting the only line empties the checkout, yet proceeding still opens the order
        // screen.
        awaitRow(checkout, R.id.recycler_view_cart, "Gas burner").findViewById(R.id.delete_item_from_cart).performClick();
        checkout.findViewById(R.id.proceed_to_book).performClick();

        // Before the supplier list arrives no supplier can be chosen.
        java.util.List<Runnable> held = holdRequests();
        CreatePurchaseOrderActivity create = launch(awaitStarted(checkout));
        create.findViewById(R.id.btnPlaceOrder).performClick();
        dismissSnackbar(create, "Fill all data");
        // Once the requests are released the list arrives and a supplier is selected, so the next
        // refusal is about the missing lines.
        releaseRequests(held);
        Spinner suppliers = create.findViewById(R.id.spinnerOrderFrom);
        await(() -> suppliers.getSelectedItem() != null);

        create.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals("Order not placed. No items.  Please go back to cart and pick items", ShadowToast.getTextOfLatestToast());

        // The terminal preference is saved here, removed, and written back at the end, so tests
        // that follow see it again.
        String terminal = prefs().getString("terminal", "");
        prefs().edit().remove("terminal").commit();
        create.findViewById(R.id.btnPlaceOrder).performClick();
        // With a supplier chosen but no terminal, placing the order stops at the terminal check.
        awaitText(create, "Terminal/Shop not set.  Go to settings");
        prefs().edit().putString("terminal", terminal).commit();
    }

    /**
     * Make order on a validated order moves it to ORDER SENT.
     */
    @Test
    public void makesAValidatedOrder() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        choosePopupItem(main, "CF2506-0003", "Make order");
        awaitText(main, "Order# 3 made successfully");

        openMenu(main, "P Orders");
        assertNotNull(findText(awaitRow(main, R.id.recycler_view, "CF2506-0003"), "ORDER SENT"));
    }

    /**
     * Sending needs a stored remote user first and the SRM server list loaded before the row menu
     * is used. The new order on the supplier's side is then checked through erpGet.
     */
    @Test
    public void sendsAMadeOrderToTheSuppliersServer() {
        storeRemoteUser("attendant", "attendant123");
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        // The server list arrives after the orders, so the send waits for it.
        awaitSrmServers(main);
        choosePopupItem(main, "CF2506-0004", "Send to supplier");
        awaitText(main, "Order# 5 successfully posted");

        // On the supplier's server (the stand-in again) it is a validated customer order of the shop,
        // at our prices, to be shipped to the attendant's contact.
        JsonObject order = erpGet("orders?sqlfilters=t.rowid%3D5").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("CF2506-0004", order.get("ref_client").getAsString());
        assertEquals(1, order.get("socid").getAsInt());
        assertEquals(1, order.get("statut").getAsInt());
        // The sent order keeps our ref as the client ref, is for company 1, is validated (statut
        // 1) and totals 26300 before tax.
        assertEquals(26300, order.get("total_ht").getAsDouble(), 0.001);
        // Its first contact is the shipping contact.
        assertEquals("SHIPPING", erpGet("orders/5/contacts").getAsJsonArray().get(0).getAsJsonObject().get("code").getAsString());
    }

    /**
     * Order 3 is made first so that it gets past the "Make order first" check; its send is then
     * refused only because its supplier has no SRM server.
     */
    @Test
    public void anOrderOfASupplierWithoutSrmIsRefusedAfterAnOrderWasSent() {
        storeRemoteUser("attendant", "attendant123");
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        choosePopupItem(main, "CF2506-0003", "Make order");
        dismissSnackbar(main, "Order# 3 made successfully");
        openMenu(main, "P Orders");
        awaitSrmServers(main);
        choosePopupItem(main, "CF2506-0004", "Send to supplier");
        awaitText(main, "Order# 5 successfully posted");

        choosePopupItem(main, "CF2506-0003", "Send to supplier");
        assertTrue(ShadowToast.showedToast("Order cannot be sent.  Supplier not registered in SRM"));
        // The remote user's password stays out of the log.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("POSFragment")) {
            assertFalse(line.msg, line.msg.contains("attendant123"));
        }
    }

    @Test
    public void sendingNeedsASupplierOnTheSrmAndARemoteUser() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        awaitSrmServers(main);
        choosePopupItem(main, "CF2506-0004", "Send to supplier");
        // Without a stored remote user, the send stops at this check before any server is
        // contacted.
        assertEquals("Remote user attendant not configured. Go to settings", ShadowToast.getTextOfLatestToast());

        // Bidhaa Distributors has no ordering server: made, its order still cannot be sent.
        choosePopupItem(main, "CF2506-0003", "Make order");
        awaitText(main, "Order# 3 made successfully");
        openMenu(main, "P Orders");
        awaitSrmServers(main);
        choosePopupItem(main, "CF2506-0003", "Send to supplier");
        assertTrue(ShadowToast.showedToast("Order cannot be sent.  Supplier not registered in SRM"));
    }

    @Test
    public void showsAnOrdersDetails() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        choosePopupItem(main, "CF2506-0004", "Details");
        PurchaseOrderActivity details = launch(awaitStarted(main));

        awaitText(details, "Acme Gas Supplies");
        assertNotNull(awaitText(details, "LPG 13 kg refill"));
        assertNotNull(findText(details.getWindow().getDecorView(), "26,300"));
    }

    @Test
    public void deletesADraftOrder() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        choosePopupItem(main, "(PROV1)", "Delete");
        await(() -> "Supplier order deleted".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(findText(main.findViewById(R.id.recycler_view), "(PROV1)"));
        openMenu(main, "P Orders");
        awaitRow(main, R.id.recycler_view, "CF2505-0002");
        assertNull(findText(main.findViewById(R.id.recycler_view), "(PROV1)"));
    }

    /**
     * Each action is tried on orders in states it does not accept: making a draft or an order that
     * is not validated, sending an order that has not been made, and deleting anything but a
     * draft.
     */
    @Test
    public void rowMenusRefuseOrdersInTheWrongStatus() {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        choosePopupItem(main, "(PROV1)", "Make order");
        assertEquals("Make Order failed.  Only validated orders can be made", ShadowToast.getTextOfLatestToast());
        choosePopupItem(main, "CF2505-0002", "Make order");
        assertEquals("Make Order failed.  Only validated orders can be made", ShadowToast.getTextOfLatestToast());
        choosePopupItem(main, "CF2506-0003", "Send to supplier");
        assertEquals("Order cannot be sent.  Make order first", ShadowToast.getTextOfLatestToast());
        choosePopupItem(main, "CF2506-0003", "Delete");
        assertEquals("Order cannot be deleted.  Only Draft orders can be deleted", ShadowToast.getTextOfLatestToast());
        choosePopupItem(main, "CF2506-0004", "Delete");
        assertEquals("Order cannot be deleted.  Only Draft orders can be deleted", ShadowToast.getTextOfLatestToast());
    }

    /** A row bound again to an order without driver or dates shows none of the earlier order's. */
    @Test
    public void aReusedRowShowsNoDriverOrDatesOfTheEarlierOrder() {
        PurchaseOrder sent = new PurchaseOrder();
        sent.total_ttc = 6300.0;
        sent.driverAddress = "Peter Otieno";
        // Dates are given in milliseconds.
        sent.date = new Date(1748779200000L);
        sent.delivery_date = new Date(1752537600000L);
        PurchaseOrder draft = new PurchaseOrder();
        draft.total_ttc = 0.0;
        PurchaseOrderAdapter adapter = new PurchaseOrderAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(sent, draft), null);
        // Created on a bare FrameLayout parent with view type 0, with no RecyclerView involved.
        PurchaseOrderAdapter.PurchaseOrderViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.tvContacts));
        assertEquals("", text(row.itemView, R.id.tvOrderDate));
        assertEquals("", text(row.itemView, R.id.tvDeliveryDate));
    }

    /** An order whose delivery date or total is JSON null is still read. */
    @Test
    public void readsAnOrderWithoutDeliveryDateOrTotal() {
        // The dates are epoch seconds, and delivery_date is null in this first read.
        String json = "{\"total_ttc\":6300,\"id\":6,\"ref\":\"CF2506-0006\",\"statut\":1,\"socid\":3,\"date\":1748779200,"
                + "\"delivery_date\":null,\"total_ht\":6300,\"total_tva\":0,\"total_localtax1\":0,\"total_localtax2\":0,"
                + "\"status\":1,\"entity\":1,\"lines\":[]}";
        PurchaseOrder order = new PurchaseOrder();
        order.fill(JsonParser.parseString(json).getAsJsonObject());
        assertNull(order.delivery_date);
        assertEquals(6300.0, order.total_ttc, 0);
        // The same model is filled again. The first replace puts 1752537600 in place of the only
        // null (delivery_date); the second turns total_ttc into null while total_ht stays 6300.
        // This shows that fill overwrites both fields.
        order.fill(JsonParser.parseString(json.replace("null", "1752537600").replace(":6300,\"id", ":null,\"id")).getAsJsonObject());
        // 1752537600 seconds x 1000.
        assertEquals(1752537600000L, order.delivery_date.getTime());
        // A JSON null total reads as 0.
        assertEquals(0.0, order.total_ttc, 0);
    }

    /** The SRM servers' list arrives after the orders'. */
    private static void awaitSrmServers(MainActivity main) {
        // True only once the orders fragment is shown and its srmServers field has been set.
        await(() -> {
            POSFragment orders = (POSFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_content);
            return orders != null && orders.srmServers != null;
        });
    }

    /**
     * Returns the position of the supplier with that name, or fails the test; the spinner's items
     * must be ThirdPartyModel.
     */
    private static int indexOf(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(((ThirdPartyModel) spinner.getAdapter().getItem(i)).getName())) return i;
        }
        throw new AssertionError("no " + name);
    }

    /** Stores a remote (SRM) user the way the remote-user screens do. */
    private static void storeRemoteUser(String login, String password) {
        // Only the login and password are set on the remote user.
        UserModel remote = new UserModel();
        remote.setLogin(login);
        remote.setPassword(password);
        // Stores a one-element JSON list under remote_users; commit writes it synchronously, so it
        // is in place before the next step.
        org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("ICRM_App_Preferences", Context.MODE_PRIVATE).edit()
                .putString("remote_users", new Gson().toJson(Collections.singletonList(remote))).commit();
    }
}
