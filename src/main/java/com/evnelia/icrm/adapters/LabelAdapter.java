/*
 * Lets a subclass pick each row's text by implementing label. Both the closed spinner view and its
 * drop-down rows pass through setLabel after the base ArrayAdapter has made or reused the view.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose rows show label(item), for models whose toString is not a label.
 */
public abstract class LabelAdapter<T> extends ArrayAdapter<T> {

    public LabelAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
    }

    protected abstract String label(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setLabel(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setLabel(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Assumes the layout resource given to the constructor is a single TextView; the toString text
     * the base adapter wrote is replaced here.
     */
    private View setLabel(View view, int position) {
        ((TextView) view).setText(label(getItem(position)));
        return view;
    }
}
