/*
 * Loads the signed-in user and the saved terminal from default shared preferences, asks the server
 * through ActionHandler for the banking lines of the terminal's cash account, and lists them in a
 * recycler. The request is asynchronous: onCreateView builds the view without an adapter, and
 * handleResult later builds a BankingLineAdapter from the "getBankings" reply and attaches it. A
 * failed reply shows its "msg" text in a Snackbar. The floating button opens
 * BankingTransferActivity to record a new transfer.
 */
package com.evnelia.icrm.ui.customer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.evnelia.icrm.adapters.BankingLineAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.BankingLineModel;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class BankingFragment extends Fragment implements AsyncTaskComplete {

    private final String TAG = "BankingFragment";
    SharedPreferences settings;
    BankingLineAdapter adapter;
    EmptyRecyclerView recyclerView;
    UserModel user;
    String token;
    int socid;
    ActionHandler actionHandler;
    /**
     * Cash account id taken from the saved terminal; it stays 0 when no terminal is stored, and
     * then no request is sent.
     */
    int fk_account_cash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_banking, container, false);
        //Get the shared preferences
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // "user" is read with an empty default, and the lines below call methods on user without a
        // null check, so a user must already be saved before this fragment opens.
        user = gson.fromJson(json, UserModel.class);

        gson = new Gson();
        json = settings.getString("terminal", "");
        TerminalModel terminal = gson.fromJson(json, TerminalModel.class);

        token = user.getToken();
        // The id is stored as a string, so "-1" is the default, and a non-numeric stored value
        // makes Integer.valueOf throw NumberFormatException.
        socid = Integer.valueOf(settings.getString("socid", "-1"));

        if (terminal != null) {
            Log.d(TAG, terminal.toString());
            fk_account_cash = terminal.getFk_account_cash();
        }

        actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);
        // Only a positive account id starts the fetch; with no terminal or an id of 0 the list is
        // never filled.
        if (fk_account_cash > 0) {
            actionHandler.getBankings(token, fk_account_cash);
        }

        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        //Check screen orientation
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Landscape - GridLayout
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);

        } else {
            //Portrait - LinearLayout
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }

        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));
        // On first creation adapter is still null here; handleResult sets it once the reply
        // arrives.
        recyclerView.setAdapter(adapter);

        final FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Add new banking
                Intent i = new Intent(getActivity(), BankingTransferActivity.class);
                startActivity(i);
            }
        });

        return root;
    }
    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result" + result);
        // "success" must be present in every reply; any value other than 1 counts as a failure,
        // and "msg" must then hold the text to show.
        int success = result.get("success").getAsInt();

        if (success != 1) {
            final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            switch (action) {
                case "getBankings":
                    // Each element of "value" must carry amount, id, label and ref; datec and
                    // dateo may be null or empty.
                    JsonArray resultsArray = result.get("value").getAsJsonArray();
                    List<BankingLineModel> bankingLineModels = new ArrayList<BankingLineModel>();
                    for(int j = 0; j < resultsArray.size(); j++) {
                        BankingLineModel bl = new BankingLineModel();
                        JsonObject obj = resultsArray.get(j).getAsJsonObject();
                        bl.setAmount(obj.get("amount").getAsDouble());
                        bl.setId(obj.get("id").getAsInt());
                        bl.setLabel(obj.get("label").getAsString());
                        bl.setRef(obj.get("ref").getAsString());
                        // A date is set only when its value is non-null, non-empty and parses to a
                        // positive time; otherwise the model's date stays unset.
                        if (!obj.get("datec").isJsonNull() && !obj.get("datec").getAsString().isEmpty()) {
                            long timeMillis = DateHelper.getTimeFromDateStr(obj.get("datec").getAsString());
                            if (timeMillis > 0) {
                                // The value is passed to Date as milliseconds, so DateHelper must
                                // return milliseconds.
                                bl.setDatec(new Date(timeMillis));
                            }
                        }
                        if (!obj.get("dateo").isJsonNull() && !obj.get("dateo").getAsString().isEmpty()) {
                            long timeMillis = DateHelper.getTimeFromDateStr(obj.get("dateo").getAsString());
                            if (timeMillis > 0) {
                                bl.setDateo(new Date(timeMillis));
                            }
                        }

                        bankingLineModels.add(bl);
                    }

                    // A new adapter is built for every reply, so a repeated request replaces the
                    // shown list instead of adding to it.
                    adapter = new BankingLineAdapter(getContext(), bankingLineModels);
                    Log.d(TAG, "Setting recycler with " + bankingLineModels.size());
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    break;
            }
        }
    }
}
