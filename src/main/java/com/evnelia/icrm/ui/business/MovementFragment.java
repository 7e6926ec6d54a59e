/*
 * Shows a warehouse's stock movements for one product, using a server reached through
 * ActionHandler. When its view is created it reads the stored user and terminal, then asks for
 * products and warehouses. Each reply comes back through handleResult, which switches on the
 * action name: the product and warehouse lists fill two spinners, and the movement list fills the
 * RecyclerView. The fields set in onCreateView (token, spinners, recycler view) are shared with
 * the callbacks, so replies are only drawn once the view exists. The inner adapter turns each
 * movement into a row, coloured by the sign of its quantity.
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
import com.evnelia.icrm.adapters.SimpleProductsAdapter;
import com.evnelia.icrm.adapters.SimpleWarehouseAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.models.StockMovementModel;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.models.Warehouse;
import com.evnelia.icrm.ui.util.DateHelper;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Both the screen and the receiver of server replies: ActionHandler gets this fragment as its
 * callback, so every request it makes ends in handleResult.
 */
public class MovementFragment extends Fragment implements AsyncTaskComplete{
    ActionHandler actionHandler;
    /**
     * Replaced with a fresh list each time a movement reply is parsed, never appended to.
     */
    List<StockMovementModel> movements;
    /**
     * Stays null until the first movement reply builds it.
     */
    StockMovementAdapter adapter;
    SimpleProductsAdapter productsAdapter;
    SimpleWarehouseAdapter warehouseAdapter;
    UserModel user;
    /**
     * Read from the "terminal" preference; its warehouse id picks the default warehouse once the
     * warehouse list arrives.
     */
    TerminalModel terminal;
    /**
     * Session token taken from the stored user and sent with every request.
     */
    String token;
    Button btn_submit;
    EmptyRecyclerView recyclerView;
    SharedPreferences settings;
    private ArrayList<ProductModel> arrayProductsList;
    private ArrayList<Warehouse> arrayWarehouseList;

    Spinner spinnerProducts,  spinnerWarehouse;

