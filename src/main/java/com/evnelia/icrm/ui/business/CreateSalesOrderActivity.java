/*
 * Collects a delivery date and time for a sales order and posts the cart to the server through
 * ActionHandler. The cart is held in CheckOutSalesOrderActivity's static lists. onCreate reads the
 * logged-in user from the default SharedPreferences and asks the server for that user's shop and
 * contact, whose replies fill the company and shipping-address labels. It also wires the pickers
 * and the place-order button. Every server reply arrives in handleResult, which dispatches on the
 * action name. Posting is a two-step chain: a successful postSalesOrder triggers addOrderContact,
 * and only that second reply shows the success message and leads to clearing the shared cart
 * state.
 */
package com.evnelia.icrm.ui.business;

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
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.Contact;
import com.evnelia.icrm.models.SalesOrderCart;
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

/**
 * Serves as the listener for both pickers and as the AsyncTaskComplete callback for ActionHandler,
 * since it is passed as itself in onCreate. It is also the UpdateGrandTotal callback handed to
 * CartAdapter.
 */
public class CreateSalesOrderActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener, AsyncTaskComplete ,UpdateGrandTotal {

    private final String TAG = "OrderActivity";

    ThirdPartyModel currentShop;
    Contact currentContact;
    String socname,shopname;


    ArrayList<Contact> contactsList;
    ArrayList<StringWithTag> contactsArray = new ArrayList<>();
    ArrayAdapter<StringWithTag> spinnerContactsAdapter;



    TextView tvCompany,tvShipAddress,delivery_date,delivery_date_time,total_amount,grand_total_cart;
    LinearLayout btnPlaceOrder;

    /**
     * After onCreate both fields point to one Calendar object, so date and time edits land on the
     * same instance. The order reads the year, month and day from mDate and the hour, minute and
     * second from mTime.
     */
    private Calendar mDate;
    private Calendar mTime;

    /**
     * Built fresh on each place-order press and read again in handleResult to store and show the
     * order id, so it is always set before the postSalesOrder reply can arrive.
     */
    SalesOrderCart order;

    SharedPreferences settings;

