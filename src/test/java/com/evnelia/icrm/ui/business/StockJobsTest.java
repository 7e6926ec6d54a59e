package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.StockProductAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.models.Warehouse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class StockJobsTest extends JobTestBase {

    @Before
    public void emptyTheCart() {
        StockProductAdapter.cartModels.clear();
        CheckOutStockMovementActivity.temparraylist = new ArrayList<>();
        CheckOutStockMovementActivity.grandTotalplus = 0.0;
        CartStockMovementActivity.cart_count = 0;
    }

    /** The stand-in's stock of a product in a warehouse. */
    private static double stock(int warehouse, int product) {
        for (JsonElement e : erpGet("warehouses/" + warehouse + "/stocks").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("product_id").getAsInt() == product) {
                return s.get("qty").getAsDouble();
            }
        }
        return 0;
    }

    /** Waits for the cart screen's grid to show the product at its purchase price, and returns its row. */
    private static View awaitPurchasePrice(CartStockMovementActivity cart, String product, String price) {
        await(() -> findText(awaitRow(cart, R.id.product_recycler_view, product), price) != null);
        return awaitRow(cart, R.id.product_recycler_view, product);
    }

    /** J48: the Stocks tab shows the terminal warehouse's stock, then another warehouse's on request. */
    @Test
    public void stocksTabShowsTheStockOfAWarehouse() {
        View page = openTab(signIn("attendant", "attendant123"), "Stocks", "Stocks", StockFragment.class);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        Spinner warehouses = page.findViewById(R.id.spinnerWarehouse);
        await(() -> warehouses.getAdapter() != null);
        assertEquals(6, awaitRows(list).getItemCount());
        assertEquals(1, ((Warehouse) warehouses.getSelectedItem()).getId()); // the terminal's
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("GAS6KG", text(first.itemView, R.id.tvRef));
        assertEquals("LPG 6 kg refill", text(first.itemView, R.id.tvLabel));
        assertEquals("40", text(first.itemView, R.id.tvQty));

        warehouses.setSelection(2); // Main depot
        page.findViewById(R.id.btn_submit).performClick();
        await(() -> list.getAdapter().getItemCount() == 4);
        nextFrame();
        assertNotNull(findText(list, "200"));
    }

    /** Signs in as the attendant and opens the stock-take cart from the Stocks tab. */
    private static CartStockMovementActivity openStockTakeCart() {
        MainActivity main = signIn("attendant", "attendant123");
        openTab(main, "Stocks", "Stocks", StockFragment.class).findViewById(R.id.fab).performClick();
        return launch(awaitStarted(main));
    }

    /**
     * J49: a stock take picks quantities in the cart, checks them out and posts one correction per
     * line to the terminal's warehouse; a second submit posts the cart's lines once more, no more.
     */
    @Test
    public void stockTakeCorrectsTheTerminalsWarehouse() {
        CartStockMovementActivity cart = openStockTakeCart();
        awaitPurchasePrice(cart, "LPG 6 kg refill", "950.0");
        addToCart(cart, "LPG 6 kg refill", "5");
        assertEquals("5.0", ShadowToast.getTextOfLatestToast());
        awaitPurchasePrice(cart, "Gas burner", "600.0");
        addToCart(cart, "Gas burner", "-2");

        shadowOf(cart).clickMenuItem(R.id.cart_action);
        CheckOutStockMovementActivity checkout = launch(awaitStarted(cart));
        assertEquals("Stock Movement - Cart", checkout.getSupportActionBar().getTitle());
        assertEquals(2, checkout.temparraylist.size());
        checkout.findViewById(R.id.proceed_to_book).performClick();
        CreateStockMovementActivity movement = launch(awaitStarted(checkout));
        Spinner from = movement.findViewById(R.id.spinnerWarehouseFrom);
        await(() -> from.getAdapter() != null);
        assertEquals(1, ((Warehouse) from.getSelectedItem()).getId()); // the terminal's
        assertEquals(View.GONE, movement.findViewById(R.id.transfer_to).getVisibility());

        movement.findViewById(R.id.btnSubmit).performClick();
        dismissSnackbar(movement, "StockTake/Correction successful. records=2");
        await(() -> stock(1, 1) == 45 && stock(1, 3) == 8);

        movement.findViewById(R.id.btnSubmit).performClick();
        awaitText(movement, "StockTake/Correction successful. records=2");
        await(() -> stock(1, 1) == 50 && stock(1, 3) == 6);
    }

    /** J50: the Movements tab asks for a product and a warehouse, then lists the product's movements there. */
    @Test
    public void movementsTabListsAProductsMovementsInTheTerminalsWarehouse() {
        View page = openTab(signIn("leo", "leo123"), "Stocks", "Movements", MovementFragment.class);
        page.findViewById(R.id.btn_submit).performClick(); // before the lists have arrived
        awaitText((Activity) page.getContext(), "Fill all the fields");

        Spinner warehouses = page.findViewById(R.id.spinnerWarehouse);
        Spinner products = page.findViewById(R.id.spinnerProducts);
        await(() -> warehouses.getAdapter() != null && products.getAdapter() != null);
        assertEquals(2, ((Warehouse) warehouses.getSelectedItem()).getId()); // Leo's terminal
        page.findViewById(R.id.btn_submit).performClick();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(1, awaitRows(list).getItemCount());
        assertNotNull(findText(list, "Initial stock"));
        assertNotNull(findText(list, "30"));
    }

    /** Checks the cart out and opens the movement screen, then waits for its warehouses. */
    private static CreateStockMovementActivity checkOut(CartStockMovementActivity cart) {
        CheckOutStockMovementActivity checkout = launch(awaitStarted(cart));
        checkout.findViewById(R.id.proceed_to_book).performClick();
        CreateStockMovementActivity movement = launch(awaitStarted(checkout));
        Spinner to = movement.findViewById(R.id.spinnerWarehouseTo);
        await(() -> to.getAdapter() != null);
        return movement;
    }

    /**
     * J51: a transfer picks its lines in the cart, opens the checkout from the quantity dialog and
     * posts both sides of each line: the From warehouse -qty, the To warehouse +qty. The success
     * message's Ok opens the cart again for the next transfer, which posts too.
     */
    @Test
    public void transferMovesStockBetweenTwoWarehouses() {
        MainActivity main = signIn("attendant", "attendant123");
        openTab(main, "Stocks", "Movements", MovementFragment.class).findViewById(R.id.fab).performClick();
        CartStockMovementActivity cart = launch(awaitStarted(main));
        awaitPurchasePrice(cart, "LPG 13 kg refill", "2100.0");
        addToCart(cart, "LPG 13 kg refill", "4");
        awaitPurchasePrice(cart, "Gas regulator", "1100.0");
        addToCart(cart, "Gas regulator", "2");
        awaitPurchasePrice(cart, "Gas regulator", "1100.0").findViewById(R.id.android_gridview_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_cart_button_dialog).performClick();

        CreateStockMovementActivity movement = checkOut(cart);
        assertEquals(View.VISIBLE, movement.findViewById(R.id.transfer_to).getVisibility());
        ((Spinner) movement.findViewById(R.id.spinnerWarehouseTo)).setSelection(2); // Main depot
        movement.findViewById(R.id.btnSubmit).performClick();
        tapSnackbarAction(movement, "Transfer successful. records=4", "Ok");
        await(() -> stock(1, 2) == 21 && stock(3, 2) == 104 && stock(1, 4) == 6 && stock(3, 4) == 42);

        CartStockMovementActivity next = launch(awaitStarted(movement));
        awaitPurchasePrice(next, "Gas burner", "600.0");
        addToCart(next, "Gas burner", "3");
        shadowOf(next).clickMenuItem(R.id.cart_action);
        movement = checkOut(next);
        ((Spinner) movement.findViewById(R.id.spinnerWarehouseTo)).setSelection(2);
        movement.findViewById(R.id.btnSubmit).performClick();
        awaitText(movement, "Transfer successful. records=2");
        await(() -> stock(1, 3) == 7 && stock(3, 3) == 53);
    }

    /** A quantity or price that is only "-" or "." while typed is refused as zero; a pack of 6 is not stepped down to 0. */
    @Test
    public void theCartDialogTakesPartNumbersAndStopsAtOnePack() {
        CartStockMovementActivity cart = openStockTakeCart();
        awaitPurchasePrice(cart, "Gas burner", "600.0");
        addToCart(cart, "Gas burner", "-");
        assertEquals("Price or Quantity must not be zero", ShadowToast.getTextOfLatestToast());
        addToCart(cart, "Gas burner", "2", ".");
        assertEquals("Price or Quantity must not be zero", ShadowToast.getTextOfLatestToast());
        assertTrue(StockProductAdapter.cartModels.isEmpty());

        for (ProductModel product : CartStockMovementActivity.arrayProductsList) product.setFourn_qty(6);
        awaitPurchasePrice(cart, "Gas burner", "600.0").findViewById(R.id.android_gridview_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cart_increment).performClick();
        for (int i = 0; i < 3; i++) dialog.findViewById(R.id.cart_decrement).performClick();
        assertEquals("6.0", ((EditText) dialog.findViewById(R.id.cart_product_quantity_tv)).getText().toString());
    }

    /** The Stocks page opened while no user is stored asks to log in instead of crashing. */
    @Test
    public void stocksPageWithoutAStoredUserAsksToLogIn() {
        MainActivity main = signIn("attendant", "attendant123");
        prefs().edit().remove("user").commit();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.nav_content, new StockFragment()).commitNow();
        awaitText(main, "Please log in");
    }

    /** A checkout that is recreated, as on a rotation, keeps its cart lines and its total. */
    @Test
    public void recreatedCheckoutKeepsItsCartAndTotal() {
        CartStockMovementActivity cart = openStockTakeCart();
        awaitPurchasePrice(cart, "LPG 6 kg refill", "950.0");
        addToCart(cart, "LPG 6 kg refill", "5");
        shadowOf(cart).clickMenuItem(R.id.cart_action);
        ActivityController<CheckOutStockMovementActivity> checkout =
                Robolectric.buildActivity(CheckOutStockMovementActivity.class, awaitStarted(cart)).setup();
        assertEquals("KES. 4750.0", text(checkout.get(), R.id.grand_total_cart));
        checkout.recreate();
        assertEquals(1, CheckOutStockMovementActivity.temparraylist.size());
        assertEquals("KES. 4750.0", text(checkout.get(), R.id.grand_total_cart));
    }
}
