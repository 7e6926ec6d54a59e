/*
 * Lists meter readings for the terminal's fk_soc in a RecyclerView, with a button that opens
 * CreateMeterReadingActivity. On view creation it reads the user and terminal saved as JSON in
 * default preferences; with no user it shows a log-in prompt and returns the bare view without
 * fetching anything. Otherwise it asks the server for readings, and handleResult turns the
 * getMeterReadings reply into MeterReadingModel items, wraps them in the inner MeterReadingAdapter
 * and attaches it to the list. The adapter formats each numeric field with the fragment's
 * locale-dependent DecimalFormat.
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
import com.evnelia.icrm.models.MeterReadingModel;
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

public class MeterReadingFragment extends Fragment implements AsyncTaskComplete {


    private final String TAG = "MeterReadingFragment";
    SharedPreferences settings;
    UserModel user;
    String token;
    Spinner spinnerProducts, spinnerWarehouse;
    Button btn_submit;
    ActionHandler actionHandler;
    EmptyRecyclerView recyclerView;
    List<MeterReadingModel> meterReadingList;
    /**
     * This uses the device's default locale with default settings, so with an English locale
     * 1234.5678 shows as "1,234.568", since at most three fraction digits are kept.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
    /**
     * Stays null until the getMeterReadings reply arrives.
     */
    MeterReadingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_meter, container, false);
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }

        // With no saved user, the request, layout manager and list are never set up, so no reply
        // can arrive; the Ok action closes the host activity.
        if (user == null) {

            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please log in", Snackbar.LENGTH_LONG);
            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            snackbar.show();
            return root;
        }
        // The token is kept in a field for the reading request below.
        token = user.getToken();
        gson = new Gson();
        json = settings.getString("terminal", "");
        TerminalModel terminal = gson.fromJson(json, TerminalModel.class);

        actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);
        // With no saved terminal, no request is made and the list stays empty.
        if(terminal != null) {
            actionHandler.getMeterReadings(token, terminal.getFk_soc());
        }
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Landscape shows two columns and portrait a single column.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
            recyclerView.setLayoutManager(gridLayoutManager);
        }else{
            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }

        // adapter is still null here; handleResult replaces it with one over the fetched readings.
        recyclerView.setAdapter(adapter);


        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));
        FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),CreateMeterReadingActivity.class);
                i.putExtra("mode", "Transfer");
                startActivity(i);
            }
        });
        return root;
    }

    public void error(String msg) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setActionTextColor(Color.WHITE )
                .show();
    }



    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result"+result);
        // A reply that comes after the user has left the screen has no screen to show on.
        if (getActivity() == null) {
            return;
        }
        // A success value other than 1 shows the reply's msg in a snackbar and stops without
        // touching the list.
        int success = result.get("success").getAsInt();

        if (success != 1){
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }

        switch (action) {
            case "getMeterReadings":
                try {
                    // Each reply rebuilds the list and the adapter; a parse error is logged and
                    // the previous adapter stays shown.
                    JsonArray readingsArray = result.get("value").getAsJsonArray();
                    meterReadingList = new ArrayList<>();
                    for (int j = 0; j < readingsArray.size(); j++) {

                        MeterReadingModel readingModel = new MeterReadingModel();
                        JsonObject obj = readingsArray.get(j).getAsJsonObject();
                        readingModel.fill(obj);
                        meterReadingList.add(readingModel);
                    }
                    adapter = new MeterReadingAdapter(getContext(), meterReadingList);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                break;
        }

    }

    /**
     * Binds MeterReadingModel items to meter_reading_list rows. It keeps the list it is given, so
     * the fragment swaps in a new adapter for each reply instead of editing the list.
     */
    public class MeterReadingAdapter extends RecyclerView.Adapter<MeterReadingAdapter.MeterReadingViewHolder> {

        private Context mContext;
        private List<MeterReadingModel> readingModelList;

        public MeterReadingAdapter(Context mContext, List<MeterReadingModel> meterReadingModelList) {
            this.mContext = mContext;
            this.readingModelList = meterReadingModelList;
        }


        @Override
        public MeterReadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meter_reading_list, parent, false);
            return new MeterReadingViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MeterReadingViewHolder holder, int position) {


            // Every numeric field goes through DECIMAL_FORMATTER, so grouping and decimal marks
            // follow the device locale.
            MeterReadingModel meterReadingModel = readingModelList.get(position);
            holder.Id = meterReadingModel.getId();
            holder.tvRef.setText(meterReadingModel.getRef());
            holder.tvReading1.setText(DECIMAL_FORMATTER.format(meterReadingModel.getMeter_1()));
            holder.tvReading2.setText(DECIMAL_FORMATTER.format(meterReadingModel.getMeter_2()));
            holder.tvReading3.setText(DECIMAL_FORMATTER.format(meterReadingModel.getMeter_3()));
            holder.tvQty.setText(DECIMAL_FORMATTER.format(meterReadingModel.getQty()));
            holder.tvQtyCash.setText(DECIMAL_FORMATTER.format(meterReadingModel.getQty_cash()));
            holder.tvQtyMpesa.setText(DECIMAL_FORMATTER.format(meterReadingModel.getQty_mpesa()));
            holder.tvQtyWaste.setText(DECIMAL_FORMATTER.format(meterReadingModel.getQty_waste()));
            holder.tvAmountVariation.setText(DECIMAL_FORMATTER.format(meterReadingModel.getAmt_variation()));
            // A reading without a date shows none, not the date a recycled row showed before.
            if(meterReadingModel.getDoc_date() != null) {
                holder.tvReadingDate.setText(DateHelper.DATE_FORMATTER.format(meterReadingModel.getDoc_date().getTime()));
            } else {
                holder.tvReadingDate.setText("");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

        @Override
        public int getItemCount() {
            // The fragment always passes the list it has just built, so the count is never read
            // from a null list.
            return readingModelList.size();
        }

        /**
         * Each holder looks up its row views once, so binding only sets text.
         */
        public class MeterReadingViewHolder extends RecyclerView.ViewHolder {
            TextView tvRef, tvReadingDate, tvReading1, tvReading2, tvReading3, tvQty, tvQtyCash, tvQtyMpesa,
                    tvQtyWaste, tvAmountVariation;
            /**
             * Set at bind time from the reading's id.
             */
            long Id;

            public MeterReadingViewHolder(View itemView) {
                super(itemView);
                tvRef = itemView.findViewById(R.id.tvRef);
                tvReadingDate = itemView.findViewById(R.id.tvReadingDate);
                tvReading1 = itemView.findViewById(R.id.tvReading1);
                tvReading2 = itemView.findViewById(R.id.tvReading2);
                tvReading3 = itemView.findViewById(R.id.tvReading3);
                tvQty = itemView.findViewById(R.id.tvQty);
                tvQtyCash = itemView.findViewById(R.id.tvQtyCash);
                tvQtyMpesa = itemView.findViewById(R.id.tvQtyMpesa);
                tvQtyWaste = itemView.findViewById(R.id.tvQtyWaste);
                tvAmountVariation = itemView.findViewById(R.id.tvAmountVariation);
            }
        }


    }
}
