package com.evnelia.icrm.adapters;

import android.content.Context;

import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.ui.business.CheckOutPurchaseOrderActivity;
import com.evnelia.icrm.ui.vendor.CartPurchaseInvoiceActivity;
import com.evnelia.icrm.ui.vendor.CheckOutPurchaseInvoiceActivity;

import java.util.ArrayList;

/**
 * Product grid for buying (purchase orders and vendor invoices): the dialog is preset to the
 * supplier's unit price and steps by its pack quantity, and the line carries the supplier's ref.
 */
public class BuyingProductAdapter extends SellingProductAdapter {

    /**
     * Static cart shared with the checkout screens, which take its lines and clear it.
     */
    public static ArrayList<ProductCartModel> cartModels = new ArrayList<>();

    public BuyingProductAdapter(ArrayList<ProductModel> productsArray, Context context, HomeCallBack homeCallBack, String token, ActionHandler actionHandler) {
        super(productsArray, context, homeCallBack, token, actionHandler);
    }

    @Override
    protected ArrayList<ProductCartModel> cart() {
        return cartModels;
    }

    /**
     * The same grid serves purchase orders and vendor invoices, each with its own checkout.
     */
    @Override
    protected Class<?> checkout() {
        return context instanceof CartPurchaseInvoiceActivity
                ? CheckOutPurchaseInvoiceActivity.class : CheckOutPurchaseOrderActivity.class;
    }

    @Override
    protected double price(ProductModel product) {
        return product.getFourn_unitprice();
    }

    @Override
    protected double step(ProductModel product) {
        return product.getFourn_qty() > 0 ? product.getFourn_qty() : 1;
    }

    @Override
    protected void fillLine(ProductCartModel cartModel, ProductModel product) {
        cartModel.setRef_fourn(product.getFourn_ref());
    }
}
