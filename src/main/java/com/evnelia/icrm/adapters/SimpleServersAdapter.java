/*
 * Lets a spinner list servers by giving LabelAdapter each server's ref as the row text, in list
 * order.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;

import com.evnelia.icrm.models.Server;

import java.util.List;

/**
 * Spinner adapter over servers; each row shows getRef().
 */
public class SimpleServersAdapter extends LabelAdapter<Server> {

    public SimpleServersAdapter(Context context, int resource, List<Server> items) {
        super(context, resource, items);
    }

    @Override
    protected String label(Server item) {
        return item.getRef();
    }
}
