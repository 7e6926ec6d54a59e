/*
 * Contract for sending a sales order cart to a server with an auth token.
 */
package com.evnelia.icrm.core.servers;

import com.evnelia.icrm.models.SalesOrderCart;

public interface IRestServer  {

    public void postSalesOrder(String token, SalesOrderCart cart);

}
