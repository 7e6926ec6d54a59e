/*
 * Lets a spinner list third parties by giving LabelAdapter each party's name as the row text, in
 * list order.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;

import com.evnelia.icrm.models.ThirdPartyModel;

import java.util.List;

/**
 * Spinner adapter over third parties; each row shows getName().
 */
public class ThirdPartyAdapter extends LabelAdapter<ThirdPartyModel> {

    public ThirdPartyAdapter(Context context, int resource, List<ThirdPartyModel> items) {
        super(context, resource, items);
    }

    @Override
    protected String label(ThirdPartyModel item) {
        return item.getName();
    }
}
