/*
 * Follows a sale from cart to paid invoice with Robolectric and the SalesTestBase helpers.
 * checkout signs nothing in itself: given a signed-in main screen, it fills the cart with two
 * products, opens the checkout screen, stores it in checkoutScreen and returns the pay screen.
 * Tests read the checkout total and lines through that field after calling it. A cash tile then
 * posts, validates and pays the invoice, and refusals are checked for a user with no shop and for
 * an emptied cart. One test holds back AsyncTask work to see the cart before product pictures
 * load.
 */
package com.evnelia.icrm.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.ui.business.CartSalesInvoiceActivity;
import com.evnelia.icrm.ui.business.CheckOutSalesInvoiceActivity;
import com.evnelia.icrm.ui.business.CreateAndPaySalesInvoiceActivity;
import com.evnelia.icrm.ui.business.SalesTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.Locale;

public class CreateAndPaySalesInvoiceTest extends SalesTestBase {

    /** J17: cart, checkout and pay screen; a cash tile posts, validates and pays the invoice. */
    @Test
    public void saleIsInvoicedAndPaidInCash() {
        MainActivity leo = signIn("leo", "leo123");
        CreateAndPaySalesInvoiceActivity pay = checkout(leo);
        // The grand total is 2 x 1200 + 1 x 850 = 3250.
        assertEquals("KES. 3250.0", text(checkoutScreen, R.id.grand_total_cart));

        RecyclerView tiles = pay.findViewById(R.id.recycler_view);
        awaitText(pay, "M-Pesa");
        // Only two payment tiles are offered, and bank transfer is not one of them.
        assertEquals(2, tiles.getAdapter().getItemCount());
        assertNull(findText(tiles, "Bank transfer"));

        tapTile(pay, "Cash");
        tapSnackbarAction(pay, "SalesInvoice# 5 successfully posted", "Ok");
        // After Ok the app returns to the cart screen, and the checkout's static line list is
        // emptied.
        assertEquals(CartSalesInvoiceActivity.class.getName(), awaitStarted(pay).getComponent().getClassName());
        assertTrue(CheckOutSalesInvoiceActivity.temparraylist.isEmpty());

        openMenu(leo, "Sales");
        // The new invoice is number 5, dated this month, so its reference is FA, then the year and
        // month as yyMM, then -0005.
        String ref = "FA" + new SimpleDateFormat("yyMM", Locale.US).format(new Date()) + "-0005";
        View row = awaitRow(leo, R.id.recycler_view, ref);
        assertEquals("CLOSED", text(row, R.id.tvStatus));
        assertEquals("3,250", text(row, R.id.tvAmount));
        assertEquals("0", text(row, R.id.tvAmountRemaining));
    }

    /** J17: without a shop terminal, or once the cart's lines are taken out, no invoice is made. */
    @Test
    public void saleNeedsAShopAndItems() {
        CreateAndPaySalesInvoiceActivity pay = checkout(signIn("jamii", "jamii123"));
        awaitText(pay, "Cash");
        tapTile(pay, "Cash");
        // jamii has no shop terminal, so paying in cash makes no invoice and shows this toast.
        assertEquals("SalesInvoice not created. Shop not set. Go to settings", ShadowToast.getTextOfLatestToast());

        MainActivity leo = signIn("leo", "leo123");
        pay = checkout(leo);
        RecyclerView lines = checkoutScreen.findViewById(R.id.recycler_view_cart);
        while (lines.getChildCount() > 0) {
            lines.getChildAt(0).findViewById(R.id.delete_item_from_cart).performClick();
            // Idling the main looper applies each removal before the child count is read again, so
            // the loop ends once the list is empty.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With every line removed the total shows "0.0", and paying is refused for having no
        // items.
        assertEquals("0.0", text(checkoutScreen, R.id.grand_total_cart));
        awaitText(pay, "Cash");
        tapTile(pay, "Cash");
        assertEquals("SalesInvoice not created. No items.  Please go back to cart and pick items", ShadowToast.getTextOfLatestToast());
    }

    /** The cart shows its products before their pictures come; the checkout keeps its lines when re-created. */
    @Test
    public void cartShowsItsProductsAndTheCheckoutKeepsItsLines() {
        MainActivity leo = signIn("leo", "leo123");
        openMenu(leo, "Sales");
        leo.findViewById(R.id.fab).performClick();
        // The product list comes; the document requests that it starts are held back.
        List<Runnable> held = new ArrayList<>();
        // From here on, AsyncTask work is collected in held instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        CartSalesInvoiceActivity cart = launch(awaitStarted(leo));
        // The first held task is run on the real pool; the tasks it leads to are held again, which
        // the await below waits for.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.remove(0));
        await(() -> !held.isEmpty());
        // The override ends, but the tasks already held are never run, so the pictures never
        // arrive while the products show.
        ShadowPausedAsyncTask.overrideExecutor(null);
        nextFrame();
        assertTrue(((RecyclerView) cart.findViewById(R.id.product_recycler_view)).getChildCount() > 0);

        addToCart(cart, "LPG 6 kg refill", "2");
        addToCart(cart, "Gas burner", "1");
        shadowOf(cart).clickMenuItem(R.id.cart_action);
        // The checkout is built from the cart's intent and then recreated, to see that its lines
        // and total survive re-creation.
        ActivityController<CheckOutSalesInvoiceActivity> checkout = Robolectric.buildActivity(CheckOutSalesInvoiceActivity.class, awaitStarted(cart)).setup();
        checkout.recreate();
        assertEquals("KES. 3250.0", text(checkout.get(), R.id.grand_total_cart));
        assertNotNull(awaitRow(checkout.get(), R.id.recycler_view_cart, "Gas burner"));
    }

    /**
     * Set by checkout() and read by tests for the total and lines; it is null before checkout has
     * run.
     */
    private CheckOutSalesInvoiceActivity checkoutScreen;

    /** From the Sales menu: the cart with two products (2 x 1200 and 1 x 850), checkout, pay screen. */
    private CreateAndPaySalesInvoiceActivity checkout(MainActivity main) {
        openMenu(main, "Sales");
        main.findViewById(R.id.fab).performClick();
        CartSalesInvoiceActivity cart = launch(awaitStarted(main));
        addToCart(cart, "LPG 6 kg refill", "2");
        addToCart(cart, "Gas burner", "1");

        shadowOf(cart).clickMenuItem(R.id.cart_action);
        checkoutScreen = launch(awaitStarted(cart));
        // The title confirms the right checkout screen opened before proceeding to pay.
        assertEquals("Sales Invoice - Cart ", checkoutScreen.getSupportActionBar().getTitle().toString());
        checkoutScreen.findViewById(R.id.proceed_to_pay).performClick();
        return launch(awaitStarted(checkoutScreen));
    }

    private static void tapTile(CreateAndPaySalesInvoiceActivity pay, String method) {
        // The click goes to the tile's image view, found in the row whose text names the method.
        awaitRow(pay, R.id.recycler_view, method).findViewById(R.id.android_gridview_image).performClick();
        // Idling the main looper lets the work posted by the click run before the test checks
        // toasts or snackbars.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
