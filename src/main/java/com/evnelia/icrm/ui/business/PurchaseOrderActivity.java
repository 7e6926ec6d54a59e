/*
 * Shows one purchase order passed in the launching Intent under "PO": its net total, date, time
 * and line items, plus a vendor name and a shipping shop name looked up on the server. onCreate
 * loads the saved user from default preferences and asks ActionHandler for the vendor, and for the
 * shop when the user has one. It then binds the views and fills them in populateViews. Server
 * replies come back through handleResult and fill tvCompany and tvShipAddress. The date and time
 * labels open pickers preset from their own text, and the pickers report back through onDateSet
 * and onTimeSet, which update the labels and the shared mDate/mTime Calendar.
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
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.PurchaseOrderLineAdapter;
import com.evnelia.icrm.adapters.ThirdPartyAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.Contact;
import com.evnelia.icrm.models.PurchaseOrder;
import com.evnelia.icrm.models.PurchaseOrderCart;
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
 * Acts as the listener for both pickers and as the AsyncTaskComplete callback, so this one
 * instance receives dialog choices and server replies.
 */
public class PurchaseOrderActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener, AsyncTaskComplete {

    private final String TAG = "PurchaseOrderActivity";

    // selected delivery date and time
    private Calendar mDate;
    /**
     * Shares one Calendar with mDate once populateViews has run; both start at the current time,
     * not the order's date.
     */
    private Calendar mTime;

    TextView total_amount,delivery_date,delivery_date_time, grand_total_cart;
    TextView tvShipAddress, tvCompany;
    /**
     * socname is first read from preferences and later replaced by the shop name from a successful
     * getShop reply; shopname only seeds the ship-address label.
     */
    String socname, shopname;
    RecyclerView recycler_view;

