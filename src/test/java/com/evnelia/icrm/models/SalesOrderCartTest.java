package com.evnelia.icrm.models;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SalesOrderCartTest {

    /** The order's lines go out as product, unit price and quantity, from the cart list as it is then. */
    @Test
    public void linesAreSentFromTheCartAsItIs() {
        ArrayList<ProductCartModel> cart = new ArrayList<>(Arrays.asList(new ProductCartModel(1, "1200", 2), new ProductCartModel(3, "850.0", 1)));
        SalesOrderCart order = new SalesOrderCart();
        order.setProductCartModels(cart);
        cart.remove(1);

        assertEquals(JsonParser.parseString("[{\"fk_product\":1,\"subprice\":1200.0,\"qty\":2.0}]"),
                new Gson().toJsonTree(order.getOrderLines()));
    }
}
