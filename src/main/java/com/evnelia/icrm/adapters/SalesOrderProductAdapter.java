package com.evnelia.icrm.adapters;

import android.content.Context;

import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.ui.business.CheckOutSalesOrderActivity;

import java.util.ArrayList;

/**
 * Product grid for a sales order: the selling grid with its own cart and checkout.
 */
public class SalesOrderProductAdapter extends SellingProductAdapter {

    /**
     * Static cart shared with the checkout screens, which take its lines and clear it.
     */
    public static ArrayList<ProductCartModel> cartModels = new ArrayList<>();

    public SalesOrderProductAdapter(ArrayList<ProductModel> productsArray, Context context, HomeCallBack homeCallBack, String token, ActionHandler actionHandler) {
        super(productsArray, context, homeCallBack, token, actionHandler);
    }

    @Override
    protected ArrayList<ProductCartModel> cart() {
        return cartModels;
    }

    @Override
    protected Class<?> checkout() {
        return CheckOutSalesOrderActivity.class;
    }
}