    ProgressBar simpleProgressBar;
    ActionHandler actionHandler;
    SharedPreferences settings;
    UserModel user;
    private ThirdPartyModel vendor;
    /**
     * Uses the device locale's grouping and decimal separators when showing total_ht.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    ArrayList<Contact> contacts = new ArrayList<>();
    ArrayList<StringWithTag> contactsArray = new ArrayList<>();
    ArrayAdapter<StringWithTag> spinnerContactsAdapter;

    ArrayList<ThirdPartyModel> suppliersList = new ArrayList<>();
    ThirdPartyAdapter thirdPartyAdapter;

    PurchaseOrderLineAdapter adapter;
    PurchaseOrderCart order;

    private ThirdPartyModel currentShop;
    /**
     * Filled from the "PO" extra in onCreate and read by populateViews for the total, date, time
     * and lines.
     */
    PurchaseOrder purchaseOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // The caller must supply a Serializable PurchaseOrder under "PO"; the getVendor call below
        // reads its socid.
        purchaseOrder = (PurchaseOrder) getIntent().getSerializableExtra("PO");

        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // Only a non-empty stored string is parsed; the calls that follow read the server, token
        // and socid from this user.
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }

        // Passing this activity to ActionHandler is what routes the getVendor and getShop replies
        // into handleResult.
        actionHandler = new ActionHandler(user.getServer_logged_in(),this,this);
        actionHandler.getVendor(user.getToken(),purchaseOrder.socid);
        // A socid of zero or less skips the shop request, leaving the ship-address label at the
        // shopname preference value.
        if( user.getSocid() > 0 ){
            actionHandler.getShop(user.getToken(),user.getSocid());
        }

        socname = settings.getString("socname","No Company set");
        shopname = settings.getString("shopname","No Shop set");

        simpleProgressBar = findViewById(R.id.simpleProgressBar);
        tvCompany = findViewById(R.id.tvCompany);
        tvShipAddress = findViewById(R.id.tvShipAddress);tvShipAddress.setText(shopname);
        delivery_date = findViewById(R.id.delivery_date);
        delivery_date_time = findViewById(R.id.delivery_date_time);
        total_amount = findViewById(R.id.total_amount);
        grand_total_cart = findViewById(R.id.grand_total_cart);

        // Runs after the views are bound, since it sets text on them and attaches the line
        // adapter.
        populateViews();

        delivery_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the label's current text, so it reflects any date chosen
                // earlier in this screen.
                String currentDate = delivery_date.getText().toString();
                long   dateInMillis = 0;
                try {
                    Date d = DateHelper.DATE_FORMATTER.parse(currentDate);
                    dateInMillis = d.getTime();
                }catch (ParseException e){
                    Log.e(TAG,"Error converting input dateNow to Date object");
                }
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dateInMillis);
                int year = cal.get(Calendar.YEAR);
                int monthOfYear = cal.get(Calendar.MONTH);
                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

                CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(PurchaseOrderActivity.this)
                        .setPreselectedDate(year,monthOfYear,dayOfMonth);

                datePickerDialog.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });

        delivery_date_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the hour and minute are taken from the parsed label; a parse failure leaves
                // millis 0, which is midnight UTC shown in local time.
                String currentDate = delivery_date_time.getText().toString();
                long   dateInMillis = 0;
                try {
                    Date d = DateHelper.TIME_FORMATTER.parse(currentDate);
                    dateInMillis = d.getTime();
                }catch (ParseException e){
                    Log.e(TAG,"Error converting input dateNow to Date object");
                }
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dateInMillis);

                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(PurchaseOrderActivity.this)
                        .setStartTime(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));

                timePickerDialog.show(getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });
    }

    private void populateViews() {
        total_amount.setText(DECIMAL_FORMATTER.format(purchaseOrder.total_ht));
        // Both the date label and the time label are derived from the same order date using the
        // two DateHelper formats.
        delivery_date.setText(DateHelper.DATE_FORMATTER.format(purchaseOrder.date));
        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(purchaseOrder.date));
        // mTime and mDate become one Calendar set to now, so later date and time picks accumulate
        // in a single object.
        mTime = mDate = Calendar.getInstance();
        recycler_view = findViewById(R.id.recycler_view);
        // The RecyclerView lists the order's lines vertically through this adapter.
        adapter = new PurchaseOrderLineAdapter(this, purchaseOrder.lines);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(adapter);

    }

    /**
     * Shows an indefinite Snackbar whose Ok button does nothing beyond closing it.
     */
    public void error(String msg){
        Snackbar.make(findViewById(android.R.id.content), msg,
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setActionTextColor(Color.WHITE)
                .show();
    }

    private void setSimpleProgressBar(int progress, int totalNumber) {
        if (progress <= totalNumber) {
            // Maps progress out of totalNumber onto the bar's maximum. For example, 2 of 8 with a
            // maximum of 100 gives round(0.25 * 100) = 25. progress larger than totalNumber is
            // ignored, and 0 of 0 yields NaN, which Math.round turns into 0.
            int setProgress = Math.round((((float)progress/ (float) totalNumber) * simpleProgressBar.getMax()));
            Log.d(TAG, "setProgress=" + setProgress+"%");
            simpleProgressBar.setProgress(setProgress, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate returns like the Back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // The month is zero-based, so 11 means December; this temporary Calendar only produces the
        // label text.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        delivery_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        // Only the date fields change, so any hour and minute already set in the shared Calendar
        // are kept.
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // The year, month and day of 0 only fill the constructor; the label uses the hour and
        // minute.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        // Since mDate is the same Calendar, this time is also part of mDate.
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }

    @Override
    public void handleResult( JsonObject result, String action, String param ) throws JSONException {
        // A success value other than 1 goes to the error branch; unmatched actions in the switch
        // do nothing.
        if (result.get("success").getAsInt() == 1) {
            switch (action) {
                case "getVendor":
                    vendor = new ThirdPartyModel();
                    // value is expected to be a JSON object, which fill copies into the new
                    // ThirdPartyModel.
                    JsonObject vendorModelJson = result.get("value").getAsJsonObject();
                    vendor.fill(vendorModelJson);
                    tvCompany.setText(vendor.getName());
                    break;
                case "getShop":
                    currentShop = new ThirdPartyModel();
                    JsonObject shopModelJson = result.get("value").getAsJsonObject();
                    currentShop.fill(shopModelJson);
                    // The shop's name replaces both socname and the ship-address text that was set
                    // from preferences.
                    socname = currentShop.getName();
                    tvShipAddress.setText(socname);
                    break;
            }

        } else {
            Log.d(TAG, "resutls = " + result.toString());
            // A non-null msg is shown alone; when msg is JSON null, the full reply text is shown
            // instead.
            if (!result.get("msg").isJsonNull()) {
                Snackbar.make(findViewById(android.R.id.content), "Error: " + result.get("msg").getAsString(),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        })
                        .show();
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Error: " + result.toString(),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        })
                        .show();
            }
        }
    }

}
