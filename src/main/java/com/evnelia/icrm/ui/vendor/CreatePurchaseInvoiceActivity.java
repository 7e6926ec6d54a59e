/*
 * Turns the shared checkout cart into a posted sales order with a chosen delivery date and time.
 * onCreate reads the logged-in user from the default shared preferences, asks ActionHandler for
 * that user's shop and contact, and shows the cart lines and totals kept in static fields of
 * CheckOutSalesOrderActivity. The date and time pickers write into mDate and mTime, and the
 * place-order button builds a SalesOrderCart from them and posts it. Every server answer comes
 * back through handleResult, keyed by action name: a successful postSalesOrder triggers
 * addOrderContact, and that success shows a snackbar whose Ok clears the shared cart state and
 * restarts the cart screen.
 */
package com.evnelia.icrm.ui.vendor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.CartAdapter;
import com.evnelia.icrm.adapters.SalesOrderProductAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.Contact;
import com.evnelia.icrm.models.SalesOrderCart;
import com.evnelia.icrm.models.ThirdPartyModel;
import com.evnelia.icrm.models.UpdateGrandTotal;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.business.CartSalesOrderActivity;
import com.evnelia.icrm.ui.business.CheckOutSalesOrderActivity;
import com.evnelia.icrm.ui.business.StringWithTag;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;

public class CreatePurchaseInvoiceActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener, RadialTimePickerDialogFragment.OnTimeSetListener, AsyncTaskComplete, UpdateGrandTotal {

    private final String TAG = "CreatePurchaseInvoiceActivity";

    TextView delivery_date, delivery_date_time, total_amount, grand_total_cart;
    RecyclerView cartRecyclerView;
    LinearLayout btnCreateInvoice;

    CartAdapter cartAdapter;

    TextView tvCompany;
    String shopname;
    String socname;
    TextView tvShipAddress;

    /**
     * Chosen delivery day. onCreate points this and mTime at one Calendar instance, so the date
     * and time setters both change that same object.
     */
    private Calendar mDate;

    private Calendar mTime;

    ArrayAdapter<StringWithTag> spinnerContactsAdapter;
    ArrayList<StringWithTag> contactsArray = new ArrayList<StringWithTag>();
    ArrayList<Contact> contactsList;
    Contact currentContact;
    ThirdPartyModel currentShop;

    SalesOrderCart order;
    ActionHandler actionHandler;

