/*
 * Lists the purchase orders of the terminal's project and runs each order's actions through
 * ActionHandler calls whose replies come back to handleResult, dispatched on the action name.
 * Validate, make and delete go to the user's own server. Sending an order to a supplier is a chain
 * of replies: log in on the supplier's SRM server as the same login, fetch that user's company and
 * contact, look up each line's product by supplier ref, post a sales order, attach a shipping
 * contact and validate it. The fields purchaseOrder, supplierUser, supplierActionHandler and
 * salesOrderCart carry state from one reply in that chain to the next. The server list from
 * getSRMServers must have arrived before a send can find a supplier server.
 */
package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.PurchaseOrderAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.PurchaseOrder;
import com.evnelia.icrm.models.PurchaseOrderLine;
import com.evnelia.icrm.models.SalesOrderCart;
import com.evnelia.icrm.models.Server;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Implements AsyncTaskComplete to receive every server reply, and the adapter's CallBackSRM so
 * each row's delete, validate, make, send, receive and details actions call back into this
 * fragment.
 */
public class POSFragment extends Fragment implements AsyncTaskComplete, PurchaseOrderAdapter.CallBackSRM {

    /**
     * Filled by the getPurchaseOrders reply and handed to the adapter as its data, so removing an
     * entry and notifying the adapter removes the row.
     */
    List<PurchaseOrder> orders;
    ProgressBar simpleProgressBar;
    SharedPreferences settings;
    UserModel user;
    EmptyRecyclerView recyclerView;
    PurchaseOrderAdapter adapter;
    ActionHandler actionHandler;
    /**
     * Stays null until the getSRMServers reply arrives; getSupplierServer treats null as no
     * matching server.
     */
    List<Server> srmServers;
    /**
     * Created in the getUser reply and grown by one line per matched getProductByRef reply.
     */
    SalesOrderCart salesOrderCart;
    /**
     * The order the latest row action targeted; the send chain's replies read it, so it must still
     * be the sent order when those replies arrive.
     */
    PurchaseOrder purchaseOrder;
    /**
     * Remote user accounts loaded from preferences; after loadRemoteUsers it is never null.
     */
    ArrayList<UserModel> userArray;
    private final String TAG = "POSFragment";
    /**
     * Created per send for the supplier's server; its replies also reach handleResult.
     */
    ActionHandler supplierActionHandler;
    /**
     * An element of userArray, so the token and ids set on it during a send change that list entry
     * in memory.
     */
    UserModel supplierUser;
    private Server remoteServer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pos, container, false);
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        // The user and terminal are kept as JSON strings in the default preferences.
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }
        gson = new Gson();
        json = settings.getString("terminal", "");
        TerminalModel terminal = gson.fromJson(json, TerminalModel.class);

        // Loaded before any send so getUser can find the remote account.
        loadRemoteUsers();
        actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);
        // Without a terminal neither list is requested, so orders and srmServers stay null.
        if (terminal != null) {
            actionHandler.getPurchaseOrders(user.getToken(), terminal.getFk_project());
            actionHandler.getSRMServers(user.getToken(), user.getHost_type());
        }
        simpleProgressBar = root.findViewById(R.id.simpleProgressBar);
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Landscape shows the orders in two columns, portrait in a single list.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            RecyclerView.LayoutManager gridLayoutManager;
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            // In portrait
            RecyclerView.LayoutManager mLayoutManager;
            mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }

        // On first creation the adapter is still null; the getPurchaseOrders reply builds a new
        // one and attaches it.
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));
        FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cart screen for creating a new purchase order.
                Intent i = new Intent(getActivity(), CartPurchaseOrderActivity.class);
                startActivity(i);
            }
        });
        return root;
    }


    /**
     * Replies from both handlers land here; param carries a request-specific value such as a line
     * position or an order id. A reply whose success is not 1 only shows its msg, so a failing
     * step of the send chain ends the chain there.
     */
    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result" + result);
        if (result.get("success").getAsInt() != 1) {
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }
        switch (action) {
            case "getPurchaseOrders":
                // Each reply rebuilds the list and the adapter from scratch; a parse failure is
                // only logged.
                try {
                    JsonArray ordersArray = result.get("value").getAsJsonArray();
                    orders = new ArrayList<>();
                    for (int j = 0; j < ordersArray.size(); j++) {
                        PurchaseOrder purchaseOrder = new PurchaseOrder();
                        JsonObject obj = ordersArray.get(j).getAsJsonObject();
                        purchaseOrder.fill(obj);
                        orders.add(purchaseOrder);
                    }
                    adapter = new PurchaseOrderAdapter(getActivity(), orders, this);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                break;
            case "getSRMServers":
                JsonArray serversArray = result.get("value").getAsJsonArray();
                srmServers = new ArrayList<>();
                for (int j = 0; j < serversArray.size(); j++) {
                    JsonObject serverObject = serversArray.get(j).getAsJsonObject();
                    Server server = new Server();
                    server.setBase_url(serverObject.get("base_url").getAsString());
                    server.setRef(serverObject.get("ref").getAsString());
                    // fk_project and fk_soc may be JSON null; their setters are then skipped and
                    // the Server keeps its default values.
                    if (!serverObject.get("fk_project").isJsonNull())
                        server.setFk_project(serverObject.get("fk_project").getAsInt());
                    if (!serverObject.get("fk_soc").isJsonNull())
                        server.setFk_soc(serverObject.get("fk_soc").getAsInt());
                    server.setHost_type(serverObject.get("host_type").getAsInt());
                    Log.d(TAG, server.toString());
                    srmServers.add(server);
                }
                break;
            // Step 1 of a send: the token comes from value.success.token. If value has no success
            // member, the chain stops here without a message.
            case "remote_login":
                JsonObject loginObject = result.get("value").getAsJsonObject();
                if (loginObject.has("success")) {
                    Log.d("Step 1", "Remote user logged in");
                    String token = loginObject.get("success").getAsJsonObject().get("token").getAsString();
                    supplierUser.setToken(token);
                    supplierActionHandler.getUser(supplierUser.getLogin(), token);
                }
                break;
            // Step 2: the remote user must have both a company and a contact, otherwise a toast is
            // shown and nothing more is requested.
            case "getUser":
                JsonObject userObject = result.get("value").getAsJsonObject();
                int user_id = userObject.get("id").getAsInt();
                Log.d("Step 2", "getUser returns:" + userObject.toString());
                setSimpleProgressBar(2, 4);
                if (userObject.get("socid").isJsonNull()) {
                    Toast.makeText(getActivity(), "No company found: User not associated with a company", Toast.LENGTH_LONG).show();
                    return;
                }
                int socid = userObject.get("socid").getAsInt();
                if (userObject.get("contact_id").isJsonNull()) {
                    Toast.makeText(getActivity(), "No contact found: User not associated with a company", Toast.LENGTH_LONG).show();
                    return;
                }
                int contact_id = userObject.get("contact_id").getAsInt();
                supplierUser.setUser_id(user_id);
                supplierUser.setSocid(socid);
                supplierUser.setContact_id(contact_id);

                if (purchaseOrder == null)
                    return;
                Log.d("Step 3", "Build sales order");
                //Now we build the sales order
                salesOrderCart = new SalesOrderCart();
                salesOrderCart.setSocid(supplierUser.getSocid());
                salesOrderCart.setRef_client(purchaseOrder.ref); // our PO ref
                salesOrderCart.setOrderDate(purchaseOrder.date);
                salesOrderCart.setDeliveryDate(purchaseOrder.delivery_date);
                // Each lookup is tagged with its 1-based line position, so the reply for the last
                // line carries a param equal to lines.size().
                int i = 1;
                for (PurchaseOrderLine poLine : purchaseOrder.lines) {
                    supplierActionHandler.getProductByRef(supplierUser.getToken(), poLine.ref_supplier, i);
                    i++;
                }
                break;
            case "getProductByRef":
                if (purchaseOrder == null)
                    return;
                JsonObject objProd = result.get("value").getAsJsonObject();
                String ref = objProd.get("ref").getAsString().trim();
                Log.d("Step 3.1", "Build sales orderline# " + param + " product ref=" + ref);
                PurchaseOrderLine poline = findProductByRef(ref);
                if (poline != null) {
                    // The sales line uses the supplier's product id with our unit price and
                    // quantity.
                    ProductCartModel line = new ProductCartModel(objProd.get("id").getAsInt(), String.valueOf(poline.subprice), poline.qty);
                    salesOrderCart.productCartModels.add(line);
                } else
                    Log.d(TAG, "Item " + ref + " not found in the server ");
                int soFar = Integer.valueOf(param);
                int noOfExpectedItems = purchaseOrder.lines.size();
                int noOfItems = salesOrderCart.countLines();
                if (noOfExpectedItems == noOfItems) {
                    Log.d("Step 4", "Order completely built, submit");
                    setSimpleProgressBar(3, 4);
                    supplierActionHandler.postSalesOrder(supplierUser.getToken(), salesOrderCart);
                } else if (soFar == noOfExpectedItems) {
                    Log.d(TAG, "Sofar=" + soFar + ", noOfExpectedItems=" + noOfExpectedItems + " noOfItems in built order=" + noOfItems);
                    String message = "Some products were not found at the remote server";
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    snackbar.show();
                }
                break;
            // param holds the sales order id, which is then validated on the supplier's server.
            case "addOrderContact":
                int orderId = Integer.valueOf(param);
                supplierActionHandler.validateSalesOrder(supplierUser.getToken(), orderId);
                break;
            case "validateSalesOrder":
                orderId = Integer.valueOf(param);
                // Final step of the send chain; reaching 4 of 4 hides the bar.
                setSimpleProgressBar(4, 4);
                String message = "Order# " + orderId + " successfully posted";
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbar.show();
                break;
            case "postSalesOrder":
                // value is the new sales order id; any id above 0 counts as created.
                orderId = result.get("value").getAsInt();
                if (orderId > 0) {
                    // A shipping contact leads to addOrderContact and then validation. Without one
                    // the order stays unvalidated on the supplier's side.
                    if (supplierUser.getContact_id() > 0) {
                        supplierActionHandler.addOrderContact(supplierUser.getToken(), orderId, supplierUser.getContact_id(), "SHIPPING");
                    } else {
                        message = "Sending order successful, No shipping address";
                        snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } else {
                    message = "Sending order not successful";
                    snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                break;
            case "deletePurchaseOrder":
                JsonObject succ = result.get("value").getAsJsonObject();
                // param is the id of the deleted order; the local copy is dropped so the row
                // disappears without fetching the list again.
                PurchaseOrder order = getOrder(Integer.valueOf(param));
                if (order == null)
                    return;
                orders.remove(order);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), succ.get("success").getAsJsonObject().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                break;
            case "makeOrder":
                orderId = Integer.valueOf(param);
                // Completes the two-step bar started in makeOrder.
                setSimpleProgressBar(2, 2);
                message = "Order# " + orderId + " made successfully";
                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbar.show();
                break;
            case "validatePurchaseOrder":
                // This ends the two-step validate flow started in validateOrder, which hides the
                // bar; the list is fetched again to show the order's new status and ref.
                setSimpleProgressBar(2, 2);
                // Re-reads the terminal from preferences to refetch the same project's orders.
                actionHandler.getPurchaseOrders(user.getToken(), new Gson().fromJson(settings.getString("terminal", ""), TerminalModel.class).getFk_project());
                break;
        }

    }

    /**
     * Linear search by id; null when no loaded order has that id.
     */
    private PurchaseOrder getOrder(long id) {
        for (PurchaseOrder order : orders) {
            if (order.id == id)
                return order;
        }
        return null;
    }

    /*
        Search for product with the given ref
     */
    private PurchaseOrderLine findProductByRef(String ref) {
        for (PurchaseOrderLine poline : purchaseOrder.lines) {
            if (poline.ref_supplier.trim().equals(ref))
                return poline;
        }
        return null;
    }

    @Override
    public void deletePurchaseOrder(long poId) {
        PurchaseOrder order = getOrder(poId);
        if (order == null)
            return;
        if (order.status == 0)
            actionHandler.deletePurchaseOrder(user.getToken(), poId);
        else
            Toast.makeText(getActivity(), "Order cannot be deleted.  Only Draft orders can be deleted", Toast.LENGTH_SHORT).show();

    }

    /**
     * Shows the bar on step 1, sets the fraction of the bar's max and hides it on the last step.
     * With a max of 100, step 3 of 4 gives round(0.75 * 100) = 75. A progress above steps changes
     * nothing.
     */
    private void setSimpleProgressBar(int progress, int steps) {
        if (progress == 1)
            simpleProgressBar.setVisibility(View.VISIBLE);
        if (progress <= steps) {
            int percent = Math.round((float) progress / steps * simpleProgressBar.getMax());
            Log.d(TAG, "setProgress=" + percent + "%");
            simpleProgressBar.setProgress(percent, true);
            if (progress == steps)
                simpleProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void sendPurchaseOrder(long poId) {
        purchaseOrder = getOrder(poId);
        if (purchaseOrder == null)
            return;
        simpleProgressBar.setVisibility(View.VISIBLE);
        if (purchaseOrder.status == 3) {
            initializeActionHandler(purchaseOrder.socid, user.getHost_type());
            // supplierUser is null when no supplier server matched or no remote user has this
            // login. The toast covers the missing user case.
            if (supplierUser == null)
                Toast.makeText(getActivity(), "Remote user " + user.getLogin() + " not configured. Go to settings", Toast.LENGTH_SHORT).show();
            else {
                setSimpleProgressBar(1, 4);
                // Logs in on the supplier's base URL with the stored remote credentials, tagging
                // the request with send_po.
                supplierActionHandler.remote_login(remoteServer.getBase_url(), supplierUser.getLogin(), supplierUser.getPassword(), "send_po");
            }
        } else
            Toast.makeText(getActivity(), "Order cannot be sent.  Make order first", Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the supplier server for this send and builds a handler bound to it.
     */
    private void initializeActionHandler(int socid, int host_type) {
        // The supplier server is picked by the order's socid plus the local host type. Without one
        // there is no remote user either, whatever an earlier order was sent with.
        supplierUser = null;
        remoteServer = getSupplierServer(socid, host_type);
        if (remoteServer != null) {
            supplierActionHandler = new ActionHandler(remoteServer.getBase_url(), getContext(), this);
            supplierUser = getUser(user.getLogin()); // Same user but different server
        } else
            Toast.makeText(getActivity(), "Order cannot be sent.  Supplier not registered in SRM", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void makeOrder(long poId) {
        purchaseOrder = getOrder(poId);
        if (purchaseOrder == null)
            return;
        // Makes and validations share a two-step bar. Step 2 is set in the "makeOrder" and
        // "validatePurchaseOrder" replies.
        setSimpleProgressBar(1, 2);
        if (purchaseOrder.status == 1)
            actionHandler.makeOrder(user.getToken(), poId, new Date(), "");
        else
            Toast.makeText(getActivity(), "Make Order failed.  Only validated orders can be made", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void validateOrder(long poId) {
        purchaseOrder = getOrder(poId);
        if (purchaseOrder == null)
            return;
        setSimpleProgressBar(1, 2);
        if (purchaseOrder.status == 0)
            actionHandler.validatePurchaseOrder(user.getToken(), poId);
        else
            Toast.makeText(getActivity(), "Validate Order failed.  Only draft orders can be made", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void receivePoItems(PurchaseOrder order) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PO", order);
        Fragment fragment = new ReceptionFragment();
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_content, fragment).commit();
    }

    @Override
    public void details(PurchaseOrder order) {
        Intent i = new Intent(getActivity(), PurchaseOrderActivity.class);
        i.putExtra("PO", order);
        getActivity().startActivity(i);
    }

    /**
     * Returns the first server registered for this company and host type, or null when the list
     * has not arrived or nothing matches.
     */
    private Server getSupplierServer(int socid, int host_type) {
        if (srmServers != null)
            for (Server s : srmServers) {
                if (s.getFk_soc() == socid && s.getHost_type() == host_type)
                    return s;
            }
        return null;

    }


    /*
       List of remote users.
     */
    private void loadRemoteUsers() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("ICRM_App_Preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("remote_users", null);
        Log.d(TAG, "remote users stored=" + (json != null));
        Type type = new TypeToken<ArrayList<UserModel>>() {
        }.getType();
        userArray = gson.fromJson(json, type);
        if (userArray == null)
            userArray = new ArrayList<>();
    }


    /**
     * Exact, case-sensitive match on login; the first match is returned, or null when none
     * matches.
     */
    private UserModel getUser(String login) {
        Log.d(TAG, "user=" + login + " in " + userArray.toString());
        for (UserModel user : userArray) {
            if (user.getLogin().equals(login))
                return user;
        }
        return null;
    }
}
