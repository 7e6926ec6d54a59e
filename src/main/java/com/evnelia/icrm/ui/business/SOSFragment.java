/*
 * Shows the signed-in user's sales orders in a list, with actions to create, delete, deliver and
 * invoice them. The user is read as JSON from default shared preferences, and requests go through
 * an ActionHandler that calls back into handleResult with an action name and a parameter. Order
 * list replies become SalesOrder objects in a new adapter, and each order then triggers driver and
 * shipping contact lookups whose replies fill in names on the matching order. Row popup menus,
 * filtered by the AuthorizationObject, start delete, deliver and invoice requests; an invoice
 * reply then asks for the order to be marked billed. The fragment and its inner adapter share the
 * user, actionHandler and order list fields.
 */
package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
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
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.AuthorizationObject;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.SalesOrder;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class SOSFragment extends Fragment implements AsyncTaskComplete {

    private final String TAG = "SOSFragment";

    EmptyRecyclerView recyclerView;
    SalesOrderAdapter salesOrderAdapter;

    SharedPreferences settings;
    UserModel user;

    /**
     * Built with this fragment as the callback, so every server reply for these requests comes
     * back through handleResult.
     */
    ActionHandler actionHandler;
    /**
     * The same list object is handed to the adapter, so changes made here in handleResult show in
     * the rows after notifyDataSetChanged.
     */
    List<SalesOrder> orders;
    private AuthorizationObject authorizationObject;
    /**
     * Formats order totals in the device locale; for example 1234.5 shows as "1,234.5" in an
     * English locale.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    public SOSFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sos, container, false);

        // The caller must pass arguments holding the authorization under the key "AUTHO"; it may
        // be null, in which case the fab and every popup menu item are hidden.
        authorizationObject = (AuthorizationObject) getArguments().getSerializable("AUTHO");


        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        // The stored user is Gson JSON under the key "user"; an empty default means nothing was
        // stored and user stays unset.
        String json = settings.getString("user", "");
        if(!json.equals(""))
        {
            user = gson.fromJson(json, UserModel.class);
        }
        Log.d(TAG, "user =" + user );

        actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);
        // Customer orders are requested only when the user is linked to a company id above zero.
        if(user.getSocid()>0)
        {
            actionHandler.getSalesOrders(user.getToken(), user.getSocid());
        }
        // Drivers also get their own orders; both replies go to the same handleResult branch.
        if(user.getGroups().contains("Driver")) {
            actionHandler.getDriverOrders(user.getToken(),user.getUser_id());
        }
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        //handle orientation. Show Grid view in landscape mode
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Two columns in landscape; portrait uses a single-column list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }
        // The adapter is set again in handleResult once an order list reply arrives, since only
        // that step builds it.
        recyclerView.setAdapter(salesOrderAdapter);
        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));


        FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fab opens the cart screen for creating a new order; it is shown only for
                // users authorized for "so_create".
                Intent i = new Intent(getActivity(), CartSalesOrderActivity.class);
                startActivity(i);
            }
        });

        if(authorizationObject != null && authorizationObject.authorize("so_create"))
        {
            Log.d(TAG, "Showing fab");
            fab.show();
        }
        else
        {
            Log.d(TAG, "Hiding fab");
            fab.hide();
        }

        return root;
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result" + result);
        // Any reply whose "success" is not 1 is treated as a failure and its "msg" is shown,
        // whatever the action was.
        if (result.get("success").getAsInt() != 1) {
            // A reply that comes after the user has left this screen has nowhere to be shown.
            if (getActivity() == null) return;
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }
        // The action name tells which request this reply answers; param carries the order id for
        // per-order actions.
        switch (action) {
            case "getSalesOrders":
            case "getDriverOrders":
                try {
                    JsonArray ordersArray = result.get("value").getAsJsonArray();
                    // Each list reply builds a fresh list and adapter, so if both the customer and
                    // driver requests were sent, the reply that arrives later replaces the earlier
                    // one's orders.
                    orders = new ArrayList<>();
                    for (int j = 0; j < ordersArray.size(); j++) {
                        SalesOrder salesOrder = new SalesOrder();
                        salesOrder.fill(ordersArray.get(j).getAsJsonObject());
                        orders.add(salesOrder);
                        // Two contact requests go out for every order; their replies carry the
                        // order id in param and are matched back to the order below.
                        actionHandler.loadDriverContacts(user.getToken(), salesOrder.id);
                        actionHandler.loadShippingContacts(user.getToken(), salesOrder.id);
                    }
                    salesOrderAdapter = new SalesOrderAdapter(getContext(), orders);
                    recyclerView.setAdapter(salesOrderAdapter);
                    salesOrderAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
                break;
            case "deleteSalesOrder":
                // Removal matches the order id in param; breaking right after the removal ends the
                // loop before the iterator sees the changed list.
                JsonObject succ = result.get("value").getAsJsonObject();

                for (SalesOrder order : orders) {
                    if (order.id == Integer.valueOf(param)) {
                        orders.remove(order);
                        salesOrderAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // The confirmation text comes from value.success.message in the reply.
                Toast.makeText(getActivity(), succ.get("success").getAsJsonObject().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                break;

            case "loadDriverContacts":
                JsonArray contactsArray = result.get("value").getAsJsonArray();
                if (contactsArray.size() > 0) {
                    // Only the first contact in the reply is used, shown as last name then first
                    // name.
                    String lastname = contactsArray.get(0).getAsJsonObject().get("lastname").getAsString();
                    String firstname = contactsArray.get(0).getAsJsonObject().get("firstname").getAsString();
                    for (SalesOrder order : orders) {
                        if (order.id == Integer.valueOf(param)) {
                            order.driverAddress = lastname+" "+firstname;
                            salesOrderAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;

            case "markOrderAsDelivered":
                JsonObject orderDelivered = result.get("value").getAsJsonObject();

                // The order's local status is not changed here; the rows are only redrawn.
                salesOrderAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "Successful Delivered/Closed", Toast.LENGTH_SHORT).show();
                break;

            case "markOrderAsBilled":
                JsonObject orderBilled = result.get("value").getAsJsonObject();
                Log.d(TAG, "orderBilled = "+ orderBilled);
                // The billed flag is set locally, so a second invoice request is refused by
                // createInvoiceFromOrder without waiting for a reload.
                for (SalesOrder order : orders) {
                    if (order.id == Integer.valueOf(param)) {
                        order.billed = 1;
                        salesOrderAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                salesOrderAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "Order marked as billed", Toast.LENGTH_SHORT).show();
                break;
            case "createInvoiceFromOrder":
                // A created invoice triggers a second request to mark the order billed; its reply
                // sets the local billed flag in the branch above.
                actionHandler.markOrderAsBilled(user.getToken(), Integer.valueOf(param));
                JsonObject succInc = result.get("value").getAsJsonObject();
                // The new invoice id is shown after the text "PROV".
                Toast.makeText(getActivity(), "Invoice# (PROV"+succInc.get("id").getAsInt()+") successfully created", Toast.LENGTH_SHORT).show();
                break;
            case "loadShippingContacts":
            // All three shipping contact actions fill the same field; as with driver contacts,
            // only the first contact is used.
            case "loadShippingContactsInternal":
            case "loadShippingContactsExternal":
                JsonArray shippingContactsArray = result.get("value").getAsJsonArray();
                if (shippingContactsArray.size() > 0) {
                    String lastname = shippingContactsArray.get(0).getAsJsonObject().get("lastname").getAsString();
                    String firstname = shippingContactsArray.get(0).getAsJsonObject().get("firstname").getAsString();
                    for (SalesOrder order : orders) {
                        if (order.id == Integer.valueOf(param)) {
                            order.shippingAddress = lastname+" "+firstname;
                            salesOrderAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
        }
    }



    /**
     * Inner class so rows can use the fragment's formatter, user, actionHandler and authorization
     * directly.
     */
    public class SalesOrderAdapter extends RecyclerView.Adapter<SOSFragment.SalesOrderAdapter.SalesOrderViewHolder> {
        private List<SalesOrder> orders;
        private Context mContext;

        /**
         * The list is kept by reference, not copied, so it is the fragment's orders list.
         */
        public SalesOrderAdapter(Context mContext, List<SalesOrder> orders) {
            this.mContext = mContext;
            this.orders = orders;
        }

        @Override
        public SOSFragment.SalesOrderAdapter.SalesOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sos_list, parent, false);
            return new SOSFragment.SalesOrderAdapter.SalesOrderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SOSFragment.SalesOrderAdapter.SalesOrderViewHolder holder, int position) {
            SalesOrder salesOrder = orders.get(position);

            // The id is stored on the holder so menu actions act on the order currently bound to
            // this row, even after the view is recycled.
            holder.orderId = salesOrder.id;
            holder.tvRef.setText(salesOrder.ref);
            // The text is set only when a value exists, and emptied otherwise, so a recycled view
            // does not keep the previous order's text.
            if(salesOrder.driverAddress != null)
                holder.tvDriverAddress.setText("By:"+salesOrder.driverAddress);
            else holder.tvDriverAddress.setText("");

            if(salesOrder.shippingAddress != null)
                holder.tvShippingAddress.setText("To:"+salesOrder.shippingAddress);
            else holder.tvShippingAddress.setText("");
            // Totals use the fragment's locale formatter, while dates use DateHelper's shared
            // formatter.
            holder.tvAmount.setText(DECIMAL_FORMATTER.format(salesOrder.total_ttc));
            if(salesOrder.date != null)
                holder.tvOrderDate.setText(DateHelper.DATE_FORMATTER.format(salesOrder.date.getTime()));
            else holder.tvOrderDate.setText("");
            if(salesOrder.delivery_date != null)
                holder.tvDeliveryDate.setText("Delivery:"+DateHelper.DATE_FORMATTER.format(salesOrder.delivery_date.getTime()));
            else holder.tvDeliveryDate.setText("");
            // The status colour tints both the status text and the side strip; a code of 0 falls
            // back to gray.
            int statusColor = SalesOrder.getColorCodeFromOrderStatus(salesOrder.statut);
            if (statusColor == 0)
                statusColor = Color.GRAY;
            holder.tvStatus.setTextColor(statusColor);
            holder.tvStatus.setText(String.valueOf(SalesOrder.getStringFromOrderStatus(salesOrder.statut)));
            holder.colorStripView.setBackgroundColor(statusColor);


            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        /**
         * Also serves as its own popup menu listener, so menu choices reach onMenuItemClick with
         * this row's orderId.
         */
        public class SalesOrderViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
            TextView tvRef;
            TextView tvOrderDate;
            TextView tvDeliveryDate;
            TextView tvStatus;
            TextView tvAmount;
            TextView tvDriverAddress;
            TextView tvShippingAddress;
            ImageView optionsMenu;
            View colorStripView;
            /**
             * Set in onBindViewHolder; zero until the holder is first bound.
             */
            long orderId;

            public SalesOrderViewHolder(View itemView) {
                super(itemView);

                tvRef = itemView.findViewById(R.id.tvRef);
                tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
                tvDeliveryDate = itemView.findViewById(R.id.tvDeliveryDate);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                tvDriverAddress = itemView.findViewById(R.id.tvDriverAddress);
                tvShippingAddress = itemView.findViewById(R.id.tvShippingAddress);
                optionsMenu = itemView.findViewById(R.id.options_menu);
                colorStripView = itemView.findViewById(R.id.color_strip);

                optionsMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //creating a popup menu
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        popup.setOnMenuItemClickListener(SalesOrderViewHolder.this);
                        //Inflating the Popup using xml file
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.sales_order_context_menu, popup.getMenu());

                        //hide menus that are not authorized

                        Menu menu = popup.getMenu();
                        // Every item in the inflated menu is checked against the authorized menu
                        // ids; with no authorization object all items are hidden.
                        int no = menu.size();

                        for (int i = 0; i < no; i++) {
                            if(authorizationObject != null && authorizationObject.getAuthorizedMenus().contains(menu.getItem(i).getItemId()))
                                menu.getItem(i).setVisible(true);
                            else
                                menu.getItem(i).setVisible(false);
                        }

                        popup.show();

                    }

                });
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each menu choice only runs the local checks below; the server request, if sent,
                // is answered later in handleResult.
                switch (item.getItemId()) {
                    case R.id.menu_sales_order_delete:
                        tryDeleteSalesOrder(orderId);
                        return true;
                    case R.id.menu_sales_order_mark_delivered:
                        markOrderAsDelivered(orderId);
                        return true;
                    case R.id.menu_sales_order_create_invoice:
                        createInvoiceFromOrder(orderId);
                        return true;
                    default:
                        return false;
                }
            }
        }

        /**
         * Linear search over the shared list; returns null when the order is no longer in it, and
         * the actions below then do nothing.
         */
        private SalesOrder getOrder(long id) {
            for (SalesOrder order : orders) {
                if (order.id == id) {
                    return order;
                }
            }
            return null;
        }

        private void tryDeleteSalesOrder(long orderId) {
            Log.d(TAG, "Deleting sales order #" + orderId);
            SalesOrder order = getOrder(orderId);
            if (order != null) {
                // Only status 0 orders are sent for deletion; any other status only shows a
                // message.
                if (order.status == 0)
                    actionHandler.deleteSalesOrder(user.getToken(), orderId);
                else
                    Toast.makeText(getActivity(), "Order cannot be deleted.  Only Draft orders can be deleted", Toast.LENGTH_SHORT).show();
            }
        }

        private void markOrderAsDelivered(long orderId) {

            SalesOrder order = getOrder(orderId);
            if (order != null) {
                // Only status 1 orders are sent as delivered; other statuses show a message
                // instead.
                if (order.status == 1)
                    actionHandler.markOrderAsDelivered(user.getToken(), orderId);
                else
                    Toast.makeText(getActivity(), "Only validated orders can be delivered", Toast.LENGTH_SHORT).show();
            }

        }

        private void createInvoiceFromOrder(long orderId) {
            SalesOrder order = getOrder(orderId);
            if (order != null) {
                Log.d(TAG, "order.status="+order.status + " order.billed="+order.billed);
                // For example status 1 with billed 0 sends the request, status 0 with billed 1
                // reports already invoiced, and status 0 with billed 0 reports a draft.
                if (order.status != 0 && order.billed == 0){
                    actionHandler.createInvoiceFromOrder(user.getToken(), orderId);
                }
                else if (order.billed == 1){
                    Toast.makeText(getActivity(), "Order already invoiced", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getActivity(), "Draft orders cannot be invoiced!", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
