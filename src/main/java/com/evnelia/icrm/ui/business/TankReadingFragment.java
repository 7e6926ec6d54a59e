/*
 * Shows the readings of the tank linked to the stored terminal as a scrolling list, with a button
 * to add a new reading. onCreateView reads the user and terminal that are saved as JSON in the
 * default shared preferences. It builds an ActionHandler with this fragment as the callback and
 * requests the readings. The reply arrives later in handleResult, which turns each JSON element
 * into a TankReadingModel and installs a new TankReadingAdapter. The inner adapter fills each row
 * with the reading's type label and colour, reference, height, volume and date, and formats
 * numbers with the fragment's DECIMAL_FORMATTER.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.TankReadingModel;
import com.evnelia.icrm.models.TankReadingType;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class TankReadingFragment extends Fragment implements AsyncTaskComplete {

    /**
     * Tag for the log entry written when parsing a readings reply fails.
     */
    private final String TAG = "TankReadingFragment";
    EmptyRecyclerView recyclerView;
    TankReadingAdapter adapter;
    ActionHandler actionHandler;

    Spinner spinnerWarehouse;
    SharedPreferences settings;
    UserModel user;
    Spinner spinnerProducts;
    /**
     * Replaced by a new list on each successful readings reply, and the new adapter holds that
     * same list.
     */
    List<TankReadingModel> tankReadingList;
    String token;
    /**
     * Formats height and volume with the device locale's grouping and decimal separators, so
     * 1234.5 shows as "1,234.5" in an English locale.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
    Button btn_submit;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {



        View root = inflater.inflate(R.layout.fragment_tank_reading, container, false);

        // Load the logged-in user from the settings
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        // An empty default means no user is stored, and the check below then leaves user null.
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }

        // Without a user there is no token or server, so the bare layout is returned with no list
        // or button set up; tapping Ok closes the host activity.
        if(user == null){
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please log in", Snackbar.LENGTH_LONG);

            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

            snackbar.show();
            return root;
        }
        token = user.getToken();

        Gson gsonTerminal = new Gson();
        String jsonTerminal = settings.getString("terminal", "");
        // Gson parses an empty string to null, so when no terminal is saved the readings request
        // below is skipped.
        TerminalModel terminal = gsonTerminal.fromJson(jsonTerminal, TerminalModel.class);

        // Passing this fragment as the callback routes every reply into handleResult, and the
        // server is the one the user logged into.
        actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(),this);

        if(terminal != null){
            // The request is asynchronous, so the list below is set up before any readings arrive.
            actionHandler.getTankReadings(token,terminal.getFk_tank());
        }

        recyclerView = root.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // Landscape shows two columns in a grid, and portrait shows a single column.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);

        } else {
            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }

        // specify an adapter
        recyclerView.setAdapter(adapter);
        // The empty view stays visible until the adapter reports items.
        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));

        FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CreateTankReadingActivity.class);
                startActivity(i);
            }
        });

        return root;
    }

    /**
     * Error message shown with SnackBar
     */
    public void error(String msg){
        // An indefinite bar stays on screen until the user acts, and the Ok listener is empty, so
        // tapping it only dismisses the bar.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        snackbar.setActionTextColor(Color.WHITE);

        snackbar.show();
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {

        System.out.println("This is the result"+result);
        // A reply that comes after the user has left the screen has no screen to show on.
        if (getActivity() == null) {
            return;
        }

        // Any value other than 1 shows the server's "msg" text and stops before the action is
        // handled.
        int success = result.get("success").getAsInt();
        if(success != 1){
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }
        // Only the "getTankReadings" action is handled, and replies for any other action are
        // ignored.
        switch (action) {
            case "getTankReadings":
                try {

                    JsonArray readingsArray = result.get("value").getAsJsonArray();

                    // A new list for each reply means a repeated reply replaces the rows instead
                    // of appending to them.
                    this.tankReadingList = new ArrayList<>();
                    for (int i = 0; i < readingsArray.size(); i++) {
                        TankReadingModel tankReadingModel = new TankReadingModel();

                        JsonObject obj = readingsArray.get(i).getAsJsonObject();

                        // Each array element is one reading object, and fill copies its fields
                        // into the model.
                        tankReadingModel.fill(obj);
                        this.tankReadingList.add(tankReadingModel);
                    }
                    // A new adapter is attached for each reply, so the list always shows only the
                    // latest result.
                    this.adapter = new TankReadingAdapter(getContext(), tankReadingList);
                    recyclerView.setAdapter(adapter);
                    this.adapter.notifyDataSetChanged();


                } catch (Exception e) {
                    // A parsing failure is only logged, and the list keeps whatever adapter it had
                    // before.
                    Log.e(TAG,e.getMessage(),e);
                }
                break;
        }
    }



    /**
     * An inner, non-static class, so the binding code can use the fragment's DECIMAL_FORMATTER.
     */
    public class TankReadingAdapter extends RecyclerView.Adapter<TankReadingAdapter.TankReadingViewHolder> {
        private Context mContext;
        private List<TankReadingModel> readingModelList;
        private List<TankReadingType> tankReadingTypes;

        //constructor
        public TankReadingAdapter(Context mContext, List<TankReadingModel> tankReadingModelList) {
            this.mContext = mContext;
            this.readingModelList = tankReadingModelList;
            // The reading types are loaded once per adapter and looked up by code for every row.
            this.tankReadingTypes = TankReadingType.getReadingTypes();
        }
        @NonNull
        @Override
        public TankReadingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tank_reading_list, parent, false);

            return new TankReadingViewHolder(itemView);
        }

        /**
         * Linear search that returns the first type whose code equals the id, or null when no type
         * matches.
         */
        private TankReadingType getReadingType(long id){
            for(TankReadingType tankReadingType : tankReadingTypes){
                if(tankReadingType.getCode() == id){
                    return tankReadingType;
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull TankReadingViewHolder holder, int position) {
            TankReadingModel tankReadingModel = readingModelList.get(position);

            holder.Id = tankReadingModel.getId();

            holder.tvReadingType.setText(
                    getReadingType(tankReadingModel.getReading_type()).getLabel());
            // The same colour, chosen from the reading type, tints both the type text and the side
            // strip.
            holder.tvReadingType.setTextColor(
                    tankReadingModel.getColorCodeFromReadingType(tankReadingModel.getReading_type()));
            holder.color_strip.setBackgroundColor(
                    tankReadingModel.getColorCodeFromReadingType(tankReadingModel.getReading_type()));
            holder.tvRef.setText(tankReadingModel.getRef());
            holder.tvHeight.setText(DECIMAL_FORMATTER.format(tankReadingModel.getHeight()));
            holder.tvVolume.setText(DECIMAL_FORMATTER.format(tankReadingModel.getVolume()));
            // A reading without a date gets an explicit empty text, which clears any date left
            // over from a recycled row.
            if(tankReadingModel.getDoc_date() != null)
                holder.tvReadingDate.setText(
                        DateHelper.DATE_FORMATTER.format(tankReadingModel.getDoc_date().getTime()));
            else
                holder.tvReadingDate.setText("");

            // The row click listener has an empty body, so tapping a row does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return readingModelList.size();
        }

        public class TankReadingViewHolder extends RecyclerView.ViewHolder {
            TextView tvRef;
            View color_strip;
            TextView tvReadingType;
            TextView tvReadingDate;
            TextView tvHeight;
            TextView tvVolume;
            /**
             * The id of the reading currently bound to this row, set in onBindViewHolder.
             */
            long Id;

            public TankReadingViewHolder(View itemView) {
                super(itemView);

                tvRef = itemView.findViewById(R.id.tvRef);
                color_strip = itemView.findViewById(R.id.color_strip);
                tvReadingType = itemView.findViewById(R.id.tvReadingType);
                tvReadingDate = itemView.findViewById(R.id.tvReadingDate);
                tvVolume = itemView.findViewById(R.id.tvVolume);
                tvHeight = itemView.findViewById(R.id.tvHeight);
            }
        }
    }
}
