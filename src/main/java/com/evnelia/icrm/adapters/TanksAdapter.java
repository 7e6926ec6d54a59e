/*
 * Lets a spinner list tanks by giving LabelAdapter each tank's ref as the row text, in list order.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;

import com.evnelia.icrm.models.TankModel;

import java.util.List;

/**
 * Spinner adapter over tanks; each row shows getRef().
 */
public class TanksAdapter extends LabelAdapter<TankModel> {

    public TanksAdapter(Context context, int resource, List<TankModel> items) {
        super(context, resource, items);
    }

    @Override
    protected String label(TankModel item) {
        return item.getRef();
    }
}
