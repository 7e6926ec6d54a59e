package com.evnelia.icrm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnelia.icrm.models.ProductModel;

import java.util.List;

/**
 * Spinner adapter over products; each row shows getProductName() (the model's toString is not a label).
 */
public class SimpleProductsAdapter extends ArrayAdapter<ProductModel> {

    public SimpleProductsAdapter(Context context, int resource, List<ProductModel> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setLabel(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setLabel(super.getDropDownView(position, convertView, parent), position);
    }

    private View setLabel(View view, int position) {
        ((TextView) view).setText(getItem(position).getProductName());
        return view;
    }
}
