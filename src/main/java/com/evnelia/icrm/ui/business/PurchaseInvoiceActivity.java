/*
 * Shows one purchase invoice passed in the launching Intent under "PI": its net total, date, time
 * and line items, plus a vendor name and a shipping shop name fetched from the server. onCreate
 * reads the saved user from default preferences and starts the getVendor request, and the getShop
 * request when the user has a shop, through ActionHandler. It then binds the views and fills them
 * from the invoice in populateViews. Replies arrive in handleResult and update tvCompany and
 * tvShipAddress. Tapping the date or time label opens a picker preset from that label's text, and
 * the picker callbacks write the choice back to the label and into mDate and mTime.
 */
package com.evnelia.icrm.ui.business;

import android.content.Intent;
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
import com.evnelia.icrm.adapters.PurchaseInvoiceLineAdapter;
import com.evnelia.icrm.adapters.ThirdPartyAdapter;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.Contact;
import com.evnelia.icrm.models.PurchaseInvoice;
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
 * Implements both picker listener interfaces and AsyncTaskComplete so the activity can pass itself
 * as the callback to the dialogs and to ActionHandler.
 */
public class PurchaseInvoiceActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener, AsyncTaskComplete {

    private final String TAG = "PurchaseInvoiceActivity";

    // selected delivery date and time
    private Calendar mDate;
    /**
     * After populateViews, this field and mDate refer to the same Calendar. It starts at the
     * current moment rather than the invoice date, and both picker callbacks update that one
     * object.
     */
    private Calendar mTime;

    TextView total_amount,delivery_date,delivery_date_time, grand_total_cart;
    TextView tvShipAddress, tvCompany;
    /**
     * socname starts from the "socname" preference and is replaced by the shop name when getShop
     * succeeds; shopname only supplies the ship-address text shown before that.
     */
    String socname, shopname;
    RecyclerView recycler_view;

    ProgressBar simpleProgressBar;
    ActionHandler actionHandler;
    SharedPreferences settings;
    UserModel user;
    private ThirdPartyModel vendor;
    /**
     * Formats numbers with the device locale, so 1234.5 can appear as "1,234.5" or "1.234,5"
     * depending on the locale's separators.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    ArrayList<Contact> contacts = new ArrayList<>();
    ArrayList<StringWithTag> contactsArray = new ArrayList<>();
    ArrayAdapter<StringWithTag> spinnerContactsAdapter;

    ArrayList<ThirdPartyModel> suppliersList = new ArrayList<>();
    ThirdPartyAdapter thirdPartyAdapter;

    PurchaseInvoiceLineAdapter adapter;
    PurchaseInvoice invoice;

    private ThirdPartyModel currentShop;
    /**
     * Set from the Intent extra in onCreate; populateViews reads every displayed value from it, so
     * it must be set before populateViews runs.
     */
    PurchaseInvoice purchaseInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_invoice);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // The launcher must put a Serializable PurchaseInvoice under the key "PI"; the log line
        // right after calls toString on it.
        purchaseInvoice = (PurchaseInvoice) getIntent().getSerializableExtra("PI");
        Log.d(TAG, purchaseInvoice.toString());

        Gson gson = new Gson();
        // An empty string is the default when no user has been saved, and only a non-empty value
        // is parsed with Gson; the lines below read the token, server and socid from that user.
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }
        // With no user saved (e.g. after a log out) there is nothing to read them from: sign in first.
        if (user == null) {
            startActivity(new Intent(this, Sign_in.class));
            finish();
            return;
        }

        // This activity is passed for both trailing arguments; as the AsyncTaskComplete it is
        // where the getVendor and getShop replies are handled.
        actionHandler = new ActionHandler(user.getServer_logged_in(),this,this);
        actionHandler.getVendor(user.getToken(),purchaseInvoice.socid);
        // The shop lookup runs only for a positive socid; otherwise the ship-address label keeps
        // the shopname preference text set below.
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

        // Must come after the findViewById calls above, because it writes into those TextViews.
        populateViews();

        delivery_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets the picker from whatever the label currently shows, so a date picked
                // earlier is reopened rather than the invoice date.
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
                        .setOnDateSetListener(PurchaseInvoiceActivity.this)
                        .setPreselectedDate(year,monthOfYear,dayOfMonth);

                datePickerDialog.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });

        delivery_date_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the hour and minute of the parsed label are used. If parsing fails the
                // value stays 0, which gives midnight UTC converted to the device time zone.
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
                        .setOnTimeSetListener(PurchaseInvoiceActivity.this)
                        .setStartTime(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));

                timePickerDialog.show(getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });
    }

    private void populateViews() {
        // The same invoice date feeds both the date label and the time label, each through its own
        // DateHelper format.
        total_amount.setText(DECIMAL_FORMATTER.format(purchaseInvoice.total_ht));
        delivery_date.setText(DateHelper.DATE_FORMATTER.format(purchaseInvoice.date));
        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(purchaseInvoice.date));
        // The chained assignment makes mTime and mDate one shared Calendar seeded with the current
        // time.
        mTime = mDate = Calendar.getInstance();
        recycler_view = findViewById(R.id.recycler_view);
        // The adapter receives the invoice's lines list as it is; the RecyclerView shows them in a
        // vertical list.
        adapter = new PurchaseInvoiceLineAdapter(this, purchaseInvoice.lines);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(adapter);
    }

    /**
     * Shows msg in a Snackbar that stays until dismissed. The Ok action has an empty handler, so
     * tapping it only closes the bar.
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
            // Scales progress against totalNumber to the bar's maximum. For example, 3 of 4 with a
            // maximum of 100 gives round(0.75 * 100) = 75. Values above totalNumber are skipped.
            // With 0 of 0 the division gives NaN, and Math.round(NaN) returns 0.
            int setProgress = Math.round((((float)progress/ (float) totalNumber) * simpleProgressBar.getMax()));
            Log.d(TAG, "setProgress=" + setProgress+"%");
            simpleProgressBar.setProgress(setProgress, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up arrow, enabled in onCreate, behaves like the Back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based as in Calendar, so 0 is January; this GregorianCalendar is
        // only used to format the label.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        delivery_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        // Setting only the year, month and day keeps the hour and minute already held in the
        // shared Calendar.
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // The zero year, month and day are placeholders; only the hour and minute matter for the
        // time label.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        // Because mTime and mDate share one Calendar, this change is also visible through mDate.
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }

    @Override
    public void handleResult( JsonObject result, String action, String param ) throws JSONException {
        // success is read as an int, and any value other than 1 takes the error branch. Actions
        // other than getVendor and getShop match no case and change nothing.
        if (result.get("success").getAsInt() == 1) {
            switch (action) {
                case "getVendor":
                    vendor = new ThirdPartyModel();
                    // The reply's value must be a JSON object; it is handed to fill to populate
                    // the new model.
                    JsonObject vendorModelJson = result.get("value").getAsJsonObject();
                    vendor.fill(vendorModelJson);
                    tvCompany.setText(vendor.getName());
                    break;
                case "getShop":
                    currentShop = new ThirdPartyModel();
                    JsonObject shopModelJson = result.get("value").getAsJsonObject();
                    currentShop.fill(shopModelJson);
                    // The shop name overwrites socname as well as the ship-address label.
                    socname = currentShop.getName();
                    tvShipAddress.setText(socname);
                    break;
            }

        } else {
            Log.d(TAG, "resutls = " + result.toString());
            // A non-null msg is shown on its own; when msg is JSON null, the whole reply is shown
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
