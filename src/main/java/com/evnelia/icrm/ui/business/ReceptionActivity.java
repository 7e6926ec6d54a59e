/*
 * Shows one supplier reception passed in through the intent and lets the user adjust its date and
 * time. onCreate restores the logged-in user from shared preferences and fires up to three server
 * requests through ActionHandler: shipping methods, the vendor, and the user's shop when it has
 * one. It then fills the header fields and the line list from the ReceptionModel. Server replies
 * come back through handleResult, which routes each one by its action name to the view it updates,
 * or shows the error in a snackbar. The date and time text views open picker dialogs whose
 * callbacks rewrite the text and store the chosen parts in mDate and mTime.
 */
package com.evnelia.icrm.ui.business;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.evnelia.icrm.adapters.ReceptionLineAdapter;
import com.evnelia.icrm.adapters.ShippingMethodAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ReceptionModel;
import com.evnelia.icrm.models.ShippingMethod;
import com.evnelia.icrm.models.ThirdPartyModel;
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

/**
 * Acts as its own listener for both picker dialogs and for ActionHandler's replies, so every
 * callback lands on this one instance and works on its fields.
 */
public class ReceptionActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener, RadialTimePickerDialogFragment.OnTimeSetListener, AsyncTaskComplete {

    private final String TAG = "ReceptionActivity";
    SharedPreferences settings;
    UserModel user;
    /**
     * Formats total_ttc with the grouping and decimal separators of the device locale; the cast
     * relies on getInstance returning a DecimalFormat.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    ActionHandler actionHandler;
    ShippingMethodAdapter shippingMethodAdapter;
    ReceptionLineAdapter adapter;

    /**
     * Both start from stored preferences with fallback text; socname is later overwritten with the
     * shop's name when getShop replies.
     */
    String socname, shopname;

    ProgressBar simpleProgressBar;

    /**
     * Hold the chosen date and time; populateViews sets them to the current moment, and each
     * picker callback changes only its own calendar fields.
     */
    private Calendar mDate;
    private Calendar mTime;

    TextView tvCompany, tvShipAddress, tvRef_supplier, tvDriver;
    Spinner spinnerShippingMethod;
    TextView reception_date, reception_date_time, total_amount;

    private ArrayList<ShippingMethod> shippingMethodList;
    private ThirdPartyModel vendor, currentShop;

