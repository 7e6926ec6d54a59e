/*
 * Screen for recording receipt of goods against a purchase order passed in the intent under "PO",
 * using the cart items held in CheckOutReceptionActivity's static list. onCreate loads the
 * logged-in user from shared preferences, starts the supplier and shipping-method requests through
 * ActionHandler, and wires the date, time and submit controls. Server replies come back through
 * handleResult, keyed by action name: the two list requests fill the spinners, and a successful
 * "postReception" chains into "validateReception". The date and time pickers write into one shared
 * Calendar, and the submit handler reads both back when it builds the ReceptionModel.
 */
package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.evnelia.icrm.adapters.ReceptionCartAdapter;
import com.evnelia.icrm.adapters.ShippingMethodAdapter;
import com.evnelia.icrm.adapters.ThirdPartyAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.PurchaseOrder;
import com.evnelia.icrm.models.ReceptionModel;
import com.evnelia.icrm.models.ShippingMethod;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.ThirdPartyModel;
import com.evnelia.icrm.models.UpdateGrandTotal;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;

public class CreateReceptionActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener, AsyncTaskComplete, UpdateGrandTotal {

    Spinner spinnerOrderFrom ;
    Spinner spinnerShippingMethod ;
    TextView tvShipAddress;
    EditText edtRef_supplier;
    EditText edtDriver;
    TextView reception_date;
    TextView reception_date_time;
    TextView total_amount;
    TextView  grand_total_cart;
    ProgressBar simpleProgressBar;
    /**
     * Set only by a "getShop" reply; no request in this class asks for that action.
     */
    private ThirdPartyModel currentShop;
    String shopname;
    String socname;
    private final String TAG = "CreateReceptionActivity";

    ActionHandler actionHandler;
    ThirdPartyAdapter thirdPartyAdapter;
    private ShippingMethodAdapter shippingMethodAdapter;
    ArrayAdapter<StringWithTag> spinnerContactsAdapter;
    SharedPreferences settings;
    UserModel user;
    /**
     * Filled by the "getSuppliers" reply and backs the supplier spinner's adapter; each reply
     * appends to it.
     */
    ArrayList<ThirdPartyModel> suppliersList = new ArrayList<>();
    private ArrayList<ShippingMethod> shippingMethodList ;
    /**
     * mDate and mTime point to the same Calendar object (see onCreate), so the picker callbacks
     * write into one instance and the submit handler reads date and time fields from it.
     */
    private Calendar mDate;
    private Calendar mTime;

    PurchaseOrder purchaseOrder;
    ReceptionModel receptionModel;