    private final String TAG = "MovementFragment";
    /**
     * Uses the device's default locale, so grouping and decimal marks follow that locale. For
     * example, a quantity of 1234 is shown as "1,234" in a US locale.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    public MovementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_movement, container, false);

        // The stored user and terminal are JSON strings written under the keys "user" and
        // "terminal", turned back into objects with Gson.
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // An empty stored value leaves user unset; the token and server address below are read
        // from it.
        if(!json.equals("")){
            user = gson.fromJson(json, UserModel.class);
        }

        token = user.getToken();
        gson = new Gson();
        terminal = gson.fromJson(settings.getString("terminal", ""), TerminalModel.class);
        // The handler is bound to the server the user logged into, and to this fragment for
        // results.
        actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);
        // Both lists are requested at once, with no set order; each reply fills its own spinner
        // independently in handleResult.
        actionHandler.getProducts( token);
        actionHandler.getWarehouses(token);
        btn_submit = root.findViewById(R.id.btn_submit);
        spinnerProducts = root.findViewById(R.id.spinnerProducts);
        spinnerWarehouse = root.findViewById(R.id.spinnerWarehouse);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getSelectedItem gives null while a spinner has no adapter or no items, for
                // example before the lists have loaded. That case falls through to the error
                // message.
                ProductModel prod = (ProductModel) spinnerProducts.getSelectedItem();
                Warehouse wh = (Warehouse) spinnerWarehouse.getSelectedItem();
                if (prod != null && wh != null) {

                    // Asks for the movements of the selected product in the selected warehouse.
                    // They are parsed in handleResult under the "getStockMovements" action.
                    actionHandler.getStockMovements( token, wh.getId(), prod.getProductId());
                } else {
                    error("Fill all the fields");
                }
            }
        });


            //define the recycler view
        recyclerView = root.findViewById(R.id.recycler_view);
        // Lets RecyclerView skip re-measuring itself when item contents change.
        recyclerView.setHasFixedSize(true);

        // use a grid layout manager in landscape, a linear one otherwise
        if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape gets two columns of rows; any other orientation gets a single vertical
            // list.
            int numberOfColumns = 2;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }

        //Set the custom adapter
        recyclerView.setAdapter(adapter);

        // The layout's empty_view is handed to the custom recycler view, to be shown when it has
        // no rows.
        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));

        FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the cart screen with the mode extra set to "Transfer".
                Intent i = new Intent(getActivity(), CartStockMovementActivity.class);
                i.putExtra("mode", "Transfer");

                startActivity(i);
            }
        });

        return root;
    }

    public void error(String msg) {

        // An indefinite Snackbar stays until dismissed. The "Ok" action has an empty handler
        // because tapping a Snackbar action already dismisses it.
        Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setActionTextColor(Color.WHITE)
                .show();

    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {

        System.out.println("This is the result" + result);
        // A reply that comes after the user has left the screen has no screen to show on.
        if (getActivity() == null) {
            return;
        }
        // A success value of 1 means the "value" member holds the payload. Any other value shows
        // the server's "msg" text instead.
        if (result.get("success").getAsInt() == 1) {


            switch(action) {

                case "getProducts":

                    // Each reply builds a new list, so a later reply replaces the spinner's
                    // contents rather than adding to them.
                    arrayProductsList = new ArrayList<ProductModel>();
                    JsonArray array = result.get("value").getAsJsonArray();
                    for (int j = 0; j < array.size(); j++) {
                        ProductModel prod = new ProductModel();
                        JsonObject obj = array.get(j).getAsJsonObject();
                        prod.setProductId(obj.get("id").getAsInt());
                        prod.setProductName(obj.get("label").getAsString());
                        prod.setProductCode(obj.get("ref").getAsString());
                        // price_ttc is read as a double into the product's selling price.
                        prod.setSellingPrice(obj.get("price_ttc").getAsDouble());
                        arrayProductsList.add(prod);
                    }

                    productsAdapter = new SimpleProductsAdapter(
                            getActivity(),
                            android.R.layout.simple_spinner_item,
                            arrayProductsList
                    );
                    spinnerProducts.setAdapter(productsAdapter);

                    break;

                case "getStockMovements":
                    // Any parse failure in this block, such as a missing member or a wrong type,
                    // is logged and leaves the current list on screen.
                    try {
                        JsonArray movResponse = result.get("value").getAsJsonArray();
                        movements = new ArrayList<>();
                        for (int j = 0; j < movResponse.size(); j++) {
                            StockMovementModel mov = new StockMovementModel();
                            JsonObject obj = movResponse.get(j).getAsJsonObject();
                            // datem may be JSON null or an empty string; both leave the movement's
                            // date unset, and its row then shows no date.
                            if(!obj.get("datem").isJsonNull() && !obj.get("datem").getAsString().isEmpty()){
                                long timeSeconds = movResponse.get(j).getAsJsonObject().get("datem").getAsLong();
                                // datem is taken as seconds and multiplied by 1000 for Date, which
                                // expects milliseconds. A value of 60 becomes 60000 ms.
                                mov.setDatem(new Date(timeSeconds * 1000));
                            }
                            mov.setId(obj.get("id").getAsInt());
                            // inventorycode and origintype may be JSON null and are only set when
                            // present. The other members are read unconditionally.
                            if(!obj.get("inventorycode").isJsonNull()) {
                                mov.setInventorycode(obj.get("inventorycode").getAsString());
                            }

                            mov.setLabel(obj.get("label").getAsString());
                            if(!obj.get("origintype").isJsonNull()){
                                mov.setOrigintype(obj.get("origintype").getAsString());
                            }
                            mov.setPrice(obj.get("price").getAsDouble());
                            mov.setProduct_id(obj.get("product_id").getAsInt());
                            mov.setQty(obj.get("qty").getAsInt());
                            mov.setType(obj.get("type").getAsInt());
                            mov.setWarehouse_id(obj.get("warehouse_id").getAsInt());
                            movements.add(mov);
                        }
                        // A new adapter is built around the new list and swapped in, replacing any
                        // earlier one.
                        adapter = new StockMovementAdapter(getContext(),movements);
                        recyclerView.setAdapter(adapter);

                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    break;

                case "getWarehouses":
                    arrayWarehouseList = new ArrayList<Warehouse>();
                    JsonArray wArray = result.get("value").getAsJsonArray();
                    for (int j = 0; j < wArray.size(); j++) {
                        Warehouse warehouse = new Warehouse();
                        JsonObject obj = wArray.get(j).getAsJsonObject();
                        warehouse.setId(obj.get("id").getAsInt());
                        warehouse.setLabel(obj.get("label").getAsString());
                        warehouse.setRef(obj.get("ref").getAsString());
                        arrayWarehouseList.add(warehouse);
                    }

                    warehouseAdapter = new SimpleWarehouseAdapter(
                            getActivity(),
                            android.R.layout.simple_spinner_item,
                            arrayWarehouseList
                    );
                    spinnerWarehouse.setAdapter(warehouseAdapter);
                    if(terminal != null) {
                        // Preselects the terminal's warehouse. When its id is not in the list,
                        // getIndex falls back to the first entry.
                        spinnerWarehouse.setSelection(getIndex(spinnerWarehouse, terminal.getFk_entrpot()));
                    }
                    break;
                case "postMovement":
                    // The message sits two levels deep, under value.success.message.
                    JsonObject succ = result.get("value").getAsJsonObject();

                    Toast.makeText(getActivity(), succ.get("success").getAsJsonObject().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    break;

            }
        } else {
            // Failure replies show the server's "msg" text for a long duration.
            Snackbar mySnackbar = Snackbar.make( getActivity().findViewById(android.R.id.content),
                    result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            mySnackbar.show();
        }

    }

    /**
     * Scans the spinner's items in order and returns the position of the first warehouse whose id
     * matches. It returns 0 when none matches or the list is empty. For example, ids [3, 7, 9] and
     * id 7 give 1, and id 5 gives 0.
     */
    private int getIndex(Spinner spinner, int id) {
        // The items are cast to Warehouse, so this only suits the warehouse spinner.
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();

        for(int i = 0; i < adapter.getCount(); i++){
            Warehouse item = (Warehouse) adapter.getItem(i);
            if(item.getId() == id){
                return i;
            }
        }

        return 0;
    }
    /**
     * Renders the parsed movements as rows. It keeps the list it is given and reads it on every
     * bind, so that list must not change without a notify call.
     */
    public class StockMovementAdapter extends RecyclerView.Adapter<StockMovementAdapter.StockMovementViewHolder> {

