/*
 * Moves money from a cash account to a bank account on the server. onCreate reads the user from
 * shared preferences, shows the current date and time, and requests the account list; handleResult
 * then sorts the "getBankAccounts" reply by its courant value into the source and target spinners.
 * Tapping the date or time field opens a picker whose callback updates the shown text and the
 * stored calendar. Submit reads both spinners and the amount, joins the chosen date and time, and
 * sends "bankingTransfer"; its success reply offers a way back to MainActivity.
 */
package com.evnelia.icrm.ui.customer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.evnelia.icrm.adapters.BankAccountAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.BankAccountModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;

public class BankingTransferActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener, RadialTimePickerDialogFragment.OnTimeSetListener,
        AsyncTaskComplete{

    private static final String TAG = "BankingTransferActivity";
    TextView total_amount;
    EditText tvAmount;
    LinearLayout btnSubmit;
    TextView transfer_date, transfer_time;
    View.OnClickListener snackaction;
    Spinner spinnerAccountFrom, spinnerAccountTo;
    /**
     * cashAccountList feeds the "from" spinner and bankAccountList the "to" spinner; both are
     * filled only when the account reply arrives.
     */
    ArrayList<BankAccountModel> cashAccountList, bankAccountList;
    BankAccountAdapter adapterFrom, adapterTo;
    ActionHandler actionHandler;
    SharedPreferences settings;
    UserModel user;
    private Calendar mDate;
    private Calendar mTime;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transfer);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        user = gson.fromJson(json, UserModel.class);
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);

        bankAccountList = new ArrayList<BankAccountModel>();
        cashAccountList = new ArrayList<BankAccountModel>();
        transfer_date = findViewById(R.id.transfer_date);
        transfer_time = findViewById(R.id.transfer_time);
        Date dateNow = new Date(System.currentTimeMillis());
        // The click handlers below parse this text back with the same formatters to preselect the
        // pickers, so the shown text and the formatters must stay in step.
        transfer_date.setText(DateHelper.DATE_FORMATTER.format(dateNow));
        transfer_time.setText(DateHelper.TIME_FORMATTER.format(dateNow));
        // Both fields point to one Calendar object that starts at the current moment, so onDateSet
        // and onTimeSet write into the same instance the submit handler reads.
        mTime = mDate = Calendar.getInstance();
        token = user.getToken();

        tvAmount = findViewById(R.id.tvAmount);
        total_amount = findViewById(R.id.total_amount);
        spinnerAccountFrom = findViewById(R.id.spinnerAccountFrom);
        spinnerAccountTo = findViewById(R.id.spinnerAccountTo);

        // The spinners stay empty until this reply arrives; submitting before then finds null
        // selections and shows "Fill all data".
        actionHandler.getBankAccounts(token);

        // Action for the error Snackbar; it does nothing itself, and pressing it only closes the
        // indefinite bar.
        snackaction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        };
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The source comes from the cash spinner and the target from the bank spinner, and
                // their ids go to bankingTransfer in that order.
                BankAccountModel cashAccount = (BankAccountModel) spinnerAccountFrom.getSelectedItem();
                BankAccountModel bankAccount = (BankAccountModel) spinnerAccountTo.getSelectedItem();

                if (bankAccount != null && cashAccount != null && !tvAmount.getText().toString().isEmpty()) {

                    // The sign is dropped, so "-50" is sent as 50.0. Text such as "." or "-"
                    // passes the empty check but is no number: it is refused like an empty amount.
                    Double bankingAmount;
                    try {
                        bankingAmount = Math.abs(Double.parseDouble(tvAmount.getText().toString()));
                    } catch (NumberFormatException e) {
                        error("Fill all data");
                        return;
                    }
                    // Year, month and day come from mDate, and hour, minute and second from mTime;
                    // since onTimeSet sets only hour and minute, the seconds keep the value from
                    // when the activity was created.
                    Calendar cal = new GregorianCalendar(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH),
                            mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE), mTime.get(Calendar.SECOND));
                    actionHandler.bankingTransfer(token, cashAccount.getId(), bankAccount.getId(), cal.getTime(), bankingAmount);
                } else {
                    error("Fill all data");
                }
            }
        });

        tvAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // this is the first callback method called
                // s - the text in the edit text before any of the
                // changes have been made
            }

            // total_amount mirrors the raw text as typed, including a sign or a partial number
            // such as "-" or "."; nothing is parsed here.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // this method is called when the text is changing

                // s - the text that has been modified
                // start - the index in the sequence where the change began
                // before - the number of characters that were replaced
                // count - the number of new characters
                total_amount.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // this method is called after the text has been changed

                // editable - The Editable text being shown
            }

        });

        transfer_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get time of time in miliseconds
                long dateMillis = 0;
                // If the shown text does not parse, dateMillis stays 0 and the picker starts at
                // the hour and minute of time 0 in the device's time zone.
                try {
                    Date date = DateHelper.TIME_FORMATTER.parse(transfer_time.getText().toString());
                    dateMillis = date.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis);
                // Only hour and minute are offered, so seconds can never be chosen by the user.
                RadialTimePickerDialogFragment tpd = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(BankingTransferActivity.this)
                        .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                tpd.show(getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });

        transfer_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get time in miliseconds
                long timeMillis = 0;
                // As with the time field, a text that does not parse leaves timeMillis at 0, and
                // the picker preselects the calendar date of time 0.
                try {
                    Date date = DateHelper.DATE_FORMATTER.parse(transfer_date.getText().toString());
                    timeMillis = date.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeMillis);
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(BankingTransferActivity.this)
                        .setPreselectedDate(year, monthOfYear, dayOfMonth);

                cdp.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });
    }

    /**
     * Shows msg in a Snackbar that stays open until its "Ok" action is pressed; the action runs
     * the no-op snackaction.
     */
    public void error(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", snackaction).setActionTextColor(Color.WHITE)
                .show();
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // Only replies with success 1 are dispatched by action name; an action other than the two
        // cases below is ignored.
        int success = result.get("success").getAsInt();
        if (success == 1) {

            switch (action) {
                case "getBankAccounts":
                    JsonArray resultsArray = result.get("value").getAsJsonArray();
                    // Each account object must hold id, bank, label, type and courant, or the
                    // getter calls fail on the missing field.
                    for (int i = 0; i < resultsArray.size(); i++) {
                        BankAccountModel acc = new BankAccountModel();

                        acc.setId(resultsArray.get(i).getAsJsonObject().get("id").getAsInt());
                        acc.setBank(resultsArray.get(i).getAsJsonObject().get("bank").getAsString());
                        acc.setLabel(resultsArray.get(i).getAsJsonObject().get("label").getAsString());
                        acc.setType(resultsArray.get(i).getAsJsonObject().get("type").getAsInt());
                        acc.setCourant(resultsArray.get(i).getAsJsonObject().get("courant").getAsInt());

                        //Courant - 2 cash, 1 bank
                        if (acc.getCourant() == 2) {
                            cashAccountList.add(acc);
                        } else if (acc.getCourant() == 1) {
                            bankAccountList.add(acc);
                        }
                    }

                    // The lists are not cleared before the loop, so each account reply adds to
                    // what earlier replies put there.
                    adapterFrom = new BankAccountAdapter(this, android.R.layout.simple_spinner_item, cashAccountList);
                    adapterTo = new BankAccountAdapter(this, android.R.layout.simple_spinner_item, bankAccountList);
                    spinnerAccountFrom.setAdapter(adapterFrom);
                    spinnerAccountTo.setAdapter(adapterTo);

                    break;
                case "bankingTransfer":

                    // The bar stays until "Ok" is pressed, which starts MainActivity with a plain
                    // intent.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Banking successfully posted", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent i = new Intent(BankingTransferActivity.this, MainActivity.class);
                            startActivity(i);
                        }
                    });
                    snackbar.show();

                    break;
            }
        } else {
            //show error
            Log.d(TAG, "resutls = " + result.toString());
            // A non-null "msg" is shown as a Toast; when it is null, the log line above is the
            // only trace of the failed reply.
            if (!result.get("msg").isJsonNull()) {
                Toast.makeText(this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    //Datepicker callback function
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, matching Calendar.MONTH, so it is copied into mDate
        // unchanged; the hour and minute already in mDate are kept.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        transfer_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // Year, month and day of 0 only serve the formatter, which prints just the time; mTime
        // keeps its date fields and its seconds.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        transfer_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }


}
