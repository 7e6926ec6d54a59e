/*
 * Shows stock quantities for a chosen warehouse and lets the user open a stock-take screen. On
 * view creation it reads the stored user and terminal JSON from the default shared preferences. It
 * then fires product, warehouse and, when a terminal is stored, stock requests through an
 * ActionHandler. Every reply comes back through handleResult, keyed by its action name. A
 * warehouse reply fills the spinner and preselects the terminal's warehouse, and a stock reply
 * rebuilds the list and its adapter. The submit button asks again for the stocks of the warehouse
 * picked in the spinner.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evnelia.icrm.adapters.SimpleWarehouseAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.StockModel;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.models.Warehouse;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class StockFragment extends Fragment implements AsyncTaskComplete {

    /**
     * Log tag used when parsing a stock reply fails in handleResult.
     */
    private final String TAG = StockFragment.class.getSimpleName();

    /**
     * Session token taken from the stored user and passed to every ActionHandler request.
     */
    String token;
    /**
     * Stays unset until the first getStocks reply, and is replaced by a new adapter on every later
     * reply.
     */
    StockAdapter adapter;
    EmptyRecyclerView recyclerView;
    ActionHandler actionHandler;
    SimpleWarehouseAdapter warehouseAdapter;
    SharedPreferences settings, preferences;
    UserModel user;
    Button btn_submit;
    Spinner spinnerWarehouse;
    /**
     * Rebuilt on each getWarehouses reply and backs the spinner, so getIndex searches this same
     * data.
     */
    private ArrayList<Warehouse> arrayWarehouseList;
    /**
     * Parsed from the "terminal" preference; Gson gives null for the empty default, which skips
     * both the initial stock request and the spinner preselection.
     */
    TerminalModel terminal;

    /**
     * Holds the rows of the latest getStocks reply and is handed straight to the new StockAdapter.
     */
    List<StockModel> stockList;

    /**
     * Formats quantities in the device locale; in an English locale, 1234.5 shows as "1,234.5" and
     * 3.0 shows as "3".
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    public StockFragment() {
    }

    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        View root = inf.inflate(R.layout.fragment_stock, container, false);
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Gson gson = new Gson();
        // The user JSON is parsed only when the preference is non-empty; without it the view is
        // returned bare and no request is made.
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }
        if (user == null) {
            error("Please log in");
            return root;
        }
        token = user.getToken();

        gson = new Gson();
        json = settings.getString("terminal", "");
        terminal = gson.fromJson(json, TerminalModel.class);

        // The fragment passes itself as the callback, so all three requests below are answered in
        // handleResult, matched by action name.
        actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);
        actionHandler.getProducts(token);
        actionHandler.getWarehouses(token);
        // Loads the terminal's warehouse stock straight away so the list fills before the user
        // picks anything.
        if(terminal != null) {
            //get the warehouse based on that of the terminal
            actionHandler.getStocks(token, (terminal.getFk_entrpot()));
        }

        btn_submit = root.findViewById(R.id.btn_submit);
        spinnerWarehouse = root.findViewById(R.id.spinnerWarehouse);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null when the spinner has no items, for example before the getWarehouses reply
                // has filled it.
                Warehouse wh = (Warehouse) spinnerWarehouse.getSelectedItem();
                if(wh==null){
                    error("Fill all the fields");
                    return;
                }
                // The reply replaces the whole list through the getStocks case of handleResult.
                actionHandler.getStocks(token, wh.getId());
            }
        });


        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // in landscape use a grid layout manager  - with 2 columns
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }

        // The adapter is still unset on first creation; the list gets its real adapter when a
        // getStocks reply arrives.
        recyclerView.setAdapter(adapter);
        // if the adapter is empty then display a message
        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));

        FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "mode" extra tells CartStockMovementActivity which kind of movement to
                // build.
                Intent i = new Intent(getActivity(), CartStockMovementActivity.class);
                i.putExtra("mode", "StockTake/Correction");
                startActivity(i);
            }
        });

        return root;
    }


    /**
     * Shows a snackbar that stays until the user taps "Ok"; the empty listener only exists so that
     * tapping the action dismisses the bar.
     */
    public void error(String msg) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setActionTextColor(Color.WHITE).show();
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result" + result);
        // A reply that comes after the user has left the screen has no screen to show on.
        if (getActivity() == null) {
            return;
        }

        if (result.get("success").getAsInt() != 1) {
            //Display the error message returned by the server
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }

        switch (action) {
            case "getStocks":
                try {
                    // Each element needs id, label, ref, product_id and qty; any missing or
                    // mistyped field throws, is logged, and leaves the old list on screen.
                    JsonArray stocksArray = result.get("value").getAsJsonArray();
                    stockList = new ArrayList<>();
                    for (int i = 0; i < stocksArray.size(); i++) {

                        StockModel stock = new StockModel();
                        JsonObject obj = stocksArray.get(i).getAsJsonObject();

                        stock.setId(obj.get("id").getAsInt());
                        stock.setLabel(obj.get("label").getAsString());
                        stock.setRef(obj.get("ref").getAsString());
                        stock.setProductId(obj.get("product_id").getAsInt());
                        stock.setQty(obj.get("qty").getAsDouble());

                        stockList.add(stock);
                    }

                    // A new adapter is built each time instead of updating the old one, because
                    // stockList is a new list object on every reply.
                    adapter = new StockAdapter(getContext(), stockList);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                break;
            case "getWarehouses":

                // Each warehouse needs id, label and ref; the spinner gets a fresh adapter over
                // the rebuilt list.
                arrayWarehouseList = new ArrayList<>();
                JsonArray warehouseArray = result.get("value").getAsJsonArray();
                for (int i = 0; i < warehouseArray.size(); i++) {
                    Warehouse warehouse = new Warehouse();
                    JsonObject obj = warehouseArray.get(i).getAsJsonObject();

                    warehouse.setId(obj.get("id").getAsInt());
                    warehouse.setLabel(obj.get("label").getAsString());
                    warehouse.setRef(obj.get("ref").getAsString());

                    arrayWarehouseList.add(warehouse);
                }

                warehouseAdapter = new SimpleWarehouseAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayWarehouseList);
                spinnerWarehouse.setAdapter(warehouseAdapter);
                // Selects the terminal's warehouse, so the submit button reloads the same
                // warehouse as the initial request unless the user changes it.
                if (terminal != null) {
                    spinnerWarehouse.setSelection(getIndex(spinnerWarehouse, terminal.getFk_entrpot()));
                }
                break;
            case "postMovement":
                // Expects the message nested as value.success.message and shows it briefly.
                JsonObject succ = result.get("value").getAsJsonObject();
                Toast.makeText(getActivity(), succ.get("success").getAsJsonObject().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Scans the spinner's adapter for the Warehouse with the given id and returns its position, or
     * 0 when none matches. For ids [3, 7, 9], id 7 gives 1, while id 5 falls back to 0, the first
     * warehouse.
     */
    private int getIndex(Spinner spinner, int id) {
        int index = 0;
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {

            Warehouse warehouse = (Warehouse) adapter.getItem(i);
            int pKey = warehouse.getId();
            if (pKey == id) {
                index = i;
                break;
            }

        }

        return index;
    }

    /**
     * Binds one StockModel per row and colours the quantity by its sign.
     */
    public class StockAdapter extends RecyclerView.Adapter<StockAdapter.StockViewHolder> {

        private Context mContext;
        private List<StockModel> stockList;

        public class StockViewHolder extends RecyclerView.ViewHolder {
            TextView tvRef, tvLabel, tvQty;
            View colorStripView;
            /**
             * Copied from the bound stock's id on each bind.
             */
            long Id;

            public StockViewHolder(View view) {
                super(view);

                tvRef = view.findViewById(R.id.tvRef);
                tvLabel = view.findViewById(R.id.tvLabel);
                tvQty = view.findViewById(R.id.tvQty);
                colorStripView = view.findViewById(R.id.color_strip);
            }
        }

        /**
         * Keeps the given list itself, so the row count follows that list.
         */
        public StockAdapter(Context mContext, List<StockModel> stockList) {
            this.mContext = mContext;
            this.stockList = stockList;
        }

        @Override
        public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stock_list, parent, false);

            return new StockViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final StockViewHolder holder, int position) {
            StockModel stockModel = stockList.get(position);

            holder.Id = stockModel.getId();
            holder.tvRef.setText(stockModel.getRef());
            holder.tvLabel.setText(stockModel.getLabel());
            // Formats with the fragment's locale formatter shared by all rows.
            holder.tvQty.setText(DECIMAL_FORMATTER.format(stockModel.getQty()));
            // Zero and negative quantities show red and only positive ones show green; for
            // example, 0 gives red and 0.5 gives green.
            int colorCode = Color.RED;
            if (stockModel.getQty() > 0) {
                colorCode = Color.GREEN;
            }
            holder.tvQty.setTextColor(colorCode);
            holder.colorStripView.setBackgroundColor(colorCode);
            // Rows react to taps but do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }


        @Override
        public int getItemCount() {
            return stockList.size();
        }
    }
}
