/*
 * Lets a user record one tank reading for the saved terminal and send it to the server. On start
 * it reads the user and terminal saved as JSON in default preferences, asks the server for tanks
 * and opening readings, and fills the form with the current date and time. Server replies arrive
 * in handleResult keyed by action name: list replies fill spinners, and a successful post triggers
 * validateTankReading with the new reading id, whose success closes the screen. The date and time
 * pickers write into one shared Calendar, which the submit handler reads to build the reading's
 * document date.
 */
package com.evnelia.icrm.ui.business;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.TankReadingAdapter;
import com.evnelia.icrm.adapters.TankReadingTypesAdapter;
import com.evnelia.icrm.adapters.TanksAdapter;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.TankModel;
import com.evnelia.icrm.models.TankReadingModel;
import com.evnelia.icrm.models.TankReadingType;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;

/**
 * The activity is its own listener for both pickers and for server replies, so every callback
 * writes into this activity's fields.
 */
public class CreateTankReadingActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener, AsyncTaskComplete {


    private static final String TAG = "CreateTankReadingActivity";
    /**
     * Built fresh on each submit that passes the input checks; it holds the reading being posted.
     */
    TankReadingModel tankReadingModel;
    private TankReadingAdapter adapter;
    private TanksAdapter tanksAdapter;

    ActionHandler actionHandler;
    SharedPreferences settings;
    UserModel user;

