package com.evnelia.icrm.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evnelia.icrm.models.TankReadingType;

import java.util.List;

/**
 * Spinner adapter over tank reading types; each row shows the model's toString, its label.
 */
public class TankReadingTypesAdapter extends ArrayAdapter<TankReadingType> {

    public TankReadingTypesAdapter(Context context, int resource, List<TankReadingType> items) {
        super(context, resource, items);
    }
}
