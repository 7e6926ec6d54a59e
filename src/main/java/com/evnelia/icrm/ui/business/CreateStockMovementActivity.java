/*
 * Lets the user post stock movements for the items picked in a cart. Two modes are supported: a
 * transfer between two warehouses, or a correction in one warehouse. On start the activity reads
 * the saved user and terminal from shared preferences and asks the server for the warehouse list.
 * When that reply arrives through handleResult, both spinners are filled. The cart list and grand
 * total come from static fields of CheckOutStockMovementActivity. On submit, one
 * StockMovementModel is built per cart line and posted through ActionHandler, and each reply comes
 * back to handleResult tagged with its line index.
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
import android.widget.Spinner;
import android.widget.TableRow;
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
import com.evnelia.icrm.adapters.StockProductAdapter;
import com.evnelia.icrm.adapters.CartAdapter;
import com.evnelia.icrm.adapters.SimpleWarehouseAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.StockMovementModel;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UpdateGrandTotal;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.models.Warehouse;
import com.evnelia.icrm.ui.util.DateHelper;
import com.evnelia.icrm.ui.util.StringHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;

public class CreateStockMovementActivity
        extends AppCompatActivity
        implements
        CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener,
        AsyncTaskComplete,
        UpdateGrandTotal {
    /**
     * Tag used by every Log call in this activity.
     */
    private final String TAG = "CreateStockMovementActivity";
    ActionHandler actionHandler;
    SharedPreferences settings;
    UserModel user;
    TerminalModel terminal;
    String token;
    int socid;
    String socname;
    String shopname;
    /**
     * Holds the record most recently built in the submit loop; each loop pass replaces it with a
     * new instance.
     */
    StockMovementModel stockMovement = null;
    /**
     * Gathers the records built on each submit; the posting loops walk this list, and their indexes
     * give the param values later seen in handleResult.
     */
    ArrayList<StockMovementModel> stockList = new ArrayList<>();
    Spinner spinnerWarehouseTo, spinnerWarehouseFrom;
    LinearLayout btnSubmit;
    TextView tvSubmit;
    CartAdapter cartAdapter;
    RecyclerView cartRecyclerView;
    TextView grand_total_cart;
    TextView transfer_date, transfer_time;
    TableRow transfer_to;
    private ArrayList<Warehouse> arrayWarehouseList = new ArrayList<>();
    private SimpleWarehouseAdapter warehouseAdapter;
    /**
     * Read once from the "mode" intent extra. "Transfer" selects the two-warehouse flow, and any
     * other value is treated as a correction. It is also used as the label of every record.
     */
    private String mode;

    private Calendar mDate;
    private Calendar mTime;

    /**
     * Number of server replies expected for one submit. For transfers it is twice the record
     * count, because each line posts two records; for corrections it equals the record count.
     */
    int noOfItems = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_movement);
        // The intent must carry a "mode" extra, because mode.equals is called on it later without
        // a null check.
        mode = getIntent().getStringExtra("mode");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        settings=PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = settings.getString("user", "");

        // An empty string is the default meaning no user has been saved, so Gson parsing is
        // skipped in that case.
        if (!json.equals("")) {

            user = gson.fromJson(json, UserModel.class);

        }
        token=user.getToken();
        // Passing this as both context and callback makes every server reply arrive in
        // handleResult.
        actionHandler=new ActionHandler(user.getServer_logged_in(),this,this);
        gson = new Gson();
        json = settings.getString("terminal", "");
        terminal = gson.fromJson(json, TerminalModel.class);
        // The reply is handled asynchronously in handleResult under action "getWarehouses". Until
        // it arrives, the spinners have no adapter.
        actionHandler.getWarehouses(token);
        // socid is stored as a string, and -1 is the default when none is set. A non-numeric
        // stored value makes Integer.valueOf throw.
        socid=Integer.valueOf(settings.getString("socid","-1"));
        socname=settings.getString("socname","No Company set");
        shopname=settings.getString("shopname","No Shop set");

        spinnerWarehouseTo = findViewById(R.id.spinnerWarehouseTo);
        spinnerWarehouseFrom = findViewById(R.id.spinnerWarehouseFrom);
        transfer_to = findViewById(R.id.transfer_to);

        // The destination-warehouse row is shown only for transfers.
        if(!mode.equals("Transfer")) transfer_to.setVisibility(View.GONE);

        transfer_date = findViewById(R.id.transfer_date);
        transfer_time = findViewById(R.id.transfer_time);
        grand_total_cart = findViewById(R.id.grand_total_cart);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvSubmit.setText(mode);



        grand_total_cart.setText(String.valueOf(CheckOutStockMovementActivity.grandTotalplus));

        // Setting Todays Date
        Date dateNow = new Date(System.currentTimeMillis());
        transfer_date.setText(DateHelper.DATE_FORMATTER.format(dateNow));
        transfer_time.setText(DateHelper.TIME_FORMATTER.format(dateNow));
        // Both fields point to one Calendar object. The date picker sets its day fields and the
        // time picker sets its hour and minute, so the submit handler can read both parts from the
        // same instance.
        mTime = mDate = Calendar.getInstance();

        cartRecyclerView = findViewById(R.id.recycler_view_cart);
        // The adapter works on the shared static cart list itself. Edits made through it report
        // totals back via updateCartGrand, because this activity is passed as the UpdateGrandTotal
        // listener.
        cartAdapter = new CartAdapter(CheckOutStockMovementActivity.temparraylist, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        cartRecyclerView.setLayoutManager(mLayoutManager);
        cartRecyclerView.setAdapter(cartAdapter);

        transfer_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the displayed text can't be parsed, eventDate stays 0, so the picker opens
                // preselected at epoch time 0 in the local time zone.
                long eventDate = 0;
                try {
                    Date date = DateHelper.DATE_FORMATTER.parse(transfer_date.getText().toString());
                    eventDate = date.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(eventDate);
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(CreateStockMovementActivity.this)
                        .setPreselectedDate(year, monthOfYear, dayOfMonth);
                datePickerDialog.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });

        transfer_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback as the date field. A parse failure leaves eventTime at 0, and the
                // picker starts at the hour and minute of epoch 0 in local time.
                long eventTime = 0;
                try {
                    Date date = DateHelper.TIME_FORMATTER.parse(transfer_time.getText().toString());
                    eventTime = date.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(eventTime);

                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(CreateStockMovementActivity.this)
                        .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                timePickerDialog.show(getSupportFragmentManager(), "time_picker_dialog_fragment");

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Warehouse whFrom = (Warehouse)spinnerWarehouseFrom.getSelectedItem();
                Warehouse whTo = (Warehouse)spinnerWarehouseTo.getSelectedItem();

                // A transfer needs both warehouses. Any other mode only checks the source
                // warehouse, which is used as the single affected warehouse for corrections.
                if(mode.equals("Transfer") && (whFrom == null || whTo == null)){
                    error("Warehouse From and To required");
                    return;
                }
                else if(whFrom == null){
                    error("Warehouse From for correction required");
                    return;
                }

                // With an empty cart nothing is posted and only a toast is shown.
                if (CheckOutStockMovementActivity.temparraylist.size() > 0) {
                    // Combines the picked date (year, month, day) with the picked time (hour,
                    // minute, second) into one timestamp, shared by every record of this submit.
                    Calendar cal = new GregorianCalendar(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH), mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE), mTime.get(Calendar.SECOND));
                    stockList.clear();
                    for (int i = 0; i < CheckOutStockMovementActivity.temparraylist.size(); i++) {
                        ProductCartModel prod = CheckOutStockMovementActivity.temparraylist.get(i);
                        stockMovement = new StockMovementModel();

                        stockMovement.setWarehouse_id(whFrom.getId());
                        stockMovement.setLabel(mode);
                        stockMovement.setQty(prod.getProductQuantity());
                        stockMovement.setProduct_id(prod.getId());
                        // Each record gets its own inventory code from StringHelper.uniqueCode(),
                        // so the two sides of a transfer share the code cloned from the first
                        // record.
                        stockMovement.setInventorycode(StringHelper.uniqueCode());
                        stockMovement.setDatem(cal.getTime());

                        stockList.add(stockMovement);
                    }

                    if(mode.equals("Transfer")) {
                    	// The two records of line i are posted with indexes 2i and 2i+1, so the
                    	// replies count up to noOfItems.
                    	noOfItems = stockList.size()*2; // [DEC from, INC to] both sides of movement
                    	for(int i=0;i<stockList.size();i++) {
                    		StockMovementModel item = stockList.get(i);
							StockMovementModel item2 = null;
							try {
								// The clone starts from item, and only its warehouse and type are
								// then set; item, on the source, takes the negated quantity. Example:
								// cart qty 5 gives item on the source warehouse with qty -5 and type
								// DEC, and item2 on the destination with qty 5 and type INC. Cart qty
								// -3 gives item INC with +3 and item2 DEC with -3.
								item2 = (StockMovementModel)item.clone();
								item2.setWarehouse_id(whTo.getId());
								if(item.getQty()>0) {
									item.setType(StockMovementModel.TYPE_STOCK_TRANSFER_DEC);
								    item2.setType(StockMovementModel.TYPE_STOCK_TRANSFER_INC);
								}
								else {
									item.setType(StockMovementModel.TYPE_STOCK_TRANSFER_INC);
								    item2.setType(StockMovementModel.TYPE_STOCK_TRANSFER_DEC);
								}
								item.setQty(-1*item2.getQty());

								actionHandler.postStock(token, item, 2 * i);
	                    		actionHandler.postStock(token, item2, 2 * i + 1);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
                    	}
                    }
                    else {
	                    noOfItems = stockList.size(); // only one side of movement
	                    for(int i=0;i<stockList.size();i++) {
	                    	StockMovementModel item = stockList.get(i);
	                    	// The type follows the sign of the quantity. A zero quantity counts as
	                    	// non-positive and gets TYPE_STOCK_CORRECTION_DEC.
	                    	if(item.getQty()>0) {
								item.setType(StockMovementModel.TYPE_STOCK_CORRECTION_INC);
							}
							else {
								item.setType(StockMovementModel.TYPE_STOCK_CORRECTION_DEC);
							}

							actionHandler.postStock(token, item, i);
	                    }

                    }
                } else {
                    Toast.makeText(CreateStockMovementActivity.this, "Stock take not done. No items.  Please go back to cart and pick items", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }
    /**
     * Shows msg in a snackbar that stays until the user taps Ok; the Ok action does nothing beyond
     * the snackbar's own dismissal.
     */
    public void error(String msg) {
		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg , Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction("Ok", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				return;
			}
		}).setActionTextColor(Color.WHITE).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Makes the toolbar's up arrow behave like the back button.
                this.onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // This Calendar is used only to format the display text. The picked values are then copied
        // into mDate, which the submit handler reads.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        transfer_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // The year, month and day of 0 are placeholders for formatting. Only the hour and minute
        // reach the display and mTime, and mTime's seconds are left unchanged.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        transfer_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // A success value of 1 selects the normal path. Any other value is treated as an error and
        // shown in a snackbar.
        if (result.get("success").getAsInt()==1) {
        	switch(action) {
                case "getWarehouses":
                  // A new list is built on each reply, and both spinners share one adapter over
                  // it, so they offer the same warehouses in the same order.
                  arrayWarehouseList = new ArrayList<>();
                  JsonArray whArray = result.get("value").getAsJsonArray();
                  for(int j=0;j<whArray.size();j++) {
                  	Warehouse warehouse = new Warehouse();
                  	JsonObject obj = whArray.get(j).getAsJsonObject();
                  	warehouse.setId(obj.get("id").getAsInt());
                  	warehouse.setLabel(obj.get("label").getAsString());
                  	warehouse.setRef(obj.get("ref").getAsString());

                  	arrayWarehouseList.add(warehouse);
                  }
                  warehouseAdapter = new SimpleWarehouseAdapter(this, android.R.layout.simple_spinner_item, arrayWarehouseList);
                  spinnerWarehouseTo.setAdapter(warehouseAdapter);
                  spinnerWarehouseFrom.setAdapter(warehouseAdapter);
                  // The source spinner is preselected with the terminal's warehouse id; when the
                  // terminal is null, the spinner keeps its default first entry.
                  if (terminal != null) {
                      spinnerWarehouseFrom.setSelection(getIndex(spinnerWarehouseFrom, terminal.getFk_entrpot()));
                  }
                  break;

                case "postStock":
					result.get("value").getAsInt();
					// param is the index passed to postStock, and one is added to get a count.
					// Example for a correction of 3 lines: noOfItems is 3, and the reply for index
					// 2 gives 3 >= 3, so the success snackbar is shown.
					int item = Integer.valueOf(param)+1;
					Log.d(TAG, "postStock item=" + item + ", noOfItems=" + noOfItems);
					if(item>=noOfItems) {
						Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), mode+" successful. records=" + item , Snackbar.LENGTH_INDEFINITE);
						snackbar.setAction("Ok", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Confirming success clears the shared cart state used by the cart
								// screens, then opens the cart activity again. finish() removes
								// this screen from the back stack.
								StockProductAdapter.cartModels.clear();
								CheckOutStockMovementActivity.temparraylist.clear();
								CartStockMovementActivity.cart_count=0;

								startActivity(new Intent(CreateStockMovementActivity.this,CartStockMovementActivity.class).putExtra("mode", mode));
								finish();
							}
						});
						snackbar.show();
					}
					break;
            }
        }
        else {
          Log.d(TAG, "resutls = " + result.toString());
          // The server's "msg" text is shown when it is not JSON null; otherwise the whole reply
          // is shown.
          if(!result.get("msg").isJsonNull()) {
          	Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Error: " + result.get("msg").getAsString(), Snackbar.LENGTH_INDEFINITE);
          	snackbar.setAction("Ok", new View.OnClickListener() {
          		@Override
          		public void onClick(View view) {
          		}
          	}).show();
          }
          else {
	        	  Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Error: " +result.toString(), Snackbar.LENGTH_INDEFINITE);
	        	  snackbar.setAction("Ok", new View.OnClickListener() {
	        		  @Override
	        		  public void onClick(View view) {
	        		  }
	        	  }).show();
          }
        }
    }
    /**
     * Finds the position of the warehouse whose id matches, by linear scan over the spinner's
     * adapter. With no match it returns 0, so the first warehouse gets selected. Example: ids [4,
     * 7, 9] and id 7 give 1, while id 5 gives 0.
     */
    private int getIndex(Spinner spinner, int id) {

        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Warehouse item = (Warehouse) adapter.getItem(i);
            if (item.getId() == id) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void updateCartGrand(Context context, int cart_count, double cart_total) {
        // Writes the new total into the checkout activity's static grand total view. This
        // activity's own grand_total_cart label is not changed here.
        CheckOutStockMovementActivity.grandTotal.setText(String.valueOf(cart_total));
    }

}