    /**
     * Filled only by the getTanks reply, which appends to it, so a second reply would add every
     * tank again.
     */
    List<TankModel> tanks;
    /**
     * Replaced by each getTankReadings reply; it backs the opening-reading spinner.
     */
    List<TankReadingModel> tankReadingModelList;
    List<TankReadingType> tankReadingTypes;
    /**
     * After onCreate, mDate and mTime point to the same Calendar, so onDateSet and onTimeSet edit
     * one object and the submit handler reads both the day and the clock from it.
     */
    private Calendar mDate;
    private Calendar mTime;
    TableRow trOpenTankReading;
    //UI Items
    ProgressBar simpleProgressBar;
    /**
     * total_amount mirrors the current-reading field as the user types.
     */
    TextView reading_date, reading_time, total_amount;
    LinearLayout btnSubmit;
    EditText edtCurrentReading, edtMeterReading;
    Spinner spinnerTanks, spinnerOpeningTankReading, spinnerReadingType;
    TerminalModel terminal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tank_reading);


        // The server address, token and request filters all come from the user and terminal stored
        // as JSON under "user" and "terminal".
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);
        gson = new Gson();
        json = settings.getString("terminal", "");
        terminal = gson.fromJson(json, TerminalModel.class);

        tanks = new ArrayList<>();
        tankReadingTypes = TankReadingType.getReadingTypes();
        // Tanks are filtered on the server by the terminal's fk_soc; for example, fk_soc 7 sends
        // the filter "t.fk_soc=7".
        actionHandler.getTanks(user.getToken(), "t.fk_soc=" + terminal.getFk_soc());
        // Opening readings are requested for the terminal's own tank; both requests return through
        // handleResult rather than here.
        actionHandler.getTankOpeningReadings(user.getToken(), terminal.getFk_tank());
        Date dateNow = new Date(System.currentTimeMillis());
        // One Calendar set to now serves as both mDate and mTime, and its seconds stay as they are
        // until submit because onTimeSet changes only hour and minute.
        mTime = mDate = Calendar.getInstance();

        //Instantiate UI items
        simpleProgressBar = findViewById(R.id.simpleProgressBar);
        reading_date = findViewById(R.id.reading_date);
        reading_time = findViewById(R.id.reading_time);
        total_amount = findViewById(R.id.total_amount);
        edtCurrentReading = findViewById(R.id.edtCurrentReading);
        spinnerTanks = findViewById(R.id.spinnerTanks);
        // The tank spinner only displays a value; handleResult selects the first tank when the
        // list arrives.
        spinnerTanks.setEnabled(false);
        trOpenTankReading = findViewById(R.id.trOpenTankReading);
        spinnerOpeningTankReading = findViewById(R.id.spinnerOpeningTankReading);
        edtMeterReading = findViewById(R.id.edtMeterReading);
        spinnerReadingType = findViewById(R.id.spinnerReadingType);
        // This local adapter shadows the field of the same name, which is kept for the
        // opening-reading spinner.
        TankReadingTypesAdapter adapter = new TankReadingTypesAdapter(this, android.R.layout.simple_spinner_item, tankReadingTypes);
        spinnerReadingType.setAdapter(adapter);



        // Both labels start at now and are what the pickers parse later to preselect their values.
        reading_date.setText(DateHelper.DATE_FORMATTER.format(dateNow));
        reading_time.setText(DateHelper.TIME_FORMATTER.format(dateNow));

        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text and missing spinner selections are rejected before parsing; text that
                // is not a number, such as a lone ".", is rejected when it is parsed below.
                if (edtCurrentReading.getText().toString().equals("") || edtMeterReading.getText().toString().equals("") ||
                        spinnerTanks.getSelectedItem() == null || spinnerReadingType.getSelectedItem() == null) {
                    error("Fill all data");
                } else {
                    tankReadingModel = new TankReadingModel();

                    // The day comes from mDate and the clock from mTime; a picked day with time
                    // 14:05 gives that day at 14:05, plus the seconds held since onCreate.
                    Calendar cal = new GregorianCalendar(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
                            mDate.get(Calendar.DAY_OF_MONTH), mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE), mTime.get(Calendar.SECOND));
                    tankReadingModel.setDoc_date(cal.getTime());
                    // The spinner is filled from the tanks list, so the cast yields the chosen
                    // tank's id.
                    int tank_id = ((TankModel) spinnerTanks.getSelectedItem()).getId();
                    tankReadingModel.setFk_tank(tank_id);
                    float height;
                    double meter;
                    try {
                        // Height is parsed as a float and the meter reading as a double; "12.5"
                        // gives 12.5 for each, and a failure stops the submit with the same
                        // message as empty input.
                        height = Float.valueOf(edtCurrentReading.getText().toString());
                        meter = Double.valueOf(edtMeterReading.getText().toString());
                    } catch (NumberFormatException e) {
                        error("Fill all data");
                        return;
                    }
                    int type = ((TankReadingType) spinnerReadingType.getSelectedItem()).getCode();
                    // The opening reading is attached whenever that spinner has a selected item,
                    // whether or not its row is shown for type 3.
                    if(spinnerOpeningTankReading.getSelectedItem() != null) {
                        int fk_tank_reading = ((TankReadingModel) spinnerOpeningTankReading.getSelectedItem()).getId();
                        tankReadingModel.setFk_tank_reading(fk_tank_reading);
                    }
                    tankReadingModel.setHeight(height);
                    tankReadingModel.setMeter_reading(meter);
                    tankReadingModel.setReading_type(type);
                    // New readings go out with status 0; validation follows once the server
                    // returns the new id.
                    tankReadingModel.setStatus(0);


                    // Nothing is shown here; the outcome arrives in handleResult under the action
                    // postTankReading.
                    actionHandler.postTankReading(user.getToken(), tankReadingModel);
                }
            }
        });


        spinnerReadingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                TankReadingType tankReadingType = (TankReadingType) adapterView.getItemAtPosition(position);
                // reading type 3 needs an opening tank reading
                if(tankReadingType != null && tankReadingType.getCode() == 3){
                    trOpenTankReading.setVisibility(View.VISIBLE);
                } else {
                    trOpenTankReading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        edtCurrentReading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, so clearing the field leaves total_amount showing the
                // last non-empty value.
                if (s.length() != 0)
                    total_amount.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        reading_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the label cannot be parsed, date stays 0 and the picker opens at the clock
                // time of the epoch in the local zone; in a UTC+3 zone that is 03:00.
                long date = 0;
                try {
                    Date time = DateHelper.TIME_FORMATTER.parse(reading_time.getText().toString());
                    date = time.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                // Only hour and minute are read from this Calendar, so the day part of the parsed
                // value does not matter.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);

                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(CreateTankReadingActivity.this)
                        .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                timePickerDialog.show(getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });

        reading_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A label that cannot be parsed leaves date at 0, which preselects the epoch's day
                // in the local zone.
                long date = 0;
                try {
                    Date day = DateHelper.DATE_FORMATTER.parse(reading_date.getText().toString());
                    date = day.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                // The month stays in Calendar's zero-based form; onDateSet passes it back the same
                // way, so January is 0 in both directions.
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);


                CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(CreateTankReadingActivity.this)
                        .setPreselectedDate(year, monthOfYear, dayOfMonth);
                calendarDatePickerDialogFragment.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });


    }


    /**
     * Shows msg until the user taps Ok, which only dismisses the bar.
     */
    public void error(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setActionTextColor(Color.WHITE )
                .show();
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // Every reply must carry an integer success field; 1 selects the action branch, and any
        // other value logs the reply and shows its msg.
        int success = result.get("success").getAsInt();
        if (success == 1) {
            switch (action) {
                case "getTanks":
                    JsonArray resultsArray = result.get("value").getAsJsonArray();
                    for (int j = 0; j < resultsArray.size(); j++) {
                        TankModel tankModel = new TankModel();
                        JsonObject obj = resultsArray.get(j).getAsJsonObject();
                        tankModel.fill(obj);
                        tanks.add(tankModel);
                    }
                    // A new adapter is built over the whole list on each reply, and the first tank
                    // is selected only when the list is not empty.
                    tanksAdapter = new TanksAdapter(this, android.R.layout.simple_spinner_item, tanks);
                    spinnerTanks.setAdapter(tanksAdapter);
                    if(tanks.size() > 0){
                        spinnerTanks.setSelection(0);
                    }
                    break;
                case "postTankReading":
                    // The post reply's value is the new reading's id, which is validated right
                    // away; the form stays open until that validation succeeds.
                    int reading_id = result.get("value").getAsInt();
                    actionHandler.validateTankReading(user.getToken(), reading_id);
                    break;
                // Only a validated post closes the activity; a failed validation goes to the else
                // branch and leaves the form open.
                case "validateTankReading":
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Reading successfully posted", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    snackbar.show();
                    finish();
                    break;
                case "getTankReadings":
                    // A reply that cannot be parsed is logged and leaves the opening-reading
                    // spinner as it was.
                    try {
                        JsonArray readingsArray = result.get("value").getAsJsonArray();
                        tankReadingModelList = new ArrayList<>();
                        for (int j = 0; j < readingsArray.size(); j++) {

                            TankReadingModel tankReadingModel = new TankReadingModel();
                            JsonObject obj = readingsArray.get(j).getAsJsonObject();
                            tankReadingModel.fill(obj);
                            tankReadingModelList.add(tankReadingModel);
                        }


                        adapter = new TankReadingAdapter(this, android.R.layout.simple_spinner_item, tankReadingModelList);
                        spinnerOpeningTankReading.setAdapter(adapter);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                    break;
            }
        } else {
            Log.d(TAG, "resutls = " + result.toString());
            // msg is shown as a toast unless it is JSON null.
            if(!result.get("msg").isJsonNull())
            Toast.makeText(this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // cal only formats the label; mDate keeps its time fields and takes the new day.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        reading_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // Year, month and day 0 are placeholders; only hour and minute reach the label and mTime,
        // so the seconds in mTime stay as they were.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        reading_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }

}
