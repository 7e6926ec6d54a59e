package com.evnelia.icrm.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evnelia.icrm.models.PaymentMethodModel;

import java.util.List;

/**
 * Spinner adapter over payment methods; each row shows the model's toString, its label.
 */
public class PaymentTypeAdapter extends ArrayAdapter<PaymentMethodModel> {

    public PaymentTypeAdapter(Context context, int resource, List<PaymentMethodModel> items) {
        super(context, resource, items);
    }
}
