/*
 * Drives the reception screens of a purchase order from start to finish and checks both what the
 * app shows and the records read back through erpGet. Most tests open the order's receptions list
 * inside MainActivity and then start the cart, checkout and create activities in turn, each from
 * the intent its predecessor started. The static carts start empty because the base class clears
 * them before each test. Where the order of network replies matters, requests are held back and
 * then released in a chosen order.
 */
package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.ReceptionAdapter;
import com.evnelia.icrm.adapters.ReceptionProductAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.models.ReceptionModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Jobs J27-J32: the receptions of a purchase order, from the "Receive items" item of an order row.
 * CF2505-0002 ordered 30 x LPG 6 kg (20 received) and 10 x LPG 13 kg (4 received, 2 in a draft).
 */
public class ReceptionJobsTest extends PurchasingJobTestBase {

    /**
     * Signs in, opens the purchase-order list and picks "Receive items" on the row holding
     * orderRef. It returns MainActivity because the receptions list, its rows and its fab all live
     * there.
     */
    private static MainActivity openReceptions(String orderRef) {
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        choosePopupItem(main, orderRef, "Receive items");
        return main;
    }

    /** Opens the receptions of order CF2505-0002 and the cart of a new reception. */
    private static CartReceptionActivity openReceptionCart() {
        // Waiting for an existing reception's row makes sure the receptions list has loaded before
        // the fab is clicked.
        MainActivity main = openReceptions("CF2505-0002");
        awaitRow(main, R.id.recycler_view, "RCP2505-0001");
        main.findViewById(R.id.fab).performClick();
        return launch(awaitStarted(main));
    }

    @Test
    public void listsAnOrdersReceptions() {
        MainActivity main = openReceptions("CF2505-0002");

        // One row is checked per status. The draft has no reference yet, so its row is found by
        // "(PROV3)".
        assertNotNull(findText(awaitRow(main, R.id.recycler_view, "RCP2505-0001"), "VALIDATED"));
        assertNotNull(findText(awaitRow(main, R.id.recycler_view, "RCP2505-0002"), "CLOSED"));
        assertNotNull(findText(awaitRow(main, R.id.recycler_view, "(PROV3)"), "DRAFT"));
    }

