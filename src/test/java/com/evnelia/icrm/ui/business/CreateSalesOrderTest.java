/*
 * Drives the sales-order flow from end to end: orders menu, cart, checkout and order screen, for
 * users signed in through SalesTestBase. The checkout helper takes a user from the menu's fab
 * through the cart, adds 2 x LPG 6 kg and 1 x burner, and returns the CreateSalesOrderActivity. It
 * also keeps the checkout screen in a field, so tests can read its totals or start it again
 * afterwards. The tests then place the order, check that it is refused without a company or
 * without lines, take lines out, and re-create the checkout. Cart contents are held in static
 * fields of the adapters and activities, and the assertions read those fields directly.
 */
package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.SalesOrderProductAdapter;
import com.evnelia.icrm.core.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CreateSalesOrderTest extends SalesTestBase {

    /** J12: cart, checkout and order screen; the order is posted with its contact and listed. */
    @Test
    public void orderIsPlacedFromTheCartAndListed() {
        // leo's order screen shows a company and its address, unlike the one for freelance.
        MainActivity leo = signIn("leo", "leo123");
        CreateSalesOrderActivity order = checkout(leo, "S Orders");

        // 2 x 1200 + 1 x 850 = 3250, read on the checkout that the helper kept.
        assertEquals("KES. 3250.0", text(checkoutScreen, R.id.grand_total_cart));
        awaitText(order, "Westlands Shop");
        awaitText(order, "Waiyaki Way 5, Westlands");
        // The order screen shows the same total without the currency prefix.
        assertEquals("3250.0", text(order, R.id.total_amount));

        order.findViewById(R.id.btnPlaceOrder).performClick();
        // Tapping Ok on the success snackbar goes back to the sales-order cart; by then the
        // checkout list and the cart count have been cleared.
        tapSnackbarAction(order, "Order# 5 successfully posted", "Ok");
        assertEquals(CartSalesOrderActivity.class.getName(), awaitStarted(order).getComponent().getClassName());
        assertTrue(CheckOutSalesOrderActivity.temparraylist.isEmpty());
        assertEquals(0, CartSalesOrderActivity.cart_count);

        openMenu(leo, "S Orders");
        // The new order is listed under its provisional ref as a draft, and its shipping contact
        // fills in later, which is why the check waits for it.
        View row = awaitRow(leo, R.id.recycler_view, "(PROV5)");
        await(() -> text(row, R.id.tvShippingAddress).equals("To:Otieno Peter"));
        assertEquals("DRAFT", text(row, R.id.tvStatus));
    }

    /** J12: without a company, or once the cart's lines are taken out, nothing is posted. */
    @Test
    public void orderNeedsACompanyAndItems() {
        // freelance has no company, so the order screen says so and placing the order is refused
        // with a toast.
        CreateSalesOrderActivity order = checkout(signIn("freelance", "freelance123"), "Orders");
        assertEquals("No Company set", text(order, R.id.tvCompany));
        order.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals("Order not placed. User not a contact of any company", ShadowToast.getTextOfLatestToast());

        order = checkout(signIn("leo", "leo123"), "S Orders");
        RecyclerView lines = order.findViewById(R.id.recycler_view_cart);
        // Deletes the first row until none are left; the looper has to run after each delete so
        // the child is gone before the next count.
        while (lines.getChildCount() > 0) {
            lines.getChildAt(0).findViewById(R.id.delete_item_from_cart).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        order.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals("Order not placed. No items.  Please go back to cart and pick items", ShadowToast.getTextOfLatestToast());
    }

    /** A line taken out on the order screen leaves its totals, also when the screen is opened again. */
    @Test
    public void orderScreenTotalsFollowItsLines() {
        CreateSalesOrderActivity order = checkout(signIn("leo", "leo123"), "S Orders");
        // Removing the 850 burner leaves 2 x 1200 = 2400 in both totals.
        awaitRow(order, R.id.recycler_view_cart, "Gas burner").findViewById(R.id.delete_item_from_cart).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2400.0", text(order, R.id.total_amount));
        assertEquals("2400.0", text(order, R.id.grand_total_cart));
        // A new order screen started from the kept checkout also shows 2400, so the removal
        // reached the lines that the screens share, not just this screen.
        assertEquals("2400.0", text(launch(new Intent(checkoutScreen, CreateSalesOrderActivity.class)), R.id.total_amount));
    }

    /** The checkout keeps its lines when it is re-created, e.g. on turning the phone. */
    @Test
    public void checkoutKeepsItsLinesWhenRecreated() {
        MainActivity leo = signIn("leo", "leo123");
        openMenu(leo, "S Orders");
        leo.findViewById(R.id.fab).performClick();
        CartSalesOrderActivity cart = launch(awaitStarted(leo));
        addToCart(cart, "LPG 6 kg refill", "2");
        addToCart(cart, "Gas burner", "1");
        shadowOf(cart).clickMenuItem(R.id.cart_action);
        // Built through an ActivityController so that recreate runs the full destroy and re-create
        // cycle.
        ActivityController<CheckOutSalesOrderActivity> checkout = Robolectric.buildActivity(CheckOutSalesOrderActivity.class, awaitStarted(cart)).setup();

        checkout.recreate();
        // After re-creation the total is still 2 x 1200 + 850 = 3250.
        assertEquals("KES. 3250.0", text(checkout.get(), R.id.grand_total_cart));
        assertNotNull(awaitRow(checkout.get(), R.id.recycler_view_cart, "Gas burner"));
    }

    /**
     * The checkout from the last call to checkout. It is set there as a side effect and read by
     * the tests after that call returns.
     */
    private CheckOutSalesOrderActivity checkoutScreen;

    /** From the orders menu: the cart with two products (2 x 1200 and 1 x 850), checkout, order screen. */
    private CreateSalesOrderActivity checkout(MainActivity main, String menu) {
        openMenu(main, menu);
        main.findViewById(R.id.fab).performClick();
        CartSalesOrderActivity cart = launch(awaitStarted(main));

        View gas = awaitRow(cart, R.id.product_recycler_view, "LPG 6 kg refill");
        // The grid shows the selling price with one decimal.
        assertEquals("1200.0", text(gas, R.id.android_gridview_price));
        // The product's picture replaces the placeholder once the stand-in has sent it.
        ImageView picture = gas.findViewById(R.id.android_gridview_image);
        // Waits until the image is no longer the bottle placeholder drawable.
        await(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.bottle);
        addToCart(cart, "LPG 6 kg refill", "2");
        addToCart(cart, "Gas burner", "1");
        assertEquals(2, SalesOrderProductAdapter.cartModels.size());
        // Two products give two cart lines and a cart count of 2.
        assertEquals(2, CartSalesOrderActivity.cart_count);

        shadowOf(cart).clickMenuItem(R.id.cart_action);
        checkoutScreen = launch(awaitStarted(cart));
        // The title shows that this is the sales-order kind of checkout.
        assertEquals("Sales Order - Cart", checkoutScreen.getSupportActionBar().getTitle().toString());
        checkoutScreen.findViewById(R.id.proceed_to_book).performClick();
        // Proceeding starts the order screen, which is launched and returned.
        return launch(awaitStarted(checkoutScreen));
    }
}
