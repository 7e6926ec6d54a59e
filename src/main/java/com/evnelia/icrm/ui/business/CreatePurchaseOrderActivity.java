/*
 * Collects the items already in the shared purchase cart, lets the user choose a supplier and a
 * delivery date and time, and submits them as a purchase order in two server steps. onCreate loads
 * the user from preferences and asks ActionHandler for suppliers and the user's shop. Replies
 * arrive in handleResult by action name: suppliers fill the spinner, and the shop name replaces
 * the ship address. Placing an order posts it, and a successful post with a positive ID triggers
 * validation. A successful validation clears the cart state held in static fields of
 * CheckOutPurchaseOrderActivity, BuyingProductAdapter and CartPurchaseOrderActivity.
 */
package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.BuyingProductAdapter;
import com.evnelia.icrm.adapters.CartAdapter;
import com.evnelia.icrm.adapters.ThirdPartyAdapter;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.Contact;
import com.evnelia.icrm.models.PurchaseOrderCart;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.ThirdPartyModel;
import com.evnelia.icrm.models.UpdateGrandTotal;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;

public class CreatePurchaseOrderActivity extends AppCompatActivity implements
        CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener,
        AsyncTaskComplete, UpdateGrandTotal {

    private final String TAG = "CreatePurchaseOrderActivity";
    /**
     * Formats the cart total with the default locale's grouping and decimal symbols; the cast
     * relies on NumberFormat.getInstance returning a DecimalFormat.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    ProgressBar simpleProgressBar;

    ArrayList<Contact> contacts = new ArrayList<Contact>();
    ArrayList<StringWithTag> contactsArray = new ArrayList<StringWithTag>();
    ArrayAdapter<StringWithTag> spinnerContactsAdapter;

    UserModel user;
    private ThirdPartyModel currentShop;

    ThirdPartyAdapter thirdPartyAdapter;
    ArrayList<ThirdPartyModel> suppliersList = new ArrayList<>();

    ActionHandler actionHandler;

    Spinner spinnerOrderFrom;
    CartAdapter cartAdapter;
    RecyclerView cartRecyclerView;
    TextView grand_total_cart, total_amount;
    TextView delivery_date, delivery_date_time;
    TextView tvShipAddress;
    String socname, shopname;
    SharedPreferences settings;

    /**
     * mDate and mTime end up as the same Calendar object (see onCreate), so the date picker and
     * the time picker both change one instance, each touching only its own fields.
     */
    private Calendar mDate;
    private Calendar mTime;

    LinearLayout btnPlaceOrder;
    PurchaseOrderCart order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_purchase_order);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        Gson gson = new Gson();
        // The user is stored as Gson JSON under the "user" key and is only deserialized when that
        // string is non-empty.
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }
        // With no user stored (e.g. after a log out) there is no server to ask: sign in first.
        if (user == null) {
            startActivity(new Intent(this, Sign_in.class));
            finish();
            return;
        }

        // Both requests run asynchronously and report back through handleResult as "getSuppliers"
        // and "getShop"; until then the spinner is empty and the ship address shows the stored
        // shop name.
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);
        actionHandler.getSuppliers(user.getToken());

        // A socid of zero or less skips the shop lookup, so the ship address keeps the "shopname"
        // preference or its default text.
        if (user.getSocid() > 0) {
            actionHandler.getShop(user.getToken(), user.getSocid());
        }

        socname = settings.getString("socname", "No Company set");
        shopname = settings.getString("shopname", "No Shop set");

        simpleProgressBar = findViewById(R.id.simpleProgressBar);
        spinnerOrderFrom = findViewById(R.id.spinnerOrderFrom);
        tvShipAddress = findViewById(R.id.tvShipAddress);
        tvShipAddress.setText(shopname);

        delivery_date = findViewById(R.id.delivery_date);
        delivery_date_time = findViewById(R.id.delivery_date_time);

        total_amount = findViewById(R.id.total_amount);
        grand_total_cart = findViewById(R.id.grand_total_cart);

        btnPlaceOrder = findViewById(R.id.btnPlaceOrder);

        // Both views read the static total left by the checkout screen: the first is formatted by
        // locale, the second is plain String.valueOf, so 1234.5 may show as "1,234.5" and
        // "1234.5".
        total_amount.setText(DECIMAL_FORMATTER.format(CheckOutPurchaseOrderActivity.grandTotalplus));
        grand_total_cart.setText(String.valueOf(CheckOutPurchaseOrderActivity.grandTotalplus));

        Date dateNow = new Date (System.currentTimeMillis());
        delivery_date.setText(DateHelper.DATE_FORMATTER.format(dateNow));
        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(dateNow));

        // One Calendar holding the current moment serves as both date and time source, so an
        // untouched delivery slot defaults to when the screen opened.
        mTime = mDate = Calendar.getInstance();

        cartRecyclerView = findViewById(R.id.recycler_view_cart);
        // The adapter gets the same static list that is later sent as order lines, and this
        // activity is passed as the UpdateGrandTotal callback.
        cartAdapter = new CartAdapter(CheckOutPurchaseOrderActivity.temparraylist, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        cartRecyclerView.setLayoutManager(mLayoutManager);
        cartRecyclerView.setAdapter(cartAdapter);

        delivery_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the displayed text cannot be parsed, dateMillis stays 0 and the picker opens
                // at the epoch date instead of the shown date.
                long dateMillis = 0;
                try {
                    Date date = DateHelper.DATE_FORMATTER.parse(delivery_date.getText().toString());
                    dateMillis = date.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis);
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(CreatePurchaseOrderActivity.this)
                        .setPreselectedDate(year, monthOfYear, dayOfMonth);
                datePickerDialog.show(CreatePurchaseOrderActivity.this.getSupportFragmentManager(), "date_picker_fragment");
            }
        });

        delivery_date_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Parsing a time-only string gives a moment on the epoch day; only the hour and
                // minute are read from it to preset the radial picker.
                long timeMillis = 0;
                try {
                    Date date = DateHelper.TIME_FORMATTER.parse(delivery_date_time.getText().toString());
                    timeMillis = date.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeMillis);
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(CreatePurchaseOrderActivity.this)
                        .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

                timePickerDialog.show(CreatePurchaseOrderActivity.this.getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });

        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                simpleProgressBar.setVisibility(View.VISIBLE);

                // getSelectedItem is null while the spinner has no items, for example before the
                // supplier list has arrived or when the server returned none.
                ThirdPartyModel supplier = (ThirdPartyModel) spinnerOrderFrom.getSelectedItem();

                Gson gson = new Gson();
                String json = settings.getString("terminal", "");
                // Gson returns null for the empty default string, so a missing "terminal"
                // preference takes the first error branch.
                TerminalModel terminal = gson.fromJson(json, TerminalModel.class);

                if ((terminal == null)) {
                    error("Terminal/Shop not set.  Go to settings");
                }
                else if ((supplier == null)) {
                    error("Fill all data");
                }
                else {
                    // An empty cart posts nothing and only shows a toast.
                    if (CheckOutPurchaseOrderActivity.temparraylist.size() > 0) {

                        order = new PurchaseOrderCart();

                        // Takes the date fields from mDate and the time fields from mTime; picking
                        // day 5 of month index 2 and 14:30 gives that day at 14:30, with the
                        // seconds left from when the screen opened.
                        Calendar cal = new GregorianCalendar(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH),
                                mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE), mTime.get(Calendar.SECOND));


                        // The order date is the moment captured in onCreate, not the moment the
                        // button was pressed.
                        order.orderDate = dateNow;
                        order.deliveryDate = cal.getTime();
                        order.socid = supplier.getId();
                        order.fk_project = terminal.getFk_project();
                        // The order holds a reference to the static cart list, not a copy, so
                        // clearing that list after validation also empties these lines.
                        order.lines = CheckOutPurchaseOrderActivity.temparraylist;

                        Log.d(TAG, "order = " + order.toString());

                        // Step 1 of 3; with a bar maximum of 100 this is round(1/3*100) = 33.
                        setSimpleProgressBar(1, 3);
                        actionHandler.postPurchaseOrder(user.getToken(), order);
                    }
                    else {
                        Toast.makeText(CreatePurchaseOrderActivity.this,
                                "Order not placed. No items.  Please go back to cart and pick items",
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Shows an indefinite Snackbar that stays until the user taps Ok; the empty listener still
     * lets the action button dismiss it.
     */
    public void error(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setActionTextColor(Color.WHITE)
                .show();
    }

    /**
     * Sets the progress value of the simple progress bar
     * @param progress - current step, from 0 to steps
     * @param steps - total number of steps
     */
    private void setSimpleProgressBar(int progress, int steps){
        // Progress above steps is ignored; otherwise the fraction is scaled to the bar's maximum,
        // so 2 of 3 on a max of 100 gives 67.
        if(progress<=steps){
            int progressPercent = Math.round((float) progress / steps * simpleProgressBar.getMax());
            Log.d(TAG, "setProgress=" +progressPercent + "%");
            // The boolean argument animates the change instead of jumping.
            simpleProgressBar.setProgress(progressPercent, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // This calendar is only used to format the label; the picked values are written into the
        // shared mDate fields.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);

        delivery_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // Year, month and day of zero are placeholders, since only the hour and minute are
        // formatted for display.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);

        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        mTime.set(Calendar.HOUR_OF_DAY , hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }

    /*
     * Updates UI
     */
    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // Every reply must carry a "success" field; 1 selects the branch for the action named by
        // the caller, anything else shows an error.
        if (result.get("success").getAsInt() == 1) {
            int order_id;

            switch (action) {
                case "postPurchaseOrder":
                    // The post reply's "value" is the new order ID; only a positive ID is stored
                    // on the order and sent for validation, which moves the bar to step 2.
                    order_id = result.get("value").getAsInt();

                    if (order_id > 0) {
                        order.orderID = order_id;

                        setSimpleProgressBar(2, 3);
                        actionHandler.validatePurchaseOrder(user.getToken(), order_id);
                    }
                    else {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),  "Posting order not successful", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    break;
                case "validatePurchaseOrder":
                    // Resets the static cart state shared with the product, checkout and cart
                    // screens, so each starts empty after the order is accepted.
                    BuyingProductAdapter.cartModels.clear();
                    CheckOutPurchaseOrderActivity.temparraylist.clear();
                    CartPurchaseOrderActivity.cart_count = 0;

                    setSimpleProgressBar(3, 3);
                    // The order number shown is the param passed back by ActionHandler with the
                    // validation reply.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Order# " + param + " successfully posted", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Ok opens the cart screen and finishes this one, so Back does not
                            // return to the submitted order.
                            startActivity(new Intent(CreatePurchaseOrderActivity.this, CartPurchaseOrderActivity.class));
                            CreatePurchaseOrderActivity.this.finish();
                        }
                    });
                    snackbar.show();
                    break;
                case "getShop":
                    currentShop = new ThirdPartyModel();

                    // The shop reply's "value" object fills a ThirdPartyModel, whose name
                    // overwrites socname and the ship address text.
                    JsonObject jsonObject = result.get("value").getAsJsonObject();
                    currentShop.fill(jsonObject);

                    socname = currentShop.getName();

                    tvShipAddress.setText(socname);
                    break;
                case "getSuppliers":
                    JsonArray resultsArray = result.get("value").getAsJsonArray();

                    // Each reply appends to suppliersList without clearing it, so a repeated
                    // response would list suppliers twice.
                    for (int j = 0; j < resultsArray.size(); j++) {

                        ThirdPartyModel supplier = new ThirdPartyModel();

                        supplier.setId(resultsArray.get(j).getAsJsonObject().get("id").getAsInt());

                        supplier.setName(resultsArray.get(j).getAsJsonObject().get("name").getAsString());
                        // The server sends the "client" and "fournisseur" flags as integers; only
                        // 1 counts as true.
                        supplier.setClient((resultsArray.get(j).getAsJsonObject().get("client").getAsInt()) == 1);
                        supplier.setVendor((resultsArray.get(j).getAsJsonObject().get("fournisseur").getAsInt()) == 1);

                        // JSON null fk_account or fk_project values are skipped, leaving the
                        // model's defaults.
                        if (!resultsArray.get(j).getAsJsonObject().get("fk_account").isJsonNull()) {
                            supplier.setFk_account(resultsArray.get(j).getAsJsonObject().get("fk_account").getAsInt());
                        }
                        if (!resultsArray.get(j).getAsJsonObject().get("fk_project").isJsonNull()) {
                            supplier.setFk_project(resultsArray.get(j).getAsJsonObject().get("fk_project").getAsInt());
                        }

                        suppliersList.add(supplier);

                    }
                    // A new adapter is built over the filled list and set on the spinner; this
                    // makes getSelectedItem return a supplier.
                    thirdPartyAdapter = new ThirdPartyAdapter(this, android.R.layout.simple_spinner_item, suppliersList);
                    spinnerOrderFrom.setAdapter(thirdPartyAdapter);

                    break;
            }

        }
        else {
            Log.d(TAG, "resutls = " + result.toString());
            // A failed reply must contain "msg"; when it is JSON null, the whole reply is shown
            // instead.
            if (!result.get("msg").isJsonNull()) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                        "Error: "+ result.get("msg").getAsString(), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbar.show();
            }
            else {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Error: " + result.toString(), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbar.show();
            }
        }

    }

    /**
     * Case-insensitive linear search of the spinner's StringWithTag keys; it returns the first
     * match, or 0 when nothing matches, which looks the same as a match at position 0.
     */
    private int getIndex(Spinner spinner, String myString){
        int index = 0;
        // The adapter must hold StringWithTag items, otherwise the cast inside the loop throws.
        ArrayAdapter arrayAdapter = (ArrayAdapter)spinner.getAdapter();

        for (int i = 0; i < arrayAdapter.getCount(); i++) {
            StringWithTag item = (StringWithTag) arrayAdapter.getItem(i);
            if (item.getKey().equalsIgnoreCase(myString)){
                index = i;
                // Moving i past the count ends the loop at the first match, like a break.
                i = arrayAdapter.getCount() + 1;
            }
        }

        return index;
    }

    /**
     * Called back through UpdateGrandTotal when the cart changes; it writes the total to this
     * screen's total labels, to grandTotalplus (which this screen shows when opened again) and, raw,
     * to the checkout screen's static grandTotal view, and ignores cart_count.
     */
    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {

        CheckOutPurchaseOrderActivity.grandTotalplus = cart_total;
        total_amount.setText(DECIMAL_FORMATTER.format(cart_total));
        grand_total_cart.setText(String.valueOf(cart_total));
        CheckOutPurchaseOrderActivity.grandTotal.setText(String.valueOf(cart_total));
    }
}
