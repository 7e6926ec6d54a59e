package com.evnelia.icrm.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What is still due on a purchase-order line: ordered less dispatched (grid) less received now (cart). */
public class ReceptionBalanceTest {

    private static PurchaseOrderLine ordered(double qty) {
        PurchaseOrderLine line = new PurchaseOrderLine();
        line.setQty(qty);
        return line;
    }

    @Test
    public void theGridShowsWhatIsOrderedButNotYetDispatched() {
        PurchaseOrderLineProductModel product = new PurchaseOrderLineProductModel();
        product.setPurchaseOrderLine(ordered(30));
        product.setQty_dispatched(20.0);
        assertEquals(10, product.getQtyBal(), 0);

        product.setQty_dispatched(30.0);
        assertEquals(0, product.getQtyBal(), 0);
    }

    @Test
    public void theCartLineLeavesWhatIsStillDueAfterItIsReceived() {
        ProductReceptionCartModel line = new ProductReceptionCartModel();
        line.setPurchaseOrderLine(ordered(10));
        line.setQty_dispatched(6.0);

        line.setProductQuantity(4);
        assertEquals(0, line.getQtyBal(), 0);
        // Receiving more than is due leaves a negative balance, which the checkout refuses.
        line.setProductQuantity(5);
        assertEquals(-1, line.getQtyBal(), 0);
    }
}
