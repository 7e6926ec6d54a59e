package com.evnelia.icrm.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evnelia.icrm.models.BankAccountModel;

import java.util.List;

/**
 * Spinner adapter over bank accounts; each row shows the model's toString, its label.
 */
public class BankAccountAdapter extends ArrayAdapter<BankAccountModel> {

    public BankAccountAdapter(Context context, int resource, List<BankAccountModel> items) {
        super(context, resource, items);
    }
}
