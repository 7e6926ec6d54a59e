/*
 * Lets a spinner list tank readings by giving LabelAdapter each reading's ref as the row text, in
 * list order.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;

import com.evnelia.icrm.models.TankReadingModel;

import java.util.List;

/**
 * Spinner adapter over tank readings; each row shows getRef().
 */
public class TankReadingAdapter extends LabelAdapter<TankReadingModel> {

    public TankReadingAdapter(Context context, int resource, List<TankReadingModel> items) {
        super(context, resource, items);
    }

    @Override
    protected String label(TankReadingModel item) {
        return item.getRef();
    }
}
