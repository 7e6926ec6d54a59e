package com.evnelia.icrm.models;

import android.content.Context;

/**
 * Callback for a changed cart: its number of lines and its grand total.
 */
public interface UpdateGrandTotal {
    void updateCartGrand(Context context, final int cartCount, final double grandTotal);
}
