/*
 * Tank model plus a purchase-order list, which only the list-taking constructor sets.
 */
package com.evnelia.icrm.models;

import java.util.List;

public class TankVisual extends TankModel{
    private List<PurchaseOrder> orderList;
    public TankVisual() {

    }

    public TankVisual(List<PurchaseOrder> orderList) {
        this.orderList = orderList;
    }
}