    @Test
    public void receivesTheBalanceOfAnOrder() {
        MainActivity main = openReceptions("CF2505-0002");
        awaitRow(main, R.id.recycler_view, "RCP2505-0001");
        main.findViewById(R.id.fab).performClick();
        CartReceptionActivity cart = launch(awaitStarted(main));

        // Only the order's products, with what is ordered, already received and still due.
        View gas6 = awaitBalance(cart, "LPG 6 kg refill", "10.0");
        assertEquals("30.0", text(gas6, R.id.tvOrderedQty));
        assertEquals("20.0", text(gas6, R.id.tvReceivedQty));
        // 4.0 is 10 ordered less 4 received less the 2 in the draft, so draft quantities count
        // against what is still due.
        awaitBalance(cart, "LPG 13 kg refill", "4.0");
        // The grid holds only the products of this order, so it has exactly two rows.
        assertEquals(2, cart.productRecyclerView.getAdapter().getItemCount());

        gas6.findViewById(R.id.android_gridview_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens filled with the balance and the unit price, so confirming adds 10 x
        // 950.0 without typing.
        assertEquals("10.0", ((EditText) dialog.findViewById(R.id.cart_product_quantity_tv)).getText().toString());
        assertEquals("950.0", ((EditText) dialog.findViewById(R.id.cart_product_price)).getText().toString());
        dialog.findViewById(R.id.update_quantity_dialog).performClick();

        shadowOf(cart).clickMenuItem(R.id.cart_action);
        CheckOutReceptionActivity checkout = launch(awaitStarted(cart));
        // The total is the line's quantity times its price: 10 x 950.0 = 9500.0.
        assertEquals("KES. 9500.0", text(checkout, R.id.grand_total_cart));
        checkout.findViewById(R.id.proceed_to_book).performClick();
        CreateReceptionActivity create = launch(awaitStarted(checkout));

        Spinner shipping = create.findViewById(R.id.spinnerShippingMethod);
        // Both spinners fill from requests, and setSelection only has an effect once an adapter is
        // set. The test therefore waits for both lists.
        await(() -> shipping.getAdapter() != null && ((Spinner) create.findViewById(R.id.spinnerOrderFrom)).getAdapter() != null);
        // Position 2 shows up below as shipping_method_id 3 on the saved reception.
        shipping.setSelection(2);
        type(create, R.id.edtRef_supplier, "DN-7811");
        type(create, R.id.edtDriver, "Driver: Peter Otieno");
        create.findViewById(R.id.btnRecieveItems).performClick();
        awaitText(create, "Successful");
        awaitText(create, "Ok").performClick();
        assertTrue(create.isFinishing());
        // The checkout's static line list is emptied after a successful reception, so the next
        // checkout does not carry these lines.
        assertTrue(CheckOutReceptionActivity.temparraylist.isEmpty());

        // Received, validated and in stock.
        JsonObject reception = receptionOf(2, "DN-7811");
        // A statut of 1 is the validated state; elsewhere in this class a draft reads 0 and a
        // billed reception reads 2.
        assertEquals(1, reception.get("statut").getAsInt());
        assertEquals(3, reception.get("shipping_method_id").getAsInt());
        // The driver field is saved as the reception's private note.
        assertEquals("Driver: Peter Otieno", reception.get("note_private").getAsString());
        JsonObject line = reception.getAsJsonArray("lines").get(0).getAsJsonObject();
        assertEquals(1, line.get("fk_product").getAsInt());
        assertEquals(10, line.get("qty").getAsDouble(), 0);
        assertEquals(2, line.get("fk_commandefourndet").getAsInt());

        // Nothing more is due of LPG 6 kg: receiving again offers LPG 13 kg only, at its own total.
        main.findViewById(R.id.fab).performClick();
        CartReceptionActivity again = launch(awaitStarted(main));
        awaitBalance(again, "LPG 13 kg refill", "4.0").findViewById(R.id.android_gridview_image).performClick();
        // Only LPG 13 kg is offered now, because LPG 6 kg has no balance left.
        assertEquals(1, again.productRecyclerView.getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.update_quantity_dialog).performClick();
        shadowOf(again).clickMenuItem(R.id.cart_action);
        // 8400.0 is the 4 due units at 2100.0 each.
        assertEquals("KES. 8400.0", text(launch(awaitStarted(again)), R.id.grand_total_cart));
    }

    @Test
    public void checkoutKeepsItsLinesWhenRecreated() {
        CartReceptionActivity cart = openReceptionCart();
        awaitBalance(cart, "LPG 13 kg refill", "4.0").findViewById(R.id.android_gridview_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_quantity_dialog).performClick();
        shadowOf(cart).clickMenuItem(R.id.cart_action);
        // The activity is built here to keep its ActivityController, so that recreate can be
        // called on it.
        ActivityController<CheckOutReceptionActivity> checkout = Robolectric.buildActivity(CheckOutReceptionActivity.class, awaitStarted(cart)).setup();

        // recreate destroys the activity and builds it again, so the total and the row must come
        // from state that survives a rebuild.
        checkout.recreate();
        assertEquals("KES. 8400.0", text(checkout.get(), R.id.grand_total_cart));
        assertNotNull(awaitRow(checkout.get(), R.id.recycler_view_cart, "LPG 13 kg refill"));
    }

    @Test
    public void receivingMoreThanIsDueIsRefusedAtTheCheckout() {
        CartReceptionActivity cart = openReceptionCart();

        awaitBalance(cart, "LPG 13 kg refill", "4.0").findViewById(R.id.android_gridview_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cart_product_quantity_tv)).setText("5");
        dialog.findViewById(R.id.update_quantity_dialog).performClick();
        shadowOf(cart).clickMenuItem(R.id.cart_action);
        CheckOutReceptionActivity checkout = launch(awaitStarted(cart));
        checkout.findViewById(R.id.proceed_to_book).performClick();

        awaitText(checkout, "Quantity received cannot be bigger than ordered LPG 13 kg refill");
        // No activity was started, so the create screen never opened with the excess quantity.
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    @Test
    public void receivingLeavesThePurchaseOrderCartAsItWas() {
        // The purchase-order cart and the reception cart are separate static lists. This test
        // checks that filling one leaves the other untouched.
        MainActivity main = signIn("attendant", "attendant123");
        openMenu(main, "P Orders");
        main.findViewById(R.id.fab).performClick();
        CartPurchaseOrderActivity orderCart = launch(awaitStarted(main));
        awaitRow(orderCart, R.id.product_recycler_view, "Gas burner").findViewById(R.id.android_gridview_image).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.cart_product_price)).setText("600");
        ShadowDialog.getLatestDialog().findViewById(R.id.update_quantity_dialog).performClick();

