/*
 * Checks the lines a purchase order is posted with. getLines turns cart lines into objects that
 * Gson writes as fk_product, subprice, qty and ref_fourn only. The product name and total set on
 * the cart line are not posted, and a null supplier ref is left out.
 */
package com.evnelia.icrm.models;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The lines a purchase order is posted with (ActionHandler.postPurchaseOrder turns them to JSON with Gson). */
public class PurchaseOrderCartTest {

    /**
     * The price is given as a string and posted as the number subprice; the total, e.g. 3 × 2100.0
     * = 6300.0, is set only to show it is not posted.
     */
    private static ProductCartModel cartLine(int productId, String price, double qty, String supplierRef) {
        ProductCartModel line = new ProductCartModel(productId, price, qty);
        line.setProductName("ignored");
        line.setTotalCash(qty * Double.parseDouble(price));
        line.setRef_fourn(supplierRef);
        return line;
    }

    @Test
    public void eachCartLineIsPostedWithProductPriceQuantityAndSupplierRef() {
        PurchaseOrderCart order = new PurchaseOrderCart();
        order.lines = new ArrayList<>(Arrays.asList(cartLine(2, "2100.0", 3, "GAS13KG"), cartLine(3, "599.5", 12, null)));

        JsonArray lines = new Gson().toJsonTree(order.getLines()).getAsJsonArray();

        // qty is written as a double, so 3 becomes 3.0. The second line has no ref_fourn key
        // because Gson leaves out null fields by default.
        assertEquals("[{\"fk_product\":2,\"subprice\":2100.0,\"qty\":3.0,\"ref_fourn\":\"GAS13KG\"},"
                + "{\"fk_product\":3,\"subprice\":599.5,\"qty\":12.0}]", lines.toString());
    }

    @Test
    public void anEmptyCartGivesNoLines() {
        PurchaseOrderCart order = new PurchaseOrderCart();
        order.lines = new ArrayList<>();

        assertEquals("[]", new Gson().toJsonTree(order.getLines()).toString());
    }
}
