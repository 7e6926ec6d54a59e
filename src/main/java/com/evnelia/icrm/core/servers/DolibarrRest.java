/*
 * Pairs the sales-order posting contract with the asynchronous result callback, so one object can
 * serve both as request sender and as result receiver.
 */
package com.evnelia.icrm.core.servers;

import com.google.gson.JsonObject;
import com.evnelia.icrm.models.SalesOrderCart;

import org.json.JSONException;

public class DolibarrRest implements IRestServer,AsyncTaskComplete {
    @Override
    public void postSalesOrder(String token, SalesOrderCart cart) {

    }

    @Override
    public void handleResult(JsonObject result, String action,String params) throws JSONException {

    }
}
