package com.evnelia.icrm.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evnelia.icrm.models.AccountingAccountModel;

import java.util.List;

/**
 * Spinner adapter over accounting accounts; each row shows the model's toString, its label.
 */
public class AccountingAccountAdapter extends ArrayAdapter<AccountingAccountModel> {

    public AccountingAccountAdapter(Context context, int resource, List<AccountingAccountModel> items) {
        super(context, resource, items);
    }
}