        // Meanwhile goods come in for another order.
        choosePopupItem(main, "CF2505-0002", "Receive items");
        awaitRow(main, R.id.recycler_view, "RCP2505-0001");
        main.findViewById(R.id.fab).performClick();
        CartReceptionActivity receptionCart = launch(awaitStarted(main));
        awaitBalance(receptionCart, "LPG 6 kg refill", "10.0").findViewById(R.id.android_gridview_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_quantity_dialog).performClick();

        // Back at the purchase-order cart, its line is still there to check out.
        shadowOf(orderCart).clickMenuItem(R.id.cart_action);
        CheckOutPurchaseOrderActivity checkout = launch(awaitStarted(orderCart));
        assertNotNull(awaitRow(checkout, R.id.recycler_view_cart, "Gas burner"));
    }

    @Test
    public void receivingNeedsATerminalSupplierVendorRefShippingMethodAndItems() {
        CartReceptionActivity cart = openReceptionCart();
        awaitBalance(cart, "LPG 6 kg refill", "10.0").findViewById(R.id.android_gridview_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_quantity_dialog).performClick();
        shadowOf(cart).clickMenuItem(R.id.cart_action);
        CheckOutReceptionActivity checkout = launch(awaitStarted(cart));
        // The line taken out again leaves nothing to receive.
        awaitRow(checkout, R.id.recycler_view_cart, "LPG 6 kg refill").findViewById(R.id.delete_item_from_cart).performClick();
        checkout.findViewById(R.id.proceed_to_book).performClick();
        // The same intent is used twice below, once with requests held back and once without.
        Intent toCreate = awaitStarted(checkout);

        // Before the supplier and shipping-method lists arrive neither can be chosen.
        List<Runnable> held = holdRequests();
        CreateReceptionActivity create = launch(toCreate);
        type(create, R.id.edtRef_supplier, "DN-7811");
        create.findViewById(R.id.btnRecieveItems).performClick();
        dismissSnackbar(create, "Fill all data");
        // Releasing the held requests lets both lists arrive. The wait ends when each spinner has
        // a selection.
        releaseRequests(held);
        await(() -> ((Spinner) create.findViewById(R.id.spinnerShippingMethod)).getSelectedItem() != null
                && ((Spinner) create.findViewById(R.id.spinnerOrderFrom)).getSelectedItem() != null);

        create.findViewById(R.id.btnRecieveItems).performClick();
        // The lists and the vendor reference are now set, so the empty cart is the only fault
        // left, and it is reported by a toast.
        assertEquals("Reception not placed. No items.  Please go back to cart and pick items", ShadowToast.getTextOfLatestToast());

        // The terminal setting is saved, removed and then put back, so later steps and tests still
        // see it. commit writes it at once, so the next click already sees the change.
        String terminal = prefs().getString("terminal", "");
        prefs().edit().remove("terminal").commit();
        create.findViewById(R.id.btnRecieveItems).performClick();
        dismissSnackbar(create, "Terminal/Shop not set.  Go to settings");
        prefs().edit().putString("terminal", terminal).commit();

        // With the lists there but no vendor reference.
        CreateReceptionActivity second = launch(toCreate);
        await(() -> ((Spinner) second.findViewById(R.id.spinnerShippingMethod)).getSelectedItem() != null);
        second.findViewById(R.id.btnRecieveItems).performClick();
        awaitText(second, "Fill all data");
        // The order still has its three receptions, so none of the refused attempts created one.
        assertEquals(3, erpGet("receptions?origin_id=2").getAsJsonArray().size());
    }

    @Test
    public void validatesADraftReception() {
        MainActivity main = openReceptions("CF2505-0002");
        choosePopupItem(main, "(PROV3)", "Validate");
        dismissSnackbar(main, "Validated");
        assertNotNull(findText(awaitRow(main, R.id.recycler_view, "(PROV3)"), "VALIDATED"));

        // The draft is found by its vendor reference because it has no reception reference of its
        // own.
        JsonObject reception = receptionOf(2, "DN-7802");
        assertEquals(1, reception.get("statut").getAsInt());
        // Validated once, the row is no longer a draft.
        choosePopupItem(main, "(PROV3)", "Validate");
        awaitText(main, "Only draft reception can be validated");
    }

    @Test
    public void deletesADraftReception() {
        MainActivity main = openReceptions("CF2505-0002");
        choosePopupItem(main, "(PROV3)", "Delete");
        awaitText(main, "Receeption #3 deleted");
        // The draft's row no longer carries the DRAFT label.
        assertNull(findText(awaitRow(main, R.id.recycler_view, "(PROV3)"), "DRAFT"));

        assertNull(receptionOf(2, "DN-7802"));
        // The order now has two receptions instead of three.
        assertEquals(2, erpGet("receptions?origin_id=2").getAsJsonArray().size());
    }

    @Test
    public void billsAValidatedReception() {
        MainActivity main = openReceptions("CF2505-0002");
        choosePopupItem(main, "RCP2505-0001", "Create purchase invoice");
        // The question is read from the dialog's window, because the prompt and its field are
        // views inside it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findText(ask.getWindow().getDecorView(), "Vendor Invoice Reference?"));
        editText(ask.getWindow().getDecorView()).setText("ACME-INV-3001");
        // The invoice's reply asks to bill the reception: that request waits until the invoice's message has gone.
        List<Runnable> held = holdRequests();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the click handler queue the invoice request on the held
        // executor.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first held request runs here. The billing request is queued when the reply
        // arrives and stays held until release, so the two messages show in order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.remove(0)); // the invoice
        dismissSnackbar(main, "Invoice #3 successfully created");
        releaseRequests(held);
        dismissSnackbar(main, "Reception successfully billed");
        JsonObject invoice = erpGet("supplierinvoices?sqlfilters=t.rowid%3D3").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("ACME-INV-3001", invoice.get("ref_supplier").getAsString());
        assertEquals(1, invoice.get("origin_id").getAsInt());
        assertEquals(19000, invoice.get("total_ttc").getAsDouble(), 0);
        assertEquals(1, receptionOf(2, "DN-7781").get("billed").getAsInt());
        // Billing also moves the reception to statut 2, the closed state.
        assertEquals(2, receptionOf(2, "DN-7781").get("statut").getAsInt());

        // Billed once, the same list and a reloaded one refuse a second bill.
        choosePopupItem(main, "RCP2505-0001", "Create purchase invoice");
        dismissSnackbar(main, "Reception already billed and Closed!");
        // A freshly opened list must refuse too, so the refusal does not rest only on the earlier
        // list's memory.
        MainActivity reloaded = openReceptions("CF2505-0002");
        choosePopupItem(reloaded, "RCP2505-0001", "Create purchase invoice");
        awaitText(reloaded, "Reception already billed and Closed!");
    }

    @Test
    public void showsAReceptionsDetails() {
        MainActivity main = openReceptions("CF2505-0002");
        choosePopupItem(main, "RCP2505-0001", "Details");
        ReceptionActivity details = launch(awaitStarted(main));

        awaitText(details, "Acme Gas Supplies");
        assertEquals("DN-7781", text(details, R.id.tvRef_supplier));
        assertEquals("Driver: Joseph Kariuki", text(details, R.id.tvDriver));
        Spinner shipping = details.findViewById(R.id.spinnerShippingMethod);
        await(() -> shipping.getSelectedItem() != null);
        // The spinner shows the shipping method recorded on the reception, once the method list
        // has loaded.
        assertEquals("Transporter", shipping.getSelectedItem().toString());
        assertNotNull(awaitRow(details, R.id.recycler_view, "LPG 6 kg refill"));
    }

    @Test
    public void receptionMenusRefuseReceptionsInTheWrongStatus() {
        MainActivity main = openReceptions("CF2505-0002");
        // RCP2505-0002 is closed, so validate, delete and bill are each refused with their own
        // message.
        choosePopupItem(main, "RCP2505-0002", "Validate");
        dismissSnackbar(main, "Only draft reception can be validated");
        choosePopupItem(main, "RCP2505-0002", "Delete");
        dismissSnackbar(main, "Only draft reception can be deleted");
        choosePopupItem(main, "RCP2505-0002", "Create purchase invoice");
        dismissSnackbar(main, "Reception already billed and Closed!");
        // A draft cannot be billed until it is validated.
        choosePopupItem(main, "(PROV3)", "Create purchase invoice");
        awaitText(main, "Validate the reception first!");

        // Nothing was sent: the closed reception is still there and the draft still a draft.
        assertNotNull(receptionOf(2, "DN-7790"));
        assertEquals(0, receptionOf(2, "DN-7802").get("statut").getAsInt());
        // The supplier invoice count is unchanged, so none of the refused actions sent anything.
        assertEquals(2, erpGet("supplierinvoices").getAsJsonArray().size());
    }

    /** A quantity or price that is only "." or "-" while typed is refused as zero, not a crash. */
    @Test
    public void aPartNumberInTheDialogIsRefusedAsZero() {
        CartReceptionActivity cart = openReceptionCart();
        awaitBalance(cart, "LPG 13 kg refill", "4.0");

        // A quantity of only "-" is read as zero and refused with a toast.
        addToCart(cart, "LPG 13 kg refill", "-");
        assertEquals("Price or Quantity must not be zero", ShadowToast.getTextOfLatestToast());
        // Here the quantity is valid but the last field is only ".", which is refused the same
        // way.
        addToCart(cart, "LPG 13 kg refill", "2", ".");
        assertEquals("Price or Quantity must not be zero", ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the reception cart.
        assertTrue(ReceptionProductAdapter.cartModels.isEmpty());
    }

    /** A row bound again to a reception without a date shows no date of the earlier reception. */
    @Test
    public void aReusedRowShowsNoDateOfTheEarlierReception() {
        ReceptionModel received = new ReceptionModel();
        received.date_reception = new Date(1748689200000L);
        ReceptionAdapter adapter = new ReceptionAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(received, new ReceptionModel()), null);
        // The adapter is used directly, with no activity, so one holder can be bound twice.
        ReceptionAdapter.ReceptionViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        // Binding the same holder to a model with no date must clear the text the first binding
        // set.
        adapter.bindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.tvOrderDate));
    }

    /** Waits for the reception grid's row of this product to show the balance due, and returns it. */
    private static View awaitBalance(CartReceptionActivity cart, String product, String balance) {
        // The row is looked up again on each poll and again after the wait, because the recycler
        // view can rebind or replace row views while data loads.
        await(() -> balance.equals(text(awaitRow(cart, R.id.product_recycler_view, product), R.id.tvBalQty)));
        return awaitRow(cart, R.id.product_recycler_view, product);
    }

    /**
     * Searches depth first and returns the first EditText found, or null when the tree has none.
     */
    private static EditText editText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The stand-in's reception of this supplier order with this vendor reference, or null. */
    private static JsonObject receptionOf(int orderId, String vendorRef) {
        // Fetches only the receptions whose origin is this order, then scans them for a matching
        // vendor reference.
        JsonArray receptions = erpGet("receptions?origin_id=" + orderId).getAsJsonArray();
        for (JsonElement r : receptions) {
            if (vendorRef.equals(r.getAsJsonObject().get("ref_supplier").getAsString())) return r.getAsJsonObject();
        }
        return null;
    }
}
