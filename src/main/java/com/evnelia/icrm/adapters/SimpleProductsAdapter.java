/*
 * Lets a spinner list products by giving LabelAdapter each product's name as the row text, with
 * rows in the list's order.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;

import com.evnelia.icrm.models.ProductModel;

import java.util.List;

/**
 * Spinner adapter over products; each row shows getProductName().
 */
public class SimpleProductsAdapter extends LabelAdapter<ProductModel> {

    public SimpleProductsAdapter(Context context, int resource, List<ProductModel> items) {
        super(context, resource, items);
    }

    @Override
    protected String label(ProductModel item) {
        return item.getProductName();
    }
}
