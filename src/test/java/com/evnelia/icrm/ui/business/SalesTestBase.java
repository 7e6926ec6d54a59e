package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.SalesOrderProductAdapter;
import com.evnelia.icrm.adapters.SellingProductAdapter;
import com.evnelia.icrm.core.MainActivity;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screens of the sales jobs: the main menu, list rows and their popup menus, and the carts, whose
 * static lists outlive one test.
 */
public abstract class SalesTestBase extends JobTestBase {

    @Before
    public void emptyCarts() {
        SellingProductAdapter.cartModels.clear();
        SalesOrderProductAdapter.cartModels.clear();
        CheckOutSalesOrderActivity.temparraylist.clear();
        CheckOutSalesOrderActivity.grandTotalplus = 0.0;
        CheckOutSalesInvoiceActivity.temparraylist = null;
        CheckOutSalesInvoiceActivity.grandTotalplus = 0.0;
        CartSalesOrderActivity.cart_count = 0;
        CartSalesInvoiceActivity.cart_count = 0;
    }

    /** Taps the item of MainActivity's bottom menu that shows this title. */
    protected static void openMenu(MainActivity main, String title) {
        View label = findText(main.findViewById(R.id.menu_recycler_view), title);
        assertNotNull("no menu " + title, label);
        row(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a list row that shows this text and returns the row. */
    protected static View awaitRow(Activity activity, String text) {
        return row(awaitText(activity, text));
    }

    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Opens the row's popup menu and chooses the entry with this title, as a finger would. */
    protected static void choose(View row, String entry) {
        row.findViewById(R.id.options_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View item = null;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = findText(windows.getRootView(name), entry);
            if (found != null) {
                item = found;
            }
        }
        assertNotNull("the popup shows no " + entry, item);
        View entryView = item;
        while (!(entryView.getParent() instanceof ListView)) {
            entryView = (View) entryView.getParent();
        }
        ListView list = (ListView) entryView.getParent();
        int position = list.getPositionForView(entryView);
        list.performItemClick(entryView, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a product of the cart's grid and puts this quantity at the preset price in the cart. */
    protected static void addToCart(Activity cart, String product, String quantity) {
        addToCart(cart, product, quantity, null);
    }

    /** Taps a product of the cart's grid and puts this quantity in the cart, at this price unless null. */
    protected static void addToCart(Activity cart, String product, String quantity, String price) {
        awaitRow(cart, product).findViewById(R.id.android_gridview_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cart_product_quantity_tv)).setText(quantity);
        if (price != null) {
            ((EditText) dialog.findViewById(R.id.cart_product_price)).setText(price);
        }
        dialog.findViewById(R.id.update_quantity_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the action of the snackbar that shows this text. */
    protected static void tapSnackbarAction(Activity activity, String text, String action) {
        View snackbar = awaitText(activity, text);
        while (!(snackbar instanceof Snackbar.SnackbarLayout)) {
            snackbar = (View) snackbar.getParent();
        }
        findText(snackbar, action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