    ReceptionModel receptionModel;
    RecyclerView recycler_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reception);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The reception must arrive as a Serializable extra under "RECEPTION"; every later step
        // reads it, so the extra is required.
        receptionModel = (ReceptionModel) getIntent().getSerializableExtra("RECEPTION");

        // get the user
        // restore the shared preferences
        Gson gson = new Gson();
        // The user is stored as JSON under "user"; ActionHandler needs its server and token, so a
        // logged-in user must have been saved before this screen opens.
        String userJson = settings.getString("user", "");
        if(!userJson.equals("")) {
            user = gson.fromJson(userJson, UserModel.class);
        }
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);

        // get shipping methods
        actionHandler.getShippingMethods(user.getToken());

        // get vendor
        actionHandler.getVendor(user.getToken(), receptionModel.socid);

        // get company/shop
        if(user.getSocid() > 0) actionHandler.getShop(user.getToken(), user.getSocid());

        // Without a shop reply the ship address keeps the stored shopname, or the fallback text
        // when none was stored.
        socname = settings.getString("socname", "No Company set");
        shopname = settings.getString("shopname", "No Shop set");

        // simple progress bar
        simpleProgressBar = findViewById(R.id.simpleProgressBar);

        // setup widgets
        tvCompany = findViewById(R.id.tvCompany);
        tvShipAddress = findViewById(R.id.tvShipAddress);
        tvShipAddress.setText(shopname);
        spinnerShippingMethod = findViewById(R.id.spinnerShippingMethod);
        tvRef_supplier = findViewById(R.id.tvRef_supplier);
        tvDriver= findViewById(R.id.tvDriver);
        reception_date = findViewById(R.id.reception_date);
        reception_date_time = findViewById(R.id.reception_date_time);
        total_amount = findViewById(R.id.total_amount);
        // Runs only after every view above has been looked up, since it writes into them.
        populateViews();

        // set date listener
        reception_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefills the picker from the text already shown; if that text does not parse,
                // date stays 0 and the picker opens on the epoch day in the default time zone.
                long date = 0;
                try {
                    Date d = DateHelper.DATE_FORMATTER.parse(reception_date.getText().toString());
                    date = d.getTime();
                }catch(ParseException pe) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }
                // display picker with default date
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(date);
                int year = cal.get(Calendar.YEAR);
                int monthOfYear = cal.get(Calendar.MONTH);
                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(ReceptionActivity.this)
                        .setPreselectedDate(year, monthOfYear, dayOfMonth);

                // show dialog
                cdp.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });

        reception_date_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only HOUR_OF_DAY and MINUTE are read from the parsed value; on a parse failure
                // time stays 0 and the dial starts at the epoch's hour in the default time zone.
                long time = 0;
                try {
                    Date d = DateHelper.TIME_FORMATTER.parse(reception_date_time.getText().toString());
                    time = d.getTime();
                }catch(ParseException pe) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }
                // display picker with default time
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);

                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(ReceptionActivity.this)
                        .setStartTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                // Show dialog
                rtpd.show(getSupportFragmentManager(), "time_picker_dialog_fragment");

            }
        });

    }

    private void populateViews() {
        // The date and time views both format the same date_reception value, split by the two
        // DateHelper formatters.
        total_amount.setText(DECIMAL_FORMATTER.format(receptionModel.total_ttc));
        reception_date.setText(DateHelper.DATE_FORMATTER.format(receptionModel.date_reception));
        reception_date_time.setText(DateHelper.TIME_FORMATTER.format(receptionModel.date_reception));
        mDate = mTime = Calendar.getInstance();
        tvDriver.setText(receptionModel.note_private);
        tvRef_supplier.setText(receptionModel.ref_supplier);

        // get the recycler view
        recycler_view = findViewById(R.id.recycler_view);
        // Lines come straight from the model and are shown in model order in a vertical list.
        adapter = new ReceptionLineAdapter(this, receptionModel.lines);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(adapter);

    }

    public void error(String msg) {
        // Indefinite duration keeps the message until the user taps Ok; the empty listener is
        // still needed for the action button to appear, and tapping it dismisses the snackbar.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    private void setSimpleProgressBar(int count, int item_count) {
        // Progress is only set while count does not exceed item_count. Example: count 3 of 4 with
        // a max of 100 gives 0.75 * 100 = 75; with both at 0 the ratio is NaN and Math.round turns
        // it into 0.
        if(count <= item_count) {
            // integer division would truncate the ratio to 0 or 1
            int progress = Math.round(((float) count / item_count) * simpleProgressBar.getMax());
            Log.d(TAG, "setProgress=" + progress + "%");
            simpleProgressBar.setProgress(progress, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate behaves like the back button.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * monthOfYear is zero-based, matching the Calendar.MONTH value used to preselect the picker,
     * so it goes straight into GregorianCalendar and mDate.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        reception_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // Only hourOfDay and minute come from the dial; the calendar built here just carries them
        // to TIME_FORMATTER, while mTime keeps them for later use.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        reception_date_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);

    }

    /**
     * Linear search over the spinner's items for the ShippingMethod with the given id, returning
     * position 0 (the first method) when none matches. The spinner's adapter must be an
     * ArrayAdapter holding ShippingMethod items, or the casts fail.
     */
    private int getIndex(Spinner spinner, int id){
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        for (int i=0 ;i<adapter.getCount(); i++){
            ShippingMethod item = (ShippingMethod) adapter.getItem(i);
            if (item.getId() == id)
                return i;
        }

        return 0;
    }


    @Override
    public void handleResult(JsonObject results, String action, String param) throws JSONException {
        // Every reply carries success as an integer: 1 means there is a value to apply, and
        // anything else goes to the error branch. Replies are told apart only by action, so each
        // case label must match the name that ActionHandler passes.
        if(results.get("success").getAsInt()==1) {
            switch (action) {
                case "getShop":
                    // results from getShop
                    // create a model
                    currentShop = new ThirdPartyModel();
                    // The shop's name replaces the stored shopname shown as the ship address, and
                    // is kept in socname.
                    JsonObject value = results.get("value").getAsJsonObject();
                    // fill the model object
                    currentShop.fill(value);
                    // set views with new values
                    socname = currentShop.getName();
                    tvShipAddress.setText(socname);
                    break;
                case "getVendor":
                    // The vendor is the third party with the reception's socid, and its name fills
                    // the company field.
                    vendor = new ThirdPartyModel();
                    JsonObject vendorJson = results.get("value").getAsJsonObject();
                    vendor.fill(vendorJson);
                    tvCompany.setText(vendor.getName());
                    break;
                case "getShippingMethods":
                    // The list is rebuilt from scratch for each reply, so a repeated call replaces
                    // the entries rather than appending to them.
                    shippingMethodList = new ArrayList<ShippingMethod>();
                    // parse result
                    JsonArray shippingMethodsArray = results.get("value").getAsJsonArray();
                    for(int i=0;i<shippingMethodsArray.size();i++) {
                        ShippingMethod sm = new ShippingMethod();
                        JsonObject smObj = shippingMethodsArray.get(i).getAsJsonObject();
                        sm.fill(smObj);
                        shippingMethodList.add(sm);
                    }
                    shippingMethodAdapter = new ShippingMethodAdapter(this, android.R.layout.simple_spinner_item, shippingMethodList);
                    spinnerShippingMethod.setAdapter(shippingMethodAdapter);
                    // Selection must follow setAdapter because getIndex reads the spinner's
                    // adapter; the reception's shipping_method_id picks the entry, or the first
                    // one when that id is not in the list.
                    spinnerShippingMethod.setSelection(getIndex(spinnerShippingMethod, receptionModel.shipping_method_id));
                    break;
            }
        }
        else {
            // An error occured
            Log.d(TAG, "resutls = " + results.toString());

            // A JSON null msg falls back to showing the whole reply as text, so the user still
            // sees what came back.
            if(!results.get("msg").isJsonNull()) {
                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Error: " + results.get("msg").getAsString(), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbar.show();
            }
            else {
                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),"Error: "+ results.toString(), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                snackbar.show();
            }

        }
    }

}
