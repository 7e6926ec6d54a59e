/*
 * Shows the tanks that belong to the logged-in user's shops as an image grid, and tapping a tank
 * opens TankActivity. Loading takes two chained server calls. onCreateView asks for the user's
 * shop ids, and the "getUserShops" reply in handleResult joins those ids into a filter and asks
 * for the tanks. The "getTanks" reply then fills the grid through a new ImageAdapter. The progress
 * bar is hidden as soon as the shop ids arrive.
 */
package com.evnelia.icrm.ui.business;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.ImageAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.TankModel;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;

public class TanksVisualFragment extends Fragment implements AsyncTaskComplete {

    private final String TAG = "TanksVisualFragment";

    ProgressBar simpleProgressBar;
    GridView gridViewTanks;
    UserModel user;
    ImageAdapter adapter;
    List<TankModel> tankModels;
    /**
     * Shop ids from the first reply, used only to build the tank filter.
     */
    List<Integer> userShops;
    ActionHandler actionHandler;
    SharedPreferences settings;
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_tanks_visual, container, false);

        Log.d(TAG, "Loaded");

        // Load the logged-in user and terminal from the settings
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        gridViewTanks = root.findViewById(R.id.gridViewTanks);

        Gson gson = new Gson();
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }

        gson = new Gson();
        json = settings.getString("terminal", "");
        TerminalModel terminalModel = gson.fromJson(json, TerminalModel.class);

        actionHandler = new ActionHandler(user.getServer_logged_in(),getContext(),this);
        // Starts the chain, and the tanks are requested only after this reply reaches
        // handleResult.
        actionHandler.getUserShops(user.getToken(), user.getUser_id());

        simpleProgressBar = root.findViewById(R.id.simpleProgressBar);

        gridViewTanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                      // Grid items are the TankModel objects supplied by
                                                      // the adapter, and the tapped one is passed to
                                                      // TankActivity as the "TANK" extra.
                                                      TankModel tk = (TankModel) gridViewTanks.getItemAtPosition(position);

                                                      Intent intent = new Intent(getActivity(), TankActivity.class);
                                                      intent.putExtra("TANK", tk);
                                                      startActivity(intent);

                                                  }
                                              }
        );


        return root;
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {

        System.out.println("This is the result"+result);
        // A reply that comes after the user has left the screen has no screen to show on.
        if (getActivity() == null) {
            return;
        }

        // Any value other than 1 shows the server's "msg" text and ends handling for that reply.
        int success = result.get("success").getAsInt();
        if(success != 1){
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }

        switch (action) {

            case "getUserShops":
                this.userShops = new ArrayList<>();
                JsonArray resultsArray = result.get("value").getAsJsonArray();
                for (int i = 0; i < resultsArray.size(); i++) {
                    // Each element of the reply array is a plain integer shop id.
                    this.userShops.add(resultsArray.get(i).getAsInt());
                }
                // The bar is hidden once the shop ids are in, even when there are none and no tank
                // request follows.
                simpleProgressBar.setVisibility(View.GONE);

                // Request the tanks of the user's shops; a user without shops has none to request.
                if (userShops.isEmpty()) {
                    break;
                }
                // Shop ids 3, 7 and 12 join to "3,7,12", which gives the filter "t.fk_soc IN
                // (3,7,12)".
                String shops = userShops.stream()
                        .map(Object::toString)
                        .collect(Collectors.joining(","));
                String filterShops = "t.fk_soc IN ("+shops+")";
                actionHandler.getTanks(user.getToken(), filterShops);

                break;
            case "getTanks":
                 // Reuses the resultsArray variable declared in the other case, because all cases
                 // of a switch share one scope.
                 resultsArray = result.get("value").getAsJsonArray();
                 this.tankModels = new ArrayList<>();
                 for (int i = 0; i < resultsArray.size(); i++) {

                     TankModel tankModel = new TankModel();
                     tankModel.fill(resultsArray.get(i).getAsJsonObject());

                     this.tankModels.add(tankModel);

                 }

                 // A new adapter for each reply replaces the grid's previous content.
                 adapter = new ImageAdapter(getActivity(), tankModels);
                 gridViewTanks.setAdapter(adapter);

                break;
        }
    }
}
