package com.evnelia.icrm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnelia.icrm.models.Server;

import java.util.List;

/**
 * Spinner adapter over servers; each row shows getRef() (the model's toString is not a label).
 */
public class SimpleServersAdapter extends ArrayAdapter<Server> {

    public SimpleServersAdapter(Context context, int resource, List<Server> items) {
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
        ((TextView) view).setText(getItem(position).getRef());
        return view;
    }
}
