package com.evnelia.icrm.ui.business;

import com.evnelia.icrm.JobTestBase;
import com.evnelia.icrm.adapters.SalesOrderProductAdapter;
import com.evnelia.icrm.adapters.SellingProductAdapter;

import org.junit.Before;

/** The sales jobs' screens keep their carts in static lists, which outlive one test: each test starts with empty carts. */
public abstract class SalesTestBase extends JobTestBase {

    @Before
    public void emptyCarts() {
        SellingProductAdapter.cartModels.clear();
        SalesOrderProductAdapter.cartModels.clear();
        CheckOutSalesOrderActivity.temparraylist.clear();
        CheckOutSalesOrderActivity.grandTotalplus = 0.0;
        CheckOutSalesInvoiceActivity.temparraylist = null;
        CheckOutSalesInvoiceActivity.grandTotalplus = 0.0;
        CartSalesOrderActivity.cart_count = 0;
        CartSalesInvoiceActivity.cart_count = 0;
    }
}
