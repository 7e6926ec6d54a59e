/*
 * Builds a screen for posting an expense against a cash bank account. onCreate reads the stored
 * user and terminal from default shared preferences, asks ActionHandler for expense accounting
 * accounts, bank accounts and payment modes, and wires the date, time, amount and submit views.
 * Server replies come back through handleResult, keyed by action name, which fills the three
 * spinners and preselects the terminal's cash account. The date and time pickers write into one
 * Calendar, which submit reads to build the posting timestamp. After a successful post, a
 * snackbar's Ok action opens MainActivity.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.AccountingAccountAdapter;
import com.evnelia.icrm.adapters.BankAccountAdapter;
import com.evnelia.icrm.adapters.PaymentTypeAdapter;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.AccountingAccountModel;
import com.evnelia.icrm.models.BankAccountModel;
import com.evnelia.icrm.models.PaymentMethodModel;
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
 * Serves as its own listener for the date picker, the time picker and ActionHandler replies, so
 * each callback below updates this activity's fields directly.
 */
public class ExpenseActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener, AsyncTaskComplete {

    /**
     * Every log entry written by this screen carries this tag.
     */
    private static final String TAG = "BankingTransferActivity";

    Spinner spinnerBankAccount;
    TextView total_amount;
    LinearLayout btnSubmit;
    /**
     * Empty listener used as the Ok action of error snackbars, so tapping Ok only dismisses the
     * message.
     */
    View.OnClickListener snackaction;
    EditText editLabel;
    EditText tvAmount;
    AccountingAccountAdapter adapter;
    BankAccountAdapter adapterBankAccount;
    Spinner spinnerAccountingAccount;
    Spinner spinnerPaymentType;
    private PaymentTypeAdapter adapterPaymentMethod;
    /**
     * Taken from the stored terminal and left at 0 when none is stored; submit refuses to post
     * unless it is positive.
     */
    int fk_account_cash;
    TextView transfer_date;
    TextView transfer_time;
    /**
     * mDate and mTime end up pointing to the same Calendar, which holds both the chosen day and
     * the chosen time.
     */
    private Calendar mDate;
    private Calendar mTime;
    UserModel user;
    ActionHandler actionHandler;
    String token;
    /**
     * Parsed from the "socid" preference, which defaults to "-1"; a stored value that is not an
     * integer makes Integer.valueOf throw.
     */
    int socid;
    SharedPreferences settings;
    /**
     * Project id from the terminal, 0 when no terminal is stored; it is passed unchanged to
     * postExpense.
     */
    int fk_project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // A stored user is a precondition: the "" default makes Gson return null, and the next
        // line would then throw on getServer_logged_in.
        String json = settings.getString("user", "");
        this.user = gson.fromJson(json, UserModel.class);
        this.actionHandler = new ActionHandler(this.user.getServer_logged_in(),this,this);
        this.token =this.user.getToken();

        // The three requests only start the lookups. The spinners stay empty until their replies
        // reach handleResult, and the accounting accounts are requested with a pcg_type filter
        // string.
        this.actionHandler.getAccountingAccount(this.token,"pcg_type='EXPENSE'");
        this.actionHandler.getBankAccounts(this.token);
        this.actionHandler.getPaymentModes(this.token);
        this.socid = Integer.valueOf (settings.getString("socid","-1"));
        Gson g = new Gson ();
        json = settings.getString("terminal", "");
        // With no stored terminal, Gson returns null, the block below is skipped, and
        // fk_account_cash and fk_project keep their default 0.
        TerminalModel terminalModel = g.fromJson (json,TerminalModel.class);
        if(terminalModel!=null){
            this.fk_account_cash = terminalModel.getFk_account_cash();
            this.fk_project = terminalModel.getFk_project();
        };

