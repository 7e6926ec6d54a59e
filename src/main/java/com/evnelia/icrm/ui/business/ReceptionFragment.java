/*
 * Shows the receptions recorded against one purchase order and moves each reception through its
 * states by server calls. onCreateView takes the order from the fragment arguments and restores
 * the logged-in user from the default preferences. When a terminal is stored, it asks the server
 * for that order's receptions. Every server reply comes back to handleResult, keyed by action
 * name: on success it either rebuilds receptionsList or changes one reception's status in place
 * and refreshes the adapter, and on failure it shows the server's message. Row actions from
 * ReceptionAdapter arrive through the callback methods, which check the reception's status (0
 * draft, 1 validated, 2 closed) before sending a request.
 */
package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.evnelia.icrm.adapters.ReceptionAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.PurchaseOrder;
import com.evnelia.icrm.models.ReceptionModel;
import com.evnelia.icrm.models.SalesOrderCart;
import com.evnelia.icrm.models.Server;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ReceptionFragment extends Fragment implements AsyncTaskComplete, ReceptionAdapter.CallBackReceptionFragment {

    EmptyRecyclerView recyclerView;
    ReceptionAdapter adapter;
    SalesOrderCart salesOrderCart;
    ActionHandler actionHandler;
    /**
     * Second handler aimed at a supplier's server, built only by initializeActionHandler; its
     * replies also come back to handleResult.
     */
    ActionHandler supplierActionHandler;
    UserModel user,supplierUser;
    SharedPreferences settings;
    ProgressBar simpleProgressBar;
    PurchaseOrder purchaseOrder;
    private final String TAG = "ReceptionFragment";
    List<Server> srmServers;
    private Server remoteServer;
    /**
     * The status helpers change entries of this list and then call notifyDataSetChanged on the
     * adapter built from it.
     */
    List<ReceptionModel> receptionsList;
    /**
     * Remote users restored by loadRemoteUsers; after that call it is never null, at worst empty.
     */
    ArrayList<UserModel> userArray;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reception, container, false);

        // The fragment must be created with arguments holding a serializable PurchaseOrder under
        // "PO".
        this.purchaseOrder = (PurchaseOrder) getArguments().getSerializable("PO");

        this.settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // user stays null when no user JSON is stored, and the handler setup below dereferences
        // it, so a logged-in user must already be saved.
        if (!json.equals("")) user = gson.fromJson(json, UserModel.class);
        gson = new Gson();
        json = settings.getString("terminal", "");
        // Gson returns null for the empty default, so terminal is null when none is stored and the
        // reception fetch below is skipped.
        TerminalModel terminal = gson.fromJson(json, TerminalModel.class);
        loadRemoteUsers();
        // Passing this as the callback routes every reply from this handler into handleResult.
        this.actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);


        if (terminal != null) {

            // The reply comes back under the action "getPurchaseOrderReceptions", which fills the
            // list.
            this.actionHandler.getPurchaseOrderReceptions(user.getToken(), purchaseOrder.id,"order_supplier");

        }

        this.simpleProgressBar = root.findViewById(R.id.simpleProgressBar);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.recyclerView.setHasFixedSize(true);

        // Landscape uses a two-column grid, portrait a single column.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            // Divide into two columns
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            this.recyclerView.setLayoutManager(gridLayoutManager);
        }else{
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(mLayoutManager);
        }
        this.recyclerView.setAdapter(adapter);
        // The empty view stays visible until the fetched list has rows.
        this.recyclerView.setEmptyView(root.findViewById(R.id.empty_view));

        FloatingActionButton fab = root.findViewById(R.id.fab);


        // The button opens CartReceptionActivity for the same order, where a new reception is
        // entered.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent myintent = new Intent(getActivity(), CartReceptionActivity.class);
                myintent.putExtra("PO", purchaseOrder);
                startActivity(myintent);

            }
        });



        return root;
    }


    /**
     * Each reply needs an integer "success" field, and 1 means success. For per-reception actions,
     * param holds the reception id as a decimal string, which the cases parse with
     * Integer.valueOf.
     */
    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result" + result);

        if (result.get("success").getAsInt() == 1) {

            switch (action) {


                case "getPurchaseOrderReceptions":
                    try {
                        JsonArray receptionsArray = result.get("value").getAsJsonArray();
                        // A fresh list on each fetch, so a repeated fetch replaces the rows
                        // instead of appending to them.
                        this.receptionsList = new ArrayList<>();
                        for (int j = 0; j < receptionsArray.size(); j++) {

                            ReceptionModel r = new ReceptionModel();
                            JsonObject obj = receptionsArray.get(j).getAsJsonObject();
                            r.fill(obj);


                            this.receptionsList.add(r);
                        }

                        // A new adapter is built on each fetch and attached to the recycler,
                        // replacing whatever was set in onCreateView.
                        this.adapter = new ReceptionAdapter(getActivity(), this.receptionsList, this);
                        this.recyclerView.setAdapter(adapter);
                        this.adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Log.e(this.TAG, e.getMessage(), e);
                    }
                    break;
                case "setReceptionAsBilled":
                    setBilled(Integer.valueOf(param));
                    Snackbar billedSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Reception successfully billed", Snackbar.LENGTH_LONG);
                    billedSnackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    billedSnackbar.show();
                    break;
                case "setReceptionClosed":
                    setReceptionClosed(Integer.valueOf(param));
                    Snackbar closedSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Reception successfully closed", Snackbar.LENGTH_LONG);
                    closedSnackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    closedSnackbar.show();
                    break;
                // Two requests are chained here: "value" holds the new invoice id, and a
                // setReceptionAsBilled request follows for the same reception. Only its reply
                // marks the row. For example, invoice 17 made from reception 5 first shows
                // "Invoice #17 successfully created", and row 5 becomes closed and billed when the
                // second reply arrives.
                case "createPurchaseInvoiceFromReception":
                    int id = result.get("value").getAsInt();
                    this.actionHandler.setReceptionAsBilled(user.getToken(),Integer.valueOf(param));

                    Snackbar invoiceSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Invoice #"+id+" successfully created", Snackbar.LENGTH_LONG);
                    invoiceSnackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    invoiceSnackbar.show();
                    break;
                // The deleted reception is kept in the list and only re-marked, not removed.
                case "deleteReception":
                    int reception_id = Integer.valueOf(param);
                    setDeleted(reception_id);
                    Snackbar deletedSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Receeption #"+reception_id+" deleted", Snackbar.LENGTH_LONG);
                    deletedSnackbar.show();
                    break;
                case "validateReception":
                    setValidated(Integer.valueOf(param));
                    Snackbar validatedSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Validated", Snackbar.LENGTH_LONG);
                    validatedSnackbar.show();
                    break;


            }

        } else {
            // A failed reply must carry a "msg" string, which is shown to the user as is.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();

        }

    }

    /**
     * Closing sets status 2 and leaves the billed flag unchanged.
     */
    private void setReceptionClosed(Integer reception_id) {
        ReceptionModel el = getReception(reception_id);
        el.statut = 2;
        adapter.notifyDataSetChanged();
    }

    private void setDeleted(int reception_id) {
        ReceptionModel el = getReception(reception_id);
        el.statut = 2;
        el.billed = 1;
        adapter.notifyDataSetChanged();
    }

    /**
     * A billed reply marks the row closed and billed in place, as setDeleted does.
     */
    private void setBilled(Integer reception_id) {
        ReceptionModel el = getReception(reception_id);
        el.statut = 2;
        el.billed = 1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Validation moves the row from draft to status 1, which is what
     * createPurchaseInvoiceFromReception requires.
     */
    private void setValidated(int reception_id) {
        ReceptionModel el = getReception(reception_id);
        el.statut = 1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search comparing each model's id with the given id; returns the first match, or null
     * when no row has that id.
     */
    private ReceptionModel getReception(long id) {
        for (ReceptionModel receptionModel: receptionsList){
            if (receptionModel.id == id) return receptionModel;
        }
        return null;

    }

    /**
     * progress counts finished requests out of pending_request. The bar appears at the first one,
     * shows the fraction scaled to the bar's max, and hides when all are done. For example,
     * progress 2 of 4 with max 100 gives round(0.5 × 100) = 50. Any progress above pending_request
     * is ignored.
     */
    private void setSimpleProgressBar(int progress, int pending_request) {

        if (progress == 1) this.simpleProgressBar.setVisibility(View.VISIBLE);

        if (progress <= pending_request) {
            int percentage = Math.round((((float) progress / (float) pending_request) * (float) this.simpleProgressBar.getMax()));
            Log.d(TAG, "setProgress=" + percentage + "%");
            this.simpleProgressBar.setProgress(percentage, true);


            if (progress == pending_request) this.simpleProgressBar.setVisibility(View.GONE);

        }

    }

    /**
     * Looks up the supplier's registered server by company id and host type. If one is found, it
     * opens a handler on that server's base URL and picks the remote user whose login equals the
     * local user's login, which may be null. Otherwise it only shows a toast.
     */
    private void initializeActionHandler(int socid,int host_type) {
        remoteServer = getSupplierServer(socid,host_type);
        if (remoteServer != null) {
            this.supplierActionHandler = new ActionHandler(remoteServer.getBase_url(), getContext(), this);
            supplierUser = getUser(user.getLogin());
        } else
            Toast.makeText(getActivity(), "Order cannot be sent.  Supplier not registered in SRM", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the first server whose company id and host type both match; null when the server
     * list is unset or nothing matches.
     */
    private Server getSupplierServer(int socid, int host_type) {
        if (this.srmServers!=null) {
            for (Server s : this.srmServers) {
                if (s.getFk_soc() == socid && s.getHost_type() == host_type) return s;
            }
        }
        return null;
    }

    /**
     * Reads from the private "ICRM_App_Preferences" file, not the default preferences used for
     * user and terminal.
     */
    private void loadRemoteUsers() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("ICRM_App_Preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("remote_users", null);
        Log.d(TAG,"remote users stored="+(json != null));
        Type type = new TypeToken<ArrayList<UserModel>>() {}.getType();
        // With no stored key, json is null, Gson returns null, and the check below turns that into
        // an empty list.
        userArray = gson.fromJson(json, type);

        if (userArray==null) {
            userArray = new ArrayList<>();
        }
    }

    /**
     * Exact, case-sensitive login comparison; returns null when no remote user matches.
     */
    private UserModel getUser(String login) {
        Log.d(TAG,"user="+login+" in "+userArray.toString());
        for (UserModel u: userArray){
            if (u.getLogin().equals(login)) return u;
        }

        return null;
    }

    /**
     * Only drafts (status 0) are sent for deletion; any other status only shows a message.
     */
    @Override
    public void deleteReception(ReceptionModel receptionModel) {

        if (receptionModel.statut==0) {

            actionHandler.deleteReception(user.getToken(), receptionModel.id);
        }
        else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Only draft reception can be deleted", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Only validated receptions (status 1) can be invoiced. Status 2 and draft get different
     * messages.
     */
    @Override
    public void createPurchaseInvoiceFromReception(ReceptionModel receptionModel) {
        if (receptionModel.statut==1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final EditText edittext = new EditText(getContext());
            builder.setMessage("Vendor Invoice Reference?").setView(edittext)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Get the user's input.
                            String ref_supplier = edittext.getText().toString();
                            // The supplier's invoice reference is sent exactly as typed, even when
                            // empty; the reply is handled under
                            // "createPurchaseInvoiceFromReception".
                            actionHandler.createPurchaseInvoiceFromReception(user.getToken(),receptionModel.id,ref_supplier);

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();

        }else{
            if (receptionModel.statut==2) {
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Reception already billed and Closed!", Snackbar.LENGTH_LONG);
                snackbar.show();
            }else {
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Validate the reception first!", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

    @Override
    public void validate(ReceptionModel receptionModel) {
        // As with deletion, validation is requested only for drafts.
        if (receptionModel.statut==0) {

            actionHandler.validateReception(user.getToken(),receptionModel.id);
        }
        else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Only draft reception can be validated", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public void close(ReceptionModel receptionModel) {
        // Sent without any status check, so it is up to the server whether the request succeeds.
        // Success marks the row with status 2.
        actionHandler.setReceptionClosed(user.getToken(),receptionModel.id);


    }

    @Override
    public void details(ReceptionModel receptionModel) {
        // Opens ReceptionActivity for the tapped row, passing its model under "RECEPTION".
        Intent myintent = new Intent(getActivity(), ReceptionActivity.class);
        myintent.putExtra("RECEPTION", receptionModel);
        getActivity().startActivity(myintent);
    }
}