    SharedPreferences settings;
    UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_purchase_invoice);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        Gson gson = new Gson();
        //Get user
        String json = settings.getString("user", "");

        // user is parsed only when the stored JSON is non-empty, and every later step calls
        // methods on user, so a stored user must exist before this screen opens.
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }

        // The activity is passed as the AsyncTaskComplete callback, so each request below is
        // answered in handleResult. Shop and contact are requested only for positive ids.
        actionHandler = new ActionHandler(user.getServer_logged_in(), CreatePurchaseInvoiceActivity.this, this);
        if(user.getSocid()>0){
            actionHandler.getShop(user.getToken(), user.getSocid());
        }
        if(user.getContact_id()>0) {
            actionHandler.getContact(user.getToken(), user.getContact_id());
        }

        // Placeholders stay on screen until the getShop and getContact answers replace them in
        // handleResult. getShop fills tvCompany, and getContact fills tvShipAddress with the
        // contact's address.
        socname = "No Company set";
        shopname = "No Shop set";

        tvCompany = findViewById(R.id.tvCompany);
        tvCompany.setText(socname);
        tvShipAddress = findViewById(R.id.tvShipAddress);
        tvShipAddress.setText(shopname);

        delivery_date = findViewById(R.id.delivery_date);
        delivery_date_time = findViewById(R.id.delivery_date_time);
        total_amount = findViewById(R.id.total_amount);
        grand_total_cart = findViewById(R.id.grand_total_cart);
        btnCreateInvoice = findViewById(R.id.btnPlaceOrder);

        //setting grand total to textview

        total_amount.setText(String.valueOf(CheckOutSalesOrderActivity.grandTotalplus));
        // Both labels show the static grandTotalplus computed on the checkout screen, not a total
        // summed here.
        grand_total_cart.setText(String.valueOf(CheckOutSalesOrderActivity.grandTotalplus));
        //setting delivery time

        Date dateNow = new Date(System.currentTimeMillis()); //or simply new Date();
        delivery_date.setText(DateHelper.DATE_FORMATTER.format(dateNow));
        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(dateNow));
        // Both fields start at the current moment and share one instance; the time-picker click
        // reads only hour and minute, and the date-picker click reads only the day.
        mDate = mTime = Calendar.getInstance();

        //setting up recycler view
        cartRecyclerView = findViewById(R.id.recycler_view_cart);
        // The adapter gets the same static list that the button later posts as the order's product
        // lines.
        cartAdapter = new CartAdapter(CheckOutSalesOrderActivity.temparraylist, this, CreatePurchaseInvoiceActivity.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setLayoutManager(mLayoutManager);
        cartRecyclerView.setAdapter(cartAdapter);

        //recycler view filled


        delivery_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the label cannot be parsed, mill stays 0 and the picker preselects the day of
                // epoch millisecond 0 in the device time zone.
                long mill = 0;

                try {
                    Date date = DateHelper.DATE_FORMATTER.parse(delivery_date.getText().toString());
                    mill = date.getTime();

                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");

                }

                Calendar now = Calendar.getInstance();

                now.setTimeInMillis(mill);
                int year = now.get(Calendar.YEAR);
                int monthOfYear = now.get(Calendar.MONTH);
                int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
                CalendarDatePickerDialogFragment date = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(CreatePurchaseInvoiceActivity.this)
                        .setPreselectedDate(year, monthOfYear, dayOfMonth);

                date.show(CreatePurchaseInvoiceActivity.this.getSupportFragmentManager(), "date_picker_fragment");
            }
        });


        delivery_date_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long mill = 0;

                try {
                    // Only HOUR_OF_DAY and MINUTE are read from the parsed value below, so
                    // whatever day the time formatter yields does not matter.
                    Date date = DateHelper.TIME_FORMATTER.parse(delivery_date_time.getText().toString());
                    mill = date.getTime();

                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");

                }

                Calendar now = Calendar.getInstance();

                now.setTimeInMillis(mill);

                RadialTimePickerDialogFragment timePicker = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(CreatePurchaseInvoiceActivity.this)
                        .setStartTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

                timePicker.show(CreatePurchaseInvoiceActivity.this.getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });

        btnCreateInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Post the order

                if (user.getSocid() > 0) {
                    if (CheckOutSalesOrderActivity.temparraylist.size() > 0) {
                        order = new SalesOrderCart();
                        // Takes the day from mDate and the time from mTime. For example, picking
                        // day 15, month index 2 and time 14:30 gives the 15th of March at 14:30,
                        // with seconds carried over from the Calendar.
                        Calendar cal = new GregorianCalendar(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DATE), mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE), mTime.get(Calendar.SECOND));
                        // The order date is dateNow, captured when onCreate ran, not the moment
                        // the button is pressed.
                        order.setOrderDate(dateNow);
                        order.setDeliveryDate(cal.getTime());
                        order.setSocid(user.getSocid());
                        order.setProductCartModels(CheckOutSalesOrderActivity.temparraylist);
                        // The reply arrives in handleResult under "postSalesOrder"; the order
                        // field must stay set until then, because that branch and the snackbar
                        // read it.
                        actionHandler.postSalesOrder(user.getToken(), order);
                    }else{
                        Toast.makeText(CreatePurchaseInvoiceActivity.this, "Order not placed. No items.  Please go back to cart and pick items", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(CreatePurchaseInvoiceActivity.this, "Order not placed. User not a contact of any company", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves exactly like the system back action.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

        // monthOfYear arrives zero-based from the picker, which matches GregorianCalendar, so no
        // shift is needed.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);

        delivery_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DATE, dayOfMonth);

    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {

        // Year, month and day of 0 are placeholders used only to format the hour and minute into
        // the label.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);

        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);

    }

    /**
     * Any response whose success field is not 1 is only logged, whatever its action. The action
     * string chosen by ActionHandler selects the branch, and an unknown action falls through
     * without effect.
     */
    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        //This could be the handler for receiving results from many different request types
        if (result.get("success").getAsInt() == 1) {
            //Switch based on the type of action
            switch (action) {
                case "getShop":
                    currentShop = new ThirdPartyModel();
                    JsonObject shopJson = result.get("value").getAsJsonObject();
                    currentShop.fill(shopJson);

                    socname = currentShop.getName();
                    tvCompany.setText(socname);
                    break;
                case "getContact":
                    currentContact = new Contact();
                    JsonObject contactJson = result.get("value").getAsJsonObject();
                    currentContact.fill(contactJson);

                    shopname = currentContact.getAddress();
                    tvShipAddress.setText(shopname);
                    break;
                case "postSalesOrder":
                    // A positive value is the new order's id; zero or less means the server did
                    // not create it.
                    int orderId = result.get("value").getAsInt();
                    if(orderId>0){
                        order.setOrderID(orderId);
                        //add contact
                        if(user.getContact_id()>0){
                            // A customer contact is attached with the SHIPPING role. An employee
                            // without a contact id is attached by user id as an internal
                            // SALESREPFOLL.
                            actionHandler.addOrderContact(user.getToken(), orderId, user.getContact_id(), "SHIPPING");
                        }else{
                            //user is an employee. Make employee the contact of order
                            actionHandler.addOrderContact(user.getToken(), orderId, user.getUser_id(), "SALESREPFOLL", "internal");
                        }

                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Posting order not successful", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    break;
                case "addOrderContact":
                    // The order id comes from the order field set in the postSalesOrder branch.
                    // LENGTH_INDEFINITE keeps the message up until Ok is tapped, so the cart is
                    // cleared only on that tap.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Order# " + order.getOrderID() + " successfully posted", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clear arrays and counts

                            SalesOrderProductAdapter.cartModels.clear();
                            // These static collections and the counter are shared with the cart
                            // and checkout screens, so clearing them here empties the cart for the
                            // restarted flow.
                            CheckOutSalesOrderActivity.temparraylist.clear();
                            CartSalesOrderActivity.cart_count = 0;
                            // Start cart again
                            CreatePurchaseInvoiceActivity.this.startActivity(new Intent(CreatePurchaseInvoiceActivity.this, CartSalesOrderActivity.class));
                            // Finishing removes this screen from the back stack, so back from the
                            // new cart does not return to the order that was already posted.
                            CreatePurchaseInvoiceActivity.this.finish();
                        }
                    });

                    snackbar.show();
                    break;
            }

        } else {
            Log.d(TAG, "resutls = " + result.toString());
        }
    }

    /**
     * Linear search of a spinner whose adapter must hold StringWithTag items, matching the key
     * case-insensitively. It returns 0 when nothing matches, which cannot be told apart from a
     * match at the first item.
     */
    private int getIndex(Spinner spinner, String myString){
        int index = 0;

        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();

        for (int i=0;i<adapter.getCount();i++){
            StringWithTag strTag = (StringWithTag) adapter.getItem(i);

            if (strTag.getKey().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {
        // Set cart total

        CheckOutSalesOrderActivity.grandTotal.setText(String.valueOf(cart_total));
    }
}