        tvAmount = findViewById(R.id.tvAmount);
        total_amount = findViewById (R.id.total_amount);
        spinnerAccountingAccount = findViewById(R.id.spinnerAccountingAccount);
        spinnerBankAccount = findViewById (R.id.spinnerBankAccount);
        spinnerPaymentType = findViewById(R.id.spinnerPaymentType);
        editLabel = findViewById (R.id.editLabel);
        transfer_date = findViewById (R.id.transfer_date);
        transfer_time = findViewById (R.id.transfer_time);

        // Both labels start at the current moment; the pickers later parse this text back to
        // choose their starting values.
        Date now = new Date (System.currentTimeMillis ());
        transfer_date.setText (DateHelper.DATE_FORMATTER.format (now));
        transfer_time.setText(DateHelper.TIME_FORMATTER.format (now));
        // Date and time share one calendar instance
        this.mDate = Calendar.getInstance();
        // Because the instance is shared, its seconds stay as they were at creation, since
        // onTimeSet sets only hour and minute. Opening the screen at 14:05:37 and picking 09:30
        // gives a posting time of 09:30:37.
        this.mTime = this.mDate;

        this.snackaction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        btnSubmit = findViewById (R.id.btnSubmit);

        btnSubmit.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem returns null while a spinner has no adapter or an empty list, so
                // pressing submit before the replies arrive shows "Fill all data".
                BankAccountModel bankAccount =(BankAccountModel) spinnerBankAccount.getSelectedItem();
                AccountingAccountModel accountingAccountModel = (AccountingAccountModel) spinnerAccountingAccount.getSelectedItem();
                PaymentMethodModel paymentMethodModel = (PaymentMethodModel) spinnerPaymentType.getSelectedItem();
                // The check needs a terminal with a positive cash account, a chosen accounting
                // account and payment type, a bank account, and non-empty amount and label.
                if(bankAccount!=null && accountingAccountModel!=null && fk_account_cash>0 && paymentMethodModel!=null && !tvAmount.getText().toString().isEmpty() && !editLabel.getText().toString().isEmpty()){
                    // Text that is not a number, such as "." or "-", is refused like an empty
                    // amount. Math.abs turns a typed "-50" into 50, so the amount is always sent
                    // as positive.
                    Double bankingAmount;
                    try {
                        bankingAmount = Math.abs(Double.parseDouble(tvAmount.getText().toString()));
                    } catch (NumberFormatException e) {
                        error("Fill all data");
                        return;
                    }
                    // Cal includes time
                    Calendar cal = new GregorianCalendar (mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH), mTime.get (Calendar.HOUR_OF_DAY), mTime.get (Calendar.MINUTE),  mTime.get (Calendar.SECOND));
                    // The accounting account is sent by its account_number string, while the bank
                    // account and payment method are sent by numeric id.
                    actionHandler.postExpense(token,bankAccount.getId(),accountingAccountModel.getAccount_number(),cal.getTime(),editLabel.getText().toString(),paymentMethodModel.getId(),fk_project,bankingAmount);
                }else {
                    error("Fill all data");
                }

            }
        });

        transfer_time.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the label cannot be parsed, dateMillis stays 0 and the picker opens at the
                // epoch hour in local time. Otherwise the parsed hour and minute seed the picker.
                long dateMillis=0;
                try {
                    Date d = DateHelper.TIME_FORMATTER.parse(transfer_time.getText().toString());
                    dateMillis = d.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis);

                int startHour = calendar.get(Calendar.HOUR_OF_DAY);
                int startMinute = calendar.get(Calendar.MINUTE);
                // The chosen time is delivered to onTimeSet, which updates both the label and the
                // shared Calendar.
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(ExpenseActivity.this)
                        .setStartTime(startHour, startMinute);
                timePickerDialog.show(getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });
        transfer_date.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date d = null;
                long dateMillis =0;
                try {

                    // On a parse failure the assignment to dateMillis is skipped, so d is never
                    // dereferenced while null.
                    d = DateHelper.DATE_FORMATTER.parse(transfer_date.getText().toString());
                    dateMillis = d.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis);

                int startYear = calendar.get(Calendar.YEAR);
                int startMonth = calendar.get(Calendar.MONTH);
                int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                // startMonth is zero-based, as Calendar.MONTH is, and onDateSet passes monthOfYear
                // straight back into GregorianCalendar and mDate, so the two conventions stay
                // consistent.
                CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(ExpenseActivity.this)
                        .setPreselectedDate(startYear, startMonth, startDay);
                datePickerDialog.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });

        tvAmount.addTextChangedListener (new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Mirrors the raw text with no parsing or formatting. Typing "-50" shows "-50"
                // here, although submit posts 50.
                total_amount.setText (charSequence.toString ());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    /**
     * The snackbar is indefinite, so it stays until Ok is tapped or another snackbar replaces it.
     */
    public void error(String text) {
        Snackbar.make(findViewById(android.R.id.content), text,
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", snackaction)
                .setActionTextColor(Color.WHITE)
                .show();
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // Any reply whose success value is not 1 is only logged at debug level, and the matching
        // spinner stays empty.
        if(result.get("success").getAsInt()==1) {
            JsonArray resultsArray;
            // The action name chooses which model list the reply's "value" array fills. Actions
            // not listed here are ignored.
            switch(action){
                case "getPaymentModes":
                    JsonArray pmArray = result.get ("value").getAsJsonArray ();
                    ArrayList<PaymentMethodModel> paymentMethodModels = new ArrayList<>();
                    for (int j = 0; j < pmArray.size (); j++) {
                        PaymentMethodModel pm = new PaymentMethodModel ();
                        pm.id = pmArray.get (j).getAsJsonObject ().get ("id").getAsInt ();
                        pm.code = pmArray.get (j).getAsJsonObject ().get ("code").getAsString ();
                        pm.label = pmArray.get (j).getAsJsonObject ().get ("label").getAsString ();
                        pm.type = pmArray.get (j).getAsJsonObject ().get ("type").getAsInt ();
                        pm.enabled = false;
                        // Only codes "MPE" and "LIQ" are added to the list. Other codes get the
                        // disabled icon but are dropped, so for codes LIQ, CHQ and MPE the spinner
                        // shows two entries.
                        if (pm.getCode ().equals ("MPE")) {
                            pm.setImage (R.drawable.ic_phone_android_black_24dp);
                            pm.enabled = true;
                            paymentMethodModels.add (pm);
                        } else if (pm.getCode ().equals ("LIQ")) {
                            pm.setImage (R.drawable.ic_attach_money_black_24dp);
                            pm.enabled = true;
                            paymentMethodModels.add (pm);
                        } else {
                            pm.image = R.drawable.ic_do_not_disturb_on_black_24dp;
                        }
                    }
                    adapterPaymentMethod = new PaymentTypeAdapter (this, android.R.layout.simple_spinner_item, paymentMethodModels);
                    spinnerPaymentType.setAdapter (adapterPaymentMethod);
                    // Preselects the payment method whose id is 4. If none has that id, getIndex
                    // returns 0 and the first entry is selected.
                    spinnerPaymentType.setSelection (getIndex (spinnerPaymentType, 4, PaymentMethodModel.class.getSimpleName()));
                    break;

                case "getBankAccounts":
                    resultsArray = result.get("value").getAsJsonArray();
                    List<BankAccountModel> cashAccountList = new ArrayList<>();
                    for(int j=0;j<resultsArray.size();j++){
                        BankAccountModel acc = new BankAccountModel();
                        acc.setId(resultsArray.get(j).getAsJsonObject().get("id").getAsInt());
                        acc.setBank(resultsArray.get(j).getAsJsonObject().get("bank").getAsString());
                        acc.setLabel(resultsArray.get(j).getAsJsonObject().get("label").getAsString());
                        acc.setType(resultsArray.get(j).getAsJsonObject().get("type").getAsInt());
                        acc.setCourant(resultsArray.get(j).getAsJsonObject().get("courant").getAsInt());
                        // Only accounts whose courant equals 2 reach the spinner; all others are
                        // skipped.
                        if(acc.getCourant()==2) {
                            cashAccountList.add(acc);
                        }
                    }
                    this.adapterBankAccount = new BankAccountAdapter(this, android.R.layout.simple_spinner_item, cashAccountList);
                    spinnerBankAccount.setAdapter(this.adapterBankAccount);
                    // Selects the terminal's cash account. When it is missing, or fk_account_cash
                    // is 0, the first listed account is selected.
                    spinnerBankAccount.setSelection(getIndex(spinnerBankAccount, fk_account_cash, BankAccountModel.class.getSimpleName()));
                    break;
                case "getAccountingAccount":
                    resultsArray = result.get("value").getAsJsonArray();

                    List<AccountingAccountModel> modelList = new ArrayList<>();
                    for(int j=0;j<resultsArray.size();j++){
                        AccountingAccountModel accountingAccount = new AccountingAccountModel();
                        JsonObject obj = resultsArray.get(j).getAsJsonObject();
                        accountingAccount.setId(obj.get("id").getAsInt());
                        accountingAccount.setLabel(obj.get("label").getAsString());
                        accountingAccount.setAccount_number(obj.get("account_number").getAsString());
                        modelList.add(accountingAccount);
                    }
                    // No preselection is made, so the spinner shows the first account in the
                    // server's order.
                    adapter = new AccountingAccountAdapter(this,android.R.layout.simple_spinner_item, modelList);
                    spinnerAccountingAccount.setAdapter(adapter);
                    break;
                case "postExpense":

                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Expense successfully posted", Snackbar.LENGTH_INDEFINITE) ;

                    // Tapping Ok opens MainActivity on top of this screen; nothing here finishes
                    // this activity.
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(ExpenseActivity.this,MainActivity.class));
                        }
                    });

                   snackbar.show();
                    break;

            }

        }else{
            Log.d(TAG,"resutls = "+result.toString());
        }
    }

    /**
     * Scans the spinner's adapter for the first item whose id matches and returns its position, or
     * 0 when nothing matches or the list is empty. The adapter must already be set, which
     * handleResult ensures before each call.
     */
    private int getIndex(Spinner spinner, int id, String type) {
        int index = 0;
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            boolean pass = false;
            int testId = 0;
            // The type string decides which model class each item is cast to. A type matching
            // neither class leaves pass false, so the scan ends with 0.
            if(type.equals(BankAccountModel.class.getSimpleName())){
                pass=true;
                testId = ((BankAccountModel) adapter.getItem(i)).getId();
            }
            if(type.equals(PaymentMethodModel.class.getSimpleName())){
                pass=true;
                testId = ((PaymentMethodModel) adapter.getItem (i)).getId();
            }




            if (pass && testId == id) {
                return i;
            }
        }
        return index;
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear,
                          int dayOfMonth) {
        // The new calendar is used only to format the label; the chosen day itself is written into
        // mDate below.
        Calendar cal = new GregorianCalendar (year, monthOfYear, dayOfMonth);
        this.transfer_date.setText (DateHelper.DATE_FORMATTER.format (cal.getTime ()));
        mDate.set (Calendar.YEAR, year);
        mDate.set (Calendar.MONTH, monthOfYear);
        mDate.set (Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // Only hour and minute matter here; the date fields are never read back, and the label
        // shows the time as formatted by TIME_FORMATTER.
        Calendar cal = new GregorianCalendar (0, 0, 0, hourOfDay, minute);
        this.transfer_time.setText (DateHelper.TIME_FORMATTER.format (cal.getTime ()));
        // Because mTime and mDate are one object, this also changes the time that onDateSet's day
        // is combined with; seconds are left untouched.
        mTime.set (Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set (Calendar.MINUTE, minute);
    }
}
