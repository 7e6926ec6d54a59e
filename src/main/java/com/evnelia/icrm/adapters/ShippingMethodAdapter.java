package com.evnelia.icrm.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evnelia.icrm.models.ShippingMethod;

import java.util.List;

/**
 * Spinner adapter over shipping methods; each row shows the model's toString, its label.
 */
public class ShippingMethodAdapter extends ArrayAdapter<ShippingMethod> {

    public ShippingMethodAdapter(Context context, int resource, List<ShippingMethod> items) {
        super(context, resource, items);
    }
}