    // server and databases.
    ActionHandler actionHandler;
    UserModel user;
    CartAdapter cartAdapter;
    RecyclerView cartRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);



        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // user log settings
        settings  = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // The user JSON is stored under the key "user"; the empty-string default for a missing key
        // skips deserialization.
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }
        // With no user stored (e.g. after a log out) there is no server to ask: sign in first.
        if (user == null) {
            startActivity(new Intent(this, Sign_in.class));
            finish();
            return;
        }

        // ActionHandler receives this activity as both context and AsyncTaskComplete, so every
        // request below reports back through handleResult.
        actionHandler = new ActionHandler( user.getServer_logged_in() , this,this);

        // request the user's shop and contact details
        if (user.getSocid()>0) actionHandler.getShop(user.getToken(),user.getSocid());
        if (user.getContact_id()>0) actionHandler.getContact(user.getToken(),user.getContact_id());

        // Placeholders stay visible until the getShop and getContact replies replace them. When
        // the socid or contact id is not positive, no request is sent and the placeholders remain.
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

        btnPlaceOrder = findViewById(R.id.btnPlaceOrder);

        // Both labels show the same static grandTotalplus value computed on the checkout screen.
        total_amount.setText(String.valueOf(CheckOutSalesOrderActivity.grandTotalplus));
        grand_total_cart.setText(String.valueOf(CheckOutSalesOrderActivity.grandTotalplus));

        // initialize the output order date and time
        Date dateNow = new Date (System.currentTimeMillis());
        // Seeds the labels with the current moment in the same formats that the click handlers
        // later parse back.
        delivery_date.setText(DateHelper.DATE_FORMATTER.format(dateNow));
        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(dateNow));

        // A single Calendar created here carries the current seconds, which onTimeSet never
        // resets.
        mTime= mDate = Calendar.getInstance();

        cartRecyclerView = findViewById(R.id.recycler_view_cart);

        // The adapter works directly on the shared static cart list and reports total changes
        // through updateCartGrand.
        cartAdapter = new CartAdapter(CheckOutSalesOrderActivity.temparraylist,this,this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setLayoutManager(mLayoutManager);
        cartRecyclerView.setAdapter(cartAdapter);

        // Popup for date and time.
        delivery_date.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 // If the label cannot be parsed, dateMillis stays 0
                                                 // and the picker opens preselected on the epoch date
                                                 // in the device's time zone.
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
                                                         .setOnDateSetListener(CreateSalesOrderActivity.this)
                                                         .setPreselectedDate(year, monthOfYear, dayOfMonth);
                                                 datePickerDialog.show(getSupportFragmentManager(), "date_picker_fragment");
                                             }
                                         }
        );
        delivery_date_time.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View view) {
                                                      // Only the hour and minute of the parsed value are
                                                      // used. A parse failure leaves 0, so the picker
                                                      // starts at the epoch's local hour and minute.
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
                                                              .setOnTimeSetListener(CreateSalesOrderActivity.this)
                                                              .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                                                      timePickerDialog.show(getSupportFragmentManager(), "time_picker_dialog_fragment");
                                                  }
                                              }
        );

        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: the user must belong to a company, then the cart must be
                // non-empty. Each failure shows a toast and nothing is posted.
                if (user.getSocid()>0)
                {
                    if (CheckOutSalesOrderActivity.temparraylist.size() > 0)
                    {
                        order = new SalesOrderCart();
                        // Merges both Calendars into one delivery moment. For example, picking day
                        // 5 and 14:30 yields day 5 at 14:30, with the seconds taken from when the
                        // Calendar was created in onCreate.
                        Calendar cal= new GregorianCalendar(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH),
                                mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE),mTime.get(Calendar.SECOND));

                        // dateNow is the moment onCreate ran, not the moment of the button press.
                        order.setOrderDate(dateNow);
                        order.setDeliveryDate(cal.getTime());
                        order.setSocid(user.getSocid());
                        // The order holds the shared static list itself, the same list that is
                        // cleared after a confirmed success.
                        order.setProductCartModels(CheckOutSalesOrderActivity.temparraylist);

                        actionHandler.postSalesOrder(user.getToken(),order);
                    }
                    else Toast.makeText(CreateSalesOrderActivity.this,"Order not placed. No items.  Please go back to cart and pick items",Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(CreateSalesOrderActivity.this, "Order not placed. User not a contact of any company", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year,
                          int monthOfYear, int dayOfMonth) {
        // This Calendar only formats the label. mDate is then changed field by field, so its time
        // fields are kept. monthOfYear is zero-based, matching Calendar.MONTH.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        delivery_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay,
                          int minute) {
        // The zero year, month and day exist only to format the time label. Only the hour and
        // minute reach mTime.
        Calendar cal = new GregorianCalendar(0,0,0, hourOfDay, minute);
        delivery_date_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }


    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException
    {
        Snackbar snackbar;
        int actionCode = -1;
        // Replies whose success value is anything but 1 are only logged, and no label or order
        // state changes.
        if (result.get("success").getAsInt() == 1)
        {
            actionCode = -1;

            // Maps action names to codes. An unknown name keeps -1 and matches no case below.
            switch (action)
            {
                case "getShop": actionCode = 1; break;
                case "getContact": actionCode = 2; break;
                case "postSalesOrder": actionCode = 0; break;
                case "addOrderContact": actionCode = 3; break;
            }

            switch (actionCode) {

                case 0:
                    // value carries the new order's id; only a positive id counts as created.
                    int orderid = result.get("value").getAsInt();
                    if (orderid > 0) {
                        order.setOrderID(orderid);

                        // A user with a contact id links that contact as SHIPPING. Otherwise the
                        // user's own id is linked as SALESREPFOLL with "internal". Either reply
                        // returns as addOrderContact, code 3.
                        if (user.getContact_id() > 0) {
                            actionHandler.addOrderContact(user.getToken(), orderid, user.getContact_id(), "SHIPPING");
                        } else {
                            actionHandler.addOrderContact(user.getToken(), orderid, user.getUser_id(), "SALESREPFOLL", "internal");
                        }
                    } else {
                        snackbar = Snackbar.make(findViewById(android.R.id.content), "Posting order not successful", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    break;

                case 3:
                    // The snackbar stays until dismissed. The cart reset happens only when Ok is
                    // tapped, not when the reply arrives.
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Order# " + order.getOrderID() + " successfully posted", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // Clears all three static cart states so the next order starts empty,
                            // then opens CartSalesOrderActivity and finishes this screen.
                            SalesOrderProductAdapter.cartModels.clear();
                            CheckOutSalesOrderActivity.temparraylist.clear();
                            CartSalesOrderActivity.cart_count = 0;
                            Intent homeIntent = new Intent(CreateSalesOrderActivity.this, CartSalesOrderActivity.class);
                            startActivity(homeIntent);
                            finish();
                        }
                    });
                    snackbar.show();
                    break;

                case 1:
                    currentShop = new ThirdPartyModel();
                    // value is a JSON object filled into a ThirdPartyModel, whose name replaces
                    // the company placeholder.
                    JsonObject shopJson = result.get("value").getAsJsonObject();

                    currentShop.fill(shopJson);
                    socname = currentShop.getName();
                    tvCompany.setText(socname);
                    break;

                case 2:

                    currentContact = new Contact();
                    JsonObject contactJson = result.get("value").getAsJsonObject();

                    currentContact.fill(contactJson);
                    // The contact's address replaces the shipping placeholder, even though the
                    // field is named shopname.
                    shopname = currentContact.getAddress();
                    tvShipAddress.setText(shopname);
                    break;
            }
        }
        else Log.d(TAG,"resutls = "+result.toString() );
    }

    /**
     * Scans the spinner's items in order and compares each StringWithTag key with myString,
     * ignoring case. The first match wins. When nothing matches it returns 0, which cannot be told
     * apart from a match at position 0.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;

        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        for (int i = 0, n = adapter.getCount(); i < n; i++)
        {
            StringWithTag item = (StringWithTag) adapter.getItem(i);
            String val = item.getKey();
            if (val.equalsIgnoreCase(myString))
            {
                index = i;
                break;
            }

        }

        return index;
    }

    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {

        // Writes cart_total into this screen's total labels, the checkout screen's static
        // grandTotal view and grandTotalplus, which this screen shows when opened again. context
        // and cart_count are not read.
        CheckOutSalesOrderActivity.grandTotalplus = cart_total;
        total_amount.setText(String.valueOf(cart_total));
        grand_total_cart.setText(String.valueOf(cart_total));
        CheckOutSalesOrderActivity.grandTotal.setText(String.valueOf(cart_total));

    }

}
