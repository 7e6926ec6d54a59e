package com.evnelia.icrm.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evnelia.icrm.models.Warehouse;

import java.util.List;

/**
 * Spinner adapter over warehouses; each row shows the model's toString, its label.
 */
public class SimpleWarehouseAdapter extends ArrayAdapter<Warehouse> {

    public SimpleWarehouseAdapter(Context context, int resource, List<Warehouse> items) {
        super(context, resource, items);
    }
}
