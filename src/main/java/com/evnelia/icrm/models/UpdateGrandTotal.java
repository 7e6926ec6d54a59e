package com.evnelia.icrm.models;

import android.content.Context;

/**
 * Callback for a changed cart grand total. The meaning of operator is set by the implementer.
 */
public interface UpdateGrandTotal {
    void updateCartGrand(Context context, final int operator, final double grandTotal);
}
