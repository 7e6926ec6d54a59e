/*
 * Exercises the product grids' carts and the sales-invoice checkout under Robolectric. The grid
 * test puts an adapter into a RecyclerView on a plain activity through show, adds products through
 * SalesTestBase's addToCart, and reads both the static cartModels list and the size that the
 * adapter reports to its listener. The checkout test fills SellingProductAdapter.cartModels before
 * it starts CheckOutSalesInvoiceActivity, which shows the lines in its static temparraylist,
 * merged per product. Because these carts are static lists, every screen that reads them sees the
 * same lines, so the order of the steps matters.
 */
package com.evnelia.icrm.ui.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.SalesOrderProductAdapter;
import com.evnelia.icrm.adapters.SellingProductAdapter;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.ProductModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class CartTest extends SalesTestBase {

    /** The product grid keeps one line per product: a product added again takes the new values. */
    @Test
    public void productGridKeepsOneLinePerProduct() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // A one-element array lets the lambda store the last cart size it is given; a plain local
        // int could not be assigned from inside the lambda.
        int[] count = new int[1];
        ArrayList<ProductModel> products = new ArrayList<>(Arrays.asList(product(1, "LPG 6 kg refill", 1200), product(3, "Gas burner", 850)));
        show(host, new SellingProductAdapter(products, host, (context, size) -> count[0] = size, "key", null));

        addToCart(host, "LPG 6 kg refill", "1");
        addToCart(host, "Gas burner", "2");
        // The fourth argument is a price typed over the product's own, so the LPG line becomes 3 x
        // 1000 = 3000 in place of 1 x 1200.
        addToCart(host, "LPG 6 kg refill", "3", "1000");

        // There are two lines after three adds, so adding LPG again replaced its entry instead of
        // appending a new one.
        assertEquals(2, count[0]);
        ProductCartModel gas = SellingProductAdapter.cartModels.get(0);
        assertEquals(1, (int) gas.getId());
        assertEquals(3.0, gas.getProductQuantity(), 0);
        assertEquals(3000.0, gas.getTotalCash(), 0);
        // The burner line is 2 x 850 = 1700.
        assertEquals(1700.0, SellingProductAdapter.cartModels.get(1).getTotalCash(), 0);

        // The sales-order grid fills its own cart.
        show(host, new SalesOrderProductAdapter(products, host, (context, size) -> count[0] = size, "key", null));
        addToCart(host, "Gas burner", "1");
        // The sales-order grid has a cart of its own: it holds only its single line, while the
        // selling cart keeps its two.
        assertEquals(1, SalesOrderProductAdapter.cartModels.size());
        assertEquals(2, SellingProductAdapter.cartModels.size());
    }

    /** Checkout merges lines of one product and totals the lines; editing a line updates the total. */
    @Test
    public void checkoutMergesLinesAndTotalsThem() {
        // Product 1 comes twice, with 1 and then 2 units; the checkout keeps one line for it with
        // 2 units, as the next asserts show.
        SellingProductAdapter.cartModels.addAll(Arrays.asList(line(1, "LPG 6 kg refill", 1200, 1), line(3, "Gas burner", 850, 1), line(1, "LPG 6 kg refill", 1200, 2)));
        CheckOutSalesInvoiceActivity checkout = Robolectric.setupActivity(CheckOutSalesInvoiceActivity.class);
        assertEquals(2, CheckOutSalesInvoiceActivity.temparraylist.size());
        assertEquals(2.0, CheckOutSalesInvoiceActivity.temparraylist.get(0).getProductQuantity(), 0);
        // The total is 2 x 1200 + 1 x 850 = 3250. It is first shown with the KES. prefix and,
        // after an edit, without it.
        assertEquals("KES. 3250.0", total(checkout));

        View burner = awaitRow(checkout, R.id.recycler_view_cart, "Gas burner");
        burner.findViewById(R.id.cart_increment).performClick();
        assertEquals("1700.0", text(burner, R.id.product_cart_price));
        // After one increment the burner line is 2 x 850 = 1700 and the total is 2400 + 1700 =
        // 4100.
        assertEquals("4100.0", total(checkout));
        burner.findViewById(R.id.cart_decrement).performClick();
        burner.findViewById(R.id.cart_decrement).performClick();
        // The first decrement takes the burner back to 1 unit; the second would reach 0, so it is
        // refused with a toast.
        assertEquals("quantity can't be zero", ShadowToast.getTextOfLatestToast());
        awaitRow(checkout, R.id.recycler_view_cart, "LPG 6 kg refill").findViewById(R.id.delete_item_from_cart).performClick();
        // Runs the queued removal and recount before the total is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("850.0", total(checkout));
        // Only the burner line is left, and the invoice cart's count follows it.
        assertEquals(1, CartSalesInvoiceActivity.cart_count);

        // The next sale's checkout counts only its own lines.
        SellingProductAdapter.cartModels.add(line(4, "Gas regulator", 1500, 1));
        // A new checkout shows 1500 alone, so none of the earlier sale's lines are counted in it.
        assertEquals("KES. 1500.0", total(Robolectric.setupActivity(CheckOutSalesInvoiceActivity.class)));
    }

    /**
     * A grid product with only its id, name and selling price set.
     */
    private static ProductModel product(int id, String name, double price) {
        ProductModel product = new ProductModel();
        product.setProductId(id);
        product.setProductName(name);
        product.setSellingPrice(price);
        return product;
    }

    /**
     * The price is passed as text, so 1200 becomes "1200.0".
     */
    private static ProductCartModel line(int id, String name, double price, double quantity) {
        ProductCartModel line = new ProductCartModel(id, String.valueOf(price), quantity);
        line.setProductName(name);
        return line;
    }

    /**
     * Makes the list the host's whole content and runs the main looper, so the rows are bound
     * before addToCart looks for them.
     */
    private static void show(AppCompatActivity host, SellingProductAdapter grid) {
        RecyclerView list = new RecyclerView(host);
        list.setId(R.id.product_recycler_view); // as on the cart screens
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(grid);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String total(CheckOutSalesInvoiceActivity checkout) {
        // Returns the grand total exactly as shown, with any prefix.
        return text(checkout, R.id.grand_total_cart);
    }
}
