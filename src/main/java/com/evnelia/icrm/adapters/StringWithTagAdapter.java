/*
 * Lets a spinner list StringWithTag items by giving LabelAdapter each item's key as the row text,
 * in list order.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;

import com.evnelia.icrm.ui.business.StringWithTag;

import java.util.List;

/**
 * Spinner adapter over key/tag pairs; each row shows getKey().
 */
public class StringWithTagAdapter extends LabelAdapter<StringWithTag> {

    public StringWithTagAdapter(Context context, int resource, List<StringWithTag> items) {
        super(context, resource, items);
    }

    @Override
    protected String label(StringWithTag item) {
        return item.getKey();
    }
}