    ReceptionCartAdapter cartAdapter;
    RecyclerView cartRecyclerView;
    LinearLayout btnRecieveItems ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_reception);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        //capture the purchase order from the intent extras
        Bundle bundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the starting intent must carry the "PO"
        // serializable extra.
        purchaseOrder= (PurchaseOrder) bundle.getSerializable("PO");

        Gson gson = new Gson();
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }
        // The two requests below run asynchronously, so the spinners stay empty until handleResult
        // gets their replies.
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);
        actionHandler.getSuppliers(user.getToken());
        actionHandler.getShippingMethods(user.getToken());

        socname = settings.getString("socname", "No Company set");
        shopname = settings.getString("shopname", "No Shop set");
        simpleProgressBar=findViewById(R.id.simpleProgressBar);
        spinnerOrderFrom = findViewById(R.id.spinnerOrderFrom);
        tvShipAddress = findViewById(R.id.tvShipAddress);
        spinnerShippingMethod = findViewById(R.id.spinnerShippingMethod);
        edtDriver = findViewById(R.id.edtDriver);
        tvShipAddress.setText(shopname);

        edtRef_supplier = findViewById(R.id.edtRef_supplier);
        reception_date =findViewById(R.id.reception_date);
        reception_date_time =findViewById(R.id.reception_date_time);
        total_amount =findViewById(R.id.total_amount);
        grand_total_cart =findViewById(R.id.grand_total_cart);

        btnRecieveItems =findViewById(R.id.btnRecieveItems);

        // Both totals start from CheckOutReceptionActivity's static grandTotalplus as it stands
        // when this screen opens.
        total_amount.setText(String.valueOf(CheckOutReceptionActivity.grandTotalplus));
        grand_total_cart.setText(String.valueOf(CheckOutReceptionActivity.grandTotalplus));

        Date dateNow = new Date(System.currentTimeMillis());
        //displaying the date in format of choice
        reception_date.setText(DateHelper.DATE_FORMATTER.format(dateNow));
        reception_date_time.setText(DateHelper.TIME_FORMATTER.format(dateNow));

        // date and time share one calendar instance
        mTime = mDate = Calendar.getInstance();

        cartRecyclerView = findViewById(R.id.recycler_view_cart);
        // The adapter gets the same static list that the submit handler puts into
        // receptionModel.receptionCartModels and that reset() clears, so all three act on one
        // list.
        cartAdapter = new ReceptionCartAdapter(CheckOutReceptionActivity.temparraylist, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setLayoutManager(mLayoutManager);
        cartRecyclerView.setAdapter(cartAdapter);

        reception_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the label cannot be parsed, dateMillis stays 0 and the picker preselects the
                // epoch day.
                long dateMillis = 0;
                try {
                    Date date = DateHelper.DATE_FORMATTER.parse(reception_date.getText().toString());
                    dateMillis = date.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis);

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, and the picker's preselected month and onDateSet's
                // monthOfYear use the same convention, so no offset is added.
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                final CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(CreateReceptionActivity.this)
                        .setPreselectedDate(year, monthOfYear, dayOfMonth);
                datePickerDialog.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });

        reception_date_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeMillis = 0;
                try {
                    // The label holds only a time of day, so the parsed Date falls on the epoch
                    // day; only its hour and minute are read below.
                    Date date = DateHelper.TIME_FORMATTER.parse(reception_date_time.getText().toString());
                    timeMillis = date.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeMillis);

                final RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(CreateReceptionActivity.this)
                        .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                timePickerDialog.show(getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });

        btnRecieveItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is shown before validation and is hidden only when a successful
                // reply reaches handleResult.
                simpleProgressBar.setVisibility(View.VISIBLE);
                ThirdPartyModel supplier = (ThirdPartyModel) spinnerOrderFrom.getSelectedItem();
                Gson gson = new Gson();
                String json = settings.getString("terminal", "");
                TerminalModel terminal = gson.fromJson(json, TerminalModel.class);
                // Checks run in this order: terminal set in preferences, then supplier selected
                // with a non-empty supplier reference and a shipping method, then a non-empty
                // cart. Only when all pass is anything sent.
                if (terminal == null){
                    error("Terminal/Shop not set.  Go to settings");
                }
                else if(supplier !=null && !edtRef_supplier.getText().toString().isEmpty()
                        && (spinnerShippingMethod.getSelectedItem() != null) ) {
                    if(CheckOutReceptionActivity.temparraylist.size() > 0 ) {
                        // Post reception to the server

                        receptionModel = new ReceptionModel();
                        // Date fields come from mDate and time fields from mTime. Because they are
                        // one object, choosing hour 14 and minute 30 after picking a day yields
                        // that day at 14:30 with the seconds from screen creation.
                        Calendar cal = new GregorianCalendar(mDate.get(Calendar.YEAR),
                                mDate.get(Calendar.MONTH),
                                mDate.get(Calendar.DAY_OF_MONTH),
                                mTime.get(Calendar.HOUR_OF_DAY),
                                mTime.get(Calendar.MINUTE),
                                mTime.get(Calendar.SECOND));
                        receptionModel.date_reception = cal.getTime();
                        // socid comes from the purchase order, not from the supplier chosen in the
                        // spinner, which is only checked for non-null.
                        receptionModel.socid = purchaseOrder.socid;
                        receptionModel.fk_project = terminal.getFk_project();
                        // The static cart list is placed in the model by reference, not copied.
                        receptionModel.receptionCartModels = CheckOutReceptionActivity.temparraylist;
                        receptionModel.origin = "supplierorder";
                        receptionModel.ref_supplier = edtRef_supplier.getText().toString();
                        receptionModel.origin_id = purchaseOrder.id;
                        receptionModel.entrepot_id = terminal.getFk_entrpot();
                        int shippingMethod = ((ShippingMethod) spinnerShippingMethod.getSelectedItem()).getId();
                        receptionModel.shipping_method_id = shippingMethod;
                        receptionModel.note_private = edtDriver.getText().toString();
                        // The reply arrives in handleResult as "postReception"; receptionModel is
                        // kept in the field so that branch can store the returned id.
                        actionHandler.postReception(user.getToken(), receptionModel);
                    }
                   else {
                        Toast.makeText(CreateReceptionActivity.this, "Reception not placed. No items.  Please go back to cart and pick items", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    error("Fill all data");
                }
            }
        });
    }
    /**
     * Shows an indefinite Snackbar that stays until the user presses its "Ok" action; the empty
     * listener only lets the press dismiss it.
     */
    public void error(String msg){
        Snackbar snackbar = Snackbar .make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    //======================  SetProgressBar  =================================================
    private void setSimpleProgressBar(int pos, int total) {
        if(pos<=total){
            double value = (double) pos/total;
            int percent = (int) Math.round(value*simpleProgressBar.getMax());
            Log.d(TAG,"setProgress="+percent+"%");
            simpleProgressBar.setProgress(percent,true);
        }
    }

    //======================  Options menu and Back navigation ================================================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, acts like the back button.
            case (android.R.id.home):
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Implement  the interface methods from respectives DateTimePickers
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        //pick date and save for usage
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        // Only the label and the date fields of the shared Calendar change; its hour and minute
        // stay as set, so an earlier time choice survives.
        reception_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
       //pick date and save for usage
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    /**
     * The throwaway GregorianCalendar(0,0,0,hour,minute) exists only to format hour and minute for
     * the label; its year, month and day are never used. The values that get posted are written
     * into mTime.
     */
    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        //pick time and save for usage
        Calendar cal = new GregorianCalendar(0,0,0,hourOfDay, minute);
        reception_date_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }


    @Override
    public void handleResult(JsonObject result, String action, String params) throws JSONException {
        // "success" must be present and equal to 1; any other value goes to the error branch,
        // which shows "msg" if it is not JSON null and otherwise the whole reply.
        if (result.get("success").getAsInt() == 1) {
            simpleProgressBar.setVisibility(View.GONE);
            switch(action) {
                case "getSuppliers":
                    // Each supplier element must carry id, name, client, fournisseur, fk_account
                    // and fk_project. client and fournisseur become booleans by comparison with 1,
                    // and fk_account and fk_project are set only when not JSON null.
                    JsonArray resultsArray = result.get("value").getAsJsonArray();
                    for (int j=0; j< resultsArray.size(); j++) {
                        ThirdPartyModel supplier = new ThirdPartyModel();
                        int supplierId = resultsArray.get(j).getAsJsonObject().get("id").getAsInt();
                        supplier.setId(supplierId);
                        supplier.setName(resultsArray.get(j).getAsJsonObject().get("name").getAsString());
                        supplier.setClient(resultsArray.get(j).getAsJsonObject().get("client").getAsInt() == 1 );
                        supplier.setVendor(resultsArray.get(j).getAsJsonObject().get("fournisseur").getAsInt() == 1 );
                        if (!resultsArray.get(j).getAsJsonObject().get("fk_account").isJsonNull()) {
                            supplier.setFk_account(resultsArray.get(j).getAsJsonObject().get("fk_account").getAsInt());
                        }

                        if (!resultsArray.get(j).getAsJsonObject().get("fk_project").isJsonNull()) {
                            supplier.setFk_project(resultsArray.get(j).getAsJsonObject().get("fk_project").getAsInt());
                        }

                        suppliersList.add(supplier);
                    }

                    // A new adapter is built over suppliersList after each reply, which replaces
                    // whatever the spinner showed before.
                    thirdPartyAdapter = new ThirdPartyAdapter(this, android.R.layout.simple_spinner_item, suppliersList);
                    spinnerOrderFrom.setAdapter(thirdPartyAdapter);
                    break;
                case "getShippingMethods":{
                    // Unlike suppliers, the shipping list is rebuilt from scratch on each reply.
                    // Each element is parsed by ShippingMethod.fill, and the submit handler later
                    // reads getId() from the selected entry.
                    shippingMethodList = new ArrayList<ShippingMethod>();
                    JsonArray shippingArray = result.get("value").getAsJsonArray();
                    for (int j=0; j< shippingArray.size(); j++) {
                        ShippingMethod shippingMethod = new ShippingMethod();
                        shippingMethod.fill(shippingArray.get(j).getAsJsonObject());
                        shippingMethodList.add(shippingMethod);
                    }
                    shippingMethodAdapter = new ShippingMethodAdapter(this,
                            android.R.layout.simple_spinner_item, shippingMethodList);
                    spinnerShippingMethod.setAdapter(shippingMethodAdapter);
                    break; }
                case "getShop":
                    JsonObject jsonObject = result.get("value").getAsJsonObject();
                    currentShop = new ThirdPartyModel();
                    currentShop.fill(jsonObject);
                    // The shop name from the reply replaces the "shopname" preference value shown
                    // in tvShipAddress since onCreate.
                    socname = currentShop.getName();
                    tvShipAddress.setText(socname);
                    break;

                case "postReception":
                    // A positive id means the reception was created. The id is stored on
                    // receptionModel and validation is requested, so the user sees success only
                    // after the second call, "validateReception", returns.
                    int receptionId = result.get("value").getAsInt();
                    if (receptionId > 0) {
                        receptionModel.id = receptionId;
                        actionHandler.validateReception(user.getToken(), receptionId);
                    }// Reception not posted
                    else {
                        // On failure the cart is reset and the screen closed only if the user
                        // presses "Ok"; if the LONG Snackbar times out, the screen and cart stay
                        // as they were.
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                "Posting order not successful", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reset();
                                finish();
                            }
                        });

                        snackbar.show();
                    }
                    break;
                // Final step of the post-then-validate sequence. Pressing "Ok" empties the shared
                // cart and closes the screen; if the Snackbar times out instead, both stay.
                case "validateReception": {
                    Snackbar snackbar = Snackbar .make(findViewById(android.R.id.content),
                                "Successful", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reset();
                                finish();
                            }
                        });

                    snackbar.show();

                    break;
                }
                // Handled like "validateReception"; no request in this class asks for this action.
                case "setReceptionClosed":
                    Snackbar snackbar = Snackbar .make(findViewById(android.R.id.content),
                            "Successful", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            reset();
                            finish();
                        }
                    });

                    snackbar.show();
                    break;
            }
        }
        else {
            // Only successful replies hide the progress bar, so it stays visible while this error
            // Snackbar shows.
            Log.d(TAG ,"resutls = "+ result.toString());
            if (!result.get("msg").isJsonNull()) {
                Snackbar snackbarerror = Snackbar.make(findViewById(android.R.id.content), "Error: " +
                        result.get("msg").getAsString(), Snackbar.LENGTH_INDEFINITE);
                snackbarerror.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbarerror.show();
            }
            else {
                Snackbar snackbarerror = Snackbar.make(findViewById(android.R.id.content), "Error: " +
                        result.toString(), Snackbar.LENGTH_INDEFINITE);
                snackbarerror.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbarerror.show();
            }
        }
    }


    /**
     * Zeroes the grand total label on CheckOutReceptionActivity and empties the static cart list.
     * That list is shared with cartAdapter and receptionModel, so they see it empty too.
     */
    private void reset(){
        updateCartGrand(this, 0, 0.00);
        CheckOutReceptionActivity.temparraylist.clear();
    }
    /**
     * Returns the position of the first item whose key equals myString, ignoring case, or 0 when
     * none matches. A miss therefore looks the same as a match at position 0. The spinner's
     * adapter must hold StringWithTag items or the cast fails.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;

        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        for ( int i=0;i<adapter.getCount();i++){
            StringWithTag item =(StringWithTag) adapter.getItem(i);
            if (item.getKey().equalsIgnoreCase(myString)){
                index = i;
                break; }
        }
        return index;
    }

    /**
     * Implements UpdateGrandTotal by writing the amount into CheckOutReceptionActivity's static
     * grandTotal view; mContext and position are ignored. Example: reset() passes 0.00, which
     * shows as "0.0".
     */
    @Override
    public void updateCartGrand(Context mContext, int position, double grandTotal) {
        CheckOutReceptionActivity.grandTotal.setText(String.valueOf(grandTotal));
    }

}