        private Context mContext;
        private List<StockMovementModel> stockMovementList;

        public StockMovementAdapter(Context mContext, List<StockMovementModel> stockMovementList) {
            this.mContext = mContext;
            this.stockMovementList = stockMovementList;
        }

        @Override
        public StockMovementViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stock_movement_list, parent, false);
            return new StockMovementViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(StockMovementViewHolder holder, int position) {

            final StockMovementModel movementModel = stockMovementList.get(position);
            // The movement id is kept on the holder next to its views.
            holder.Id = movementModel.getId();  //Id of stock movement
            holder.tvLabel.setText(movementModel.getLabel());
            // Quantities go through the fragment's locale formatter.
            holder.tvQty.setText(DECIMAL_FORMATTER.format(movementModel.getQty()));

            // Only a movement with a parsed date gets its date text set.
            if (movementModel.getDatem() != null) {

                holder.tvMovementDate.setText(DateHelper.DATE_FORMATTER.format(movementModel.getDatem().getTime()));
            }

            // Positive quantities are green; zero and negative ones are red. For example, 5 is
            // green and -3 is red. The same colour is used for the quantity text and the side
            // strip.
            int colorCode = movementModel.getQty() > 0 ? Color.GREEN : Color.RED;
            holder.tvQty.setTextColor(colorCode);
            holder.colorStripView.setBackgroundColor(colorCode);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });

        }

        @Override
        public int getItemCount() {
            // The row count is the size of the list given to this adapter.
            return stockMovementList.size();
        }

        /**
         * Keeps the row's views, found once when the row is inflated, so binding does not search
         * the layout again.
         */
        public class StockMovementViewHolder extends RecyclerView.ViewHolder {
            TextView tvMovementDate, tvLabel, tvQty;
            View colorStripView;
            /**
             * Set on each bind to the movement's id.
             */
            long Id;

            public StockMovementViewHolder(View view) {
                super(view);
                tvMovementDate = view.findViewById(R.id.tvMovementDate);
                tvLabel = view.findViewById(R.id.tvLabel);
                tvQty = view.findViewById(R.id.tvQty);
                colorStripView = view.findViewById(R.id.color_strip);
            }
        }
    }
}
