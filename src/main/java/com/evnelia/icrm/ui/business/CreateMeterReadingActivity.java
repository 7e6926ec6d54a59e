/*
 * Captures a meter reading for the terminal's customer, splits the metered quantity into MPESA,
 * cash and waste, and posts up to two sales invoices followed by the reading itself. onCreate
 * loads the user and terminal from shared preferences, asks the server for three products and the
 * last reading, and wires text watchers that keep the shown totals current through refresh_edits.
 * Submitting posts the MPESA invoice at once and the cash invoice 10 seconds later, and every
 * server reply comes back through handleResult, which maps the action name to a numbered case.
 * Each invoice reply is added to the reading, the reading is posted once all expected invoices are
 * in, every invoice is then linked to it, and the last link closes the screen.
 */
package com.evnelia.icrm.ui.business;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.MeterReadingModel;
import com.evnelia.icrm.models.ProductCartModel;
import com.evnelia.icrm.models.ProductModel;
import com.evnelia.icrm.models.SalesInvoice;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import static com.evnelia.icrm.ui.util.StringHelper.readNumber;

/**
 * Implements the date and time picker listeners and AsyncTaskComplete, whose handleResult receives
 * the server replies; both pickers are shown with this instance as their listener.
 */
public class CreateMeterReadingActivity extends AppCompatActivity
        implements CalendarDatePickerDialogFragment.OnDateSetListener,
        RadialTimePickerDialogFragment.OnTimeSetListener, AsyncTaskComplete {

    private static final String TAG = "CreateMeterReadingActivity";

    ActionHandler actionHandler;
    SharedPreferences settings;
    UserModel user;
    TerminalModel terminal;

    /**
     * onCreate assigns one Calendar to both mDate and mTime, so the date picker changes only the
     * date fields and the time picker only hour and minute of that single instance.
     */
    private Calendar mDate;
    private Calendar mTime;

    LinearLayout btnSubmit;

    private MeterReadingModel meterReading;
    private MeterReadingModel lastMeterReading;

    private ProductModel productBulk;
    private ProductModel productWaste;
    private ProductModel productVariation;

    /**
     * Meter value of the last stored reading; the quantity sold is the current reading minus this.
     */
    private double prevReading = 0;
    /**
     * Set by the last-reading reply in case 0; submit is refused while it is false.
     */
    private boolean prevReadingLoaded;
    /**
     * currReading, the entered quantities and amountVariation are filled by refresh_edits from the
     * fields, while qtyTotal and qtyWaste are derived from them and may be negative.
     */
    private double currReading;
    private double qtyTotal;
    private double qtyCash;
    private double qtyMpesa;
    private double qtyWaste;
    /**
     * Starts at the BULK product's selling price and then follows the rate field.
     */
    private double rate;
    private double totalSales;
    private double amountVariation;

    ProgressBar simpleProgressBar;

    TextView total_amount;
    TextView transfer_date;
    TextView transfer_time;
    TextView tvPrevReadings;
    TextView tvQty;
    TextView tvQtyWaste;
    TextView tvAmount;
    TextView tvAmountCash;
    TextView tvAmountMpesa;
    TextView tvAmountWaste;

    EditText edtCurrentReading;
    EditText edtQtyCash;
    EditText edtQtyMpesa;
    EditText edtRate;
    EditText edtAmountVariation;

    View.OnClickListener snackaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meter_reading2);


        //*******************************************************************//
        //                  Get Base Data                                    //
        //*******************************************************************//
        settings = PreferenceManager.getDefaultSharedPreferences(CreateMeterReadingActivity.this);

        Gson gson = new Gson();
        String json = settings.getString("user", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }

        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);

        gson = new Gson();
        json = settings.getString("terminal", "");
        // The terminal supplies fk_soc, the cash and MPESA accounts, fk_project and fk_entrpot
        // used for every invoice and for the reading.
        terminal = gson.fromJson(json, TerminalModel.class);


        //*******************************************************************//
        //                  Get Data (Products & Prev Readings               //
        //*******************************************************************//
        actionHandler.getProductByRef(user.getToken(), "BULK", 0);
        // Replies for BULK, WASTE and VARIATION are told apart by their ref in case 2 of
        // handleResult, so they may arrive in any order; only BULK is required for a submit.
        actionHandler.getProductByRef(user.getToken(), "WASTE", 1);
        actionHandler.getProductByRef(user.getToken(), "VARIATION", 1);
        Date dateNow = new Date(System.currentTimeMillis());
        // Starts at the current moment; the pickers update its fields and submit reads them back.
        mTime = mDate = Calendar.getInstance();

        // Until this reply sets prevReading, it stays 0 and submit is refused, so the whole
        // current reading is never billed.
        actionHandler.getLastMeterReadings(user.getToken(), terminal.getFk_soc());


        //*******************************************************************//
        //                  Setup Activity                                   //
        //*******************************************************************//

        simpleProgressBar = findViewById(R.id.simpleProgressBar);

        transfer_date = findViewById(R.id.transfer_date);
        transfer_time = findViewById(R.id.transfer_time);
        total_amount = findViewById(R.id.total_amount);

        edtCurrentReading = findViewById(R.id.edtCurrentReading);
        edtQtyCash = findViewById(R.id.edtQtyCash);
        edtQtyMpesa = findViewById(R.id.edtQtyMpesa);
        edtRate = findViewById(R.id.edtRate);
        edtAmountVariation = findViewById(R.id.edtAmountVariation);

        tvPrevReadings = findViewById(R.id.tvPrevReadings);
        tvQty = findViewById(R.id.tvQty);
        tvQtyWaste = findViewById(R.id.tvQtyWaste);
        tvAmount = findViewById(R.id.tvAmount);
        tvAmountCash = findViewById(R.id.tvAmountCash);
        tvAmountWaste = findViewById(R.id.tvAmountWaste);
        tvAmountMpesa = findViewById(R.id.tvAmountMpesa);

        snackaction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        };

        // The pickers parse this text back to preset their dialogs, so it must stay in the
        // formatters' formats.
        transfer_date.setText(DateHelper.DATE_FORMATTER.format(dateNow));
        transfer_time.setText(DateHelper.TIME_FORMATTER.format(dateNow));


        //*******************************************************************//
        //                  Submit Transaction                               //
        //*******************************************************************//
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A submit still being posted (its bar is showing) is not posted a second time.
                if (simpleProgressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Only checks that text is present; readNumber decides later whether it is a
                // number. The variation field is optional.
                if ( (!edtCurrentReading.getText().toString().equals("")) &&
                        (!edtQtyCash.getText().toString().equals("")) &&
                        (!edtQtyMpesa.getText().toString().equals("")) &&
                        (!edtRate.getText().toString().equals(""))){

                    // Brings currReading, qtyCash, qtyMpesa, qtyTotal and qtyWaste up to date with
                    // the fields before they are counted and checked.
                    refresh_edits();

                    // Prepare Meter Reading
                    rate = readNumber(edtRate.getText());
                    // Re-read without Math.abs, overriding the non-negative value refresh_edits
                    // just set, so a negative variation reaches the check below and is refused.
                    if (!edtAmountVariation.getText().toString().isEmpty()) {
                        amountVariation = readNumber(edtAmountVariation.getText());
                    }
                    meterReading = new MeterReadingModel();
                    // Waste and variation are billed on the cash invoice, so cash, waste or
                    // variation together count as one invoice and MPESA as another. For example,
                    // cash 0, waste 2 and MPESA 5 give 2 expected invoices. Case 7 posts the
                    // reading only when this many invoices have come back; with none, it is
                    // posted at once.
                    int noExpectedInvoices = 0;
                    if (qtyCash>0 || qtyWaste>0 || amountVariation>0){
                        ++noExpectedInvoices;
                    }
                    if (qtyMpesa>0){
                        ++noExpectedInvoices;
                    }
                    // Counted before the checks below. Zero can only pass them when cash, MPESA
                    // and variation are 0 and waste is 0, that is when the current reading equals
                    // the previous one.
                    meterReading.setExpectedInvoices(noExpectedInvoices);

                    // Negative waste means cash plus MPESA exceed the metered quantity: previous
                    // 100, current 150, cash 30 and MPESA 25 give waste -5 and are refused.
                    if (qtyWaste < 0){
                        error("Waste cannot be negative");
                    } else if(amountVariation < 0) {
                        error("Variation cannot be negative");
                    } else if (productBulk == null) {
                        error("Bulk Product not defined");
                    } else if (!prevReadingLoaded) {
                        error("Previous reading not loaded");
                    } else {

                        int qtyOrdSeq = 0;

                        // Takes the date fields from mDate and hour, minute and second from mTime;
                        // this constructor leaves milliseconds at 0.
                        Calendar cal = new GregorianCalendar(
                                mDate.get(Calendar.YEAR),
                                mDate.get(Calendar.MONTH),
                                mDate.get(Calendar.DAY_OF_MONTH),
                                mTime.get(Calendar.HOUR_OF_DAY),
                                mTime.get(Calendar.MINUTE),
                                mTime.get(Calendar.SECOND));

                        // The bar is hidden again only by a failed server reply or by the last
                        // link in case 6.
                        simpleProgressBar.setVisibility(View.VISIBLE);

                        //*******************************************************************//
                        //                  Prepare Invoices                                 //
                        //*******************************************************************//
                        final SalesInvoice salesInvoice = new SalesInvoice();
                        salesInvoice.date = cal.getTime();
                        salesInvoice.socid = terminal.getFk_soc();
                        salesInvoice.cond_reglement_id = 1;
                        salesInvoice.mode_reglement_id = 54;    // for MPESA
                        salesInvoice.fk_account = terminal.getFk_account_mpesa();
                        salesInvoice.fk_project = terminal.getFk_project();
                        // The MPESA invoice holds a single bulk line: qtyMpesa units at the rate,
                        // passed as text, so rate 2.0 becomes "2.0".
                        salesInvoice.lines = new ArrayList<ProductCartModel>(Arrays.asList(
                                new ProductCartModel(
                                        productBulk.getProductId(),
                                        String.valueOf(rate),
                                        qtyMpesa)
                        ));

                        if (qtyMpesa > 0) {
                            // qtyOrdSeq numbers the invoice posts and returns as param in case 7:
                            // MPESA, when posted, is 1, and cash follows as 1 or 2.
                            ++qtyOrdSeq;
                            // Create MPESA Invoice
                            actionHandler.postValidatePayInvoice(user.getToken(), salesInvoice, terminal.getFk_entrpot(), qtyOrdSeq);
                        }

                        // Reset Invoice data for cash invoice
                        cal = new GregorianCalendar(
                                mDate.get(Calendar.YEAR),
                                mDate.get(Calendar.MONTH),
                                mDate.get(Calendar.DAY_OF_MONTH),
                                mTime.get(Calendar.HOUR_OF_DAY),
                                mTime.get(Calendar.MINUTE),
                                mTime.get(Calendar.SECOND));
                        // Same date and time as the MPESA invoice, so both invoices and the
                        // reading share one instant.
                        salesInvoice.date = cal.getTime();
                        salesInvoice.fk_account = terminal.getFk_account_cash();
                        salesInvoice.mode_reglement_id = 4;     // 4 for CASH Invoice
                        // The cash invoice starts with the bulk line for qtyCash; waste and
                        // variation lines may be appended below.
                        salesInvoice.lines = new ArrayList<ProductCartModel>(Arrays.asList(
                                new ProductCartModel(
                                        productBulk.getProductId(),
                                        String.valueOf(rate),
                                        qtyCash)
                        ));

                        if (qtyWaste > 0) {
                            // Add waste line to cash sale
                            if (productWaste != null){

                                // Waste is billed at the WASTE product's own selling price, not at
                                // the entered rate.
                                salesInvoice.lines.add(
                                        new ProductCartModel(
                                                productWaste.getProductId(),
                                                String.valueOf(productWaste.getSellingPrice()),
                                                qtyWaste));
                            } else {

                                // Without a WASTE product the cash invoice is still counted and
                                // posted, just without a waste line; this message only informs.
                                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                        "Waste Product not defined",
                                        Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction("Ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        return;
                                    }
                                });
                                snackbar.show();
                            }
                        }

                        if (amountVariation > 0) {
                            // Add variation line to cash sale
                            if (productVariation != null){

                                // Variation is one unit priced at the entered amount, so 150
                                // becomes a line of 1 at "150.0".
                                salesInvoice.lines.add(
                                        new ProductCartModel(
                                                productVariation.getProductId(),
                                                String.valueOf(amountVariation),
                                                1));
                            } else {

                                // As with waste, the cash invoice still goes out, without this
                                // line.
                                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                        "Variation Product not defined",
                                        Snackbar.LENGTH_INDEFINITE);
                                snackbar.setAction("Ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        return;
                                    }
                                });
                                snackbar.show();
                            }
                        }

                        // Matches the cash, waste or variation rule used for the expected invoice
                        // count. The cash invoice is posted 10000 ms after the MPESA one.
                        if (qtyCash > 0 || qtyWaste>0 || amountVariation>0) {

                            ++qtyOrdSeq;
                            // Copied to a final local so the delayed Runnable can capture it.
                            final int finalQtyOrdSeq = qtyOrdSeq;

                            // The Handler is bound to the looper of the thread running this click,
                            // so run executes on that thread once the delay ends.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    actionHandler.postValidatePayInvoice(user.getToken(), salesInvoice, terminal.getFk_entrpot(), finalQtyOrdSeq);
                                }
                            }, 10000);
                        }

                        meterReading.setDoc_date(cal.getTime());
                        meterReading.setMeter_1(currReading);
                        meterReading.setFk_project(terminal.getFk_project());
                        meterReading.setFk_soc(terminal.getFk_soc());
                        // The ref joins fk_soc and the date text from DateHelper, so it depends on
                        // the chosen date and time.
                        meterReading.setRef(terminal.getFk_soc() + "-" +
                                DateHelper.getDateStrFromTime(cal.getTimeInMillis()));
                        // Totals from the last refresh_edits; qty includes waste, for example 50 =
                        // 30 cash + 20 MPESA + 0 waste.
                        meterReading.setQty(qtyTotal);
                        meterReading.setQty_cash(qtyCash);
                        meterReading.setQty_mpesa(qtyMpesa);
                        meterReading.setQty_waste(qtyWaste);
                        meterReading.setAmt_variation(amountVariation);
                        // Without an invoice to wait for, the reading is posted at once.
                        if (noExpectedInvoices == 0) {
                            actionHandler.postMeterReadings(user.getToken(), meterReading);
                        }
                    }

                } else {
                    error("Fill all data");
                }
            }
        });

        // Each watcher below recomputes only when the field is non-empty, so emptying a field
        // leaves the shown totals as they were.
        edtCurrentReading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    refresh_edits();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtQtyCash.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    refresh_edits();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtQtyMpesa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    refresh_edits();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    // Stored as typed, without Math.abs, unlike the other fields. A non-numeric
                    // entry, such as a lone ".", counts as 0.
                    rate = readNumber(edtRate.getText());
                    refresh_edits();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtAmountVariation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    amountVariation = readNumber(edtAmountVariation.getText());
                    refresh_edits();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        transfer_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays 0 if the shown text cannot be parsed, and the picker then starts at the
                // epoch's hour and minute in the device time zone.
                long dateMillis = 0;

                try
                {
                    // Parsing the time text alone yields a Date whose hour and minute match what
                    // is shown.
                    Date date = DateHelper.TIME_FORMATTER.parse(transfer_time.getText().toString());
                    dateMillis = date.getTime();

                } catch (ParseException e)
                {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis);
                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(CreateMeterReadingActivity.this)
                        .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

                timePickerDialog.show(getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });

        transfer_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A parse failure leaves 0, which preselects the epoch's date in the device time
                // zone.
                long dateMillis = 0;

                try
                {
                    Date date = DateHelper.DATE_FORMATTER.parse(transfer_date.getText().toString());
                    dateMillis = date.getTime();

                } catch (ParseException e)
                {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis);
                int year = calendar.get(Calendar.YEAR);
                // Passed as Calendar's 0-based month, the same form onDateSet feeds back into
                // Calendar.MONTH.
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(CreateMeterReadingActivity.this)
                        .setPreselectedDate(year, monthOfYear, dayOfMonth);

                datePickerDialog.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });
    }

    /**
     * Shows msg until the user taps Ok, whose listener does nothing, so tapping only dismisses it.
     * Submit uses it for input errors before the bar is shown, so a corrected submit can follow.
     */
    public void error(String msg) {
        Snackbar.make(findViewById(android.R.id.content),
                msg,
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", snackaction)
                .setActionTextColor(getResources().getColor(android.R.color.white))
                .show();
    }

    /**
     * In cases 6 and 7 param is read as a number and compared with the invoice count on
     * meterReading.
     */
    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        // Any reply without success 1 only hides the bar, logs and shows the server message, if
        // one is given.
        if (result.get("success").getAsInt() == 1) {

            // An unknown action name keeps -1 and matches no case, so its successful reply is
            // ignored.
            int actionCode = -1;
            switch (action) {
                case "getLastMeterReadings":
                    actionCode = 0;
                    break;
                case "linkInvoiceToMeterReading":
                    actionCode = 6;
                    break;
                case "getProductByRef":
                    actionCode = 2;
                    break;
                case "validateInvoice":
                    actionCode = 4;
                    break;
                case "postInvoice":
                    actionCode = 3;
                    break;
                case "enterInvoicePayment":
                    actionCode = 5;
                    break;
                case "postMeterReadings":
                    actionCode = 1;
                    break;
                case "postValidatePayInvoice":
                    actionCode = 7;
                    break;
            }

            switch (actionCode) {

                // Only the first returned reading is used
                case 0:
                    // Set before the size check, so a reply with no readings also unblocks submit
                    // while prevReading keeps its value.
                    prevReadingLoaded = true;
                    JsonArray results = result.get("value").getAsJsonArray();
                    if (results.size() > 0) {

                        JsonObject obj = results.get(0).getAsJsonObject();
                        lastMeterReading = new MeterReadingModel();
                        lastMeterReading.fill(obj);
                        prevReading = lastMeterReading.getMeter_1();
                        // Recomputes the quantities now that the previous reading is known.
                        refresh_edits();
                    }
                    break;

                // Link posted invoices to the meter reading
                case 1:
                    // value holds the id of the stored reading.
                    int meter_reading_id = result.get("value").getAsInt();
                    int linkNo = 0;
                    for (int invoice_id : meterReading.getInvoices()) {
                        // Links are numbered 1 to n in send order; case 6 ends the flow when the
                        // reply numbered n arrives.
                        actionHandler.linkInvoiceToMeterReading(user.getToken(),
                                meter_reading_id, invoice_id, ++linkNo);
                    }
                    // A reading without invoices has no link to wait for: it is done, as after
                    // its last link.
                    if (linkNo == 0) {
                        handleResult(result, "linkInvoiceToMeterReading", "0");
                    }
                    break;

                // Get Products
                case 2:
                    // A ref other than the three requested fills no slot, so that product is
                    // dropped.
                    JsonObject objProd = result.get("value").getAsJsonObject();

                    ProductModel product = new ProductModel();
                    product.setProductId(objProd.get("id").getAsInt());
                    product.setProductName(objProd.get("label").getAsString());
                    product.setProductCode(objProd.get("ref").getAsString());
                    product.setSellingPrice(objProd.get("price_ttc").getAsDouble());

                    if (product.getProductCode().equals("BULK")) {

                        productBulk = product;
                        rate = product.getSellingPrice();
                        // setText fires the rate watcher, which re-reads the rate and refreshes
                        // the totals, replacing any rate already typed.
                        edtRate.setText(String.valueOf(rate));
                    } else if (product.getProductCode().equals("WASTE")) {

                        productWaste = product;

                    } else if (product.getProductCode().equals("VARIATION")) {

                        productVariation = product;
                    }

                    break;

                case 3:

                    // The invoice is recorded on the reading whether or not a terminal is set;
                    // only the validation needs fk_entrpot.
                    int invoiceId = result.get("value").getAsInt();

                    if (terminal != null){

                        actionHandler.validateInvoice(user.getToken(), invoiceId, terminal.getFk_entrpot());
                    }

                    meterReading.addInvoice(invoiceId);
                    break;

                case 4:
                    JsonObject jsonInvoice = result.get("value").getAsJsonObject();
                    SalesInvoice inv = new SalesInvoice();
                    inv.fill(jsonInvoice);

                    // Pays the validated invoice with the date, payment mode and account read back
                    // from the server's copy.
                    actionHandler.enterInvoicePayment(user.getToken(), inv.id, inv.date,
                            inv.mode_reglement_id, "yes", inv.fk_account);

                    break;

                case 5:
                    Log.d(TAG, result.toString());
                    break;

                // Finish once the last invoice has been linked
                case 6:
                    // Only the link whose number equals the invoice count ends the flow: with two
                    // invoices, link 1's reply does nothing and link 2's reply finishes, whichever
                    // arrives first.
                    if (Integer.valueOf(param) == meterReading.countInvoices()) {
                        simpleProgressBar.setVisibility(View.GONE);
                        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                "Reading successfully posted",
                                Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(CreateMeterReadingActivity.this, MainActivity.class);
                                startActivity(i);
                                return;
                            }
                        });
                        snackbar.show();
                        // finish is called straight after show, without waiting for Ok.
                        finish();
                    }
                    break;

                // validate & pay invoices
                case 7:

                    // In the submit flow, invoices reach the reading here; value.invoice holds the
                    // new invoice id.
                    int invoiceIdReg = result.get("value").getAsJsonObject().get("invoice").getAsInt();
                    meterReading.addInvoice(invoiceIdReg);
                    int track = Integer.valueOf(param);

                    // With MPESA and cash, 2 are expected: the MPESA reply with param 1 leaves the
                    // count at 1 and waits, and the cash reply with param 2 makes it 2 and posts
                    // the reading.
                    if (meterReading.getExpectedInvoices() == meterReading.countInvoices()) {
                        actionHandler.postMeterReadings(user.getToken(), meterReading);

                    } else if (track >= meterReading.getExpectedInvoices()){
                        // If the MPESA post failed, the cash reply arrives with param 2, which is
                        // at least 2, but the count is 1, so this error is shown; a failed reply
                        // itself goes to the else branch and adds nothing.
                        final Snackbar errorSnackbar = Snackbar.make(findViewById(android.R.id.content),
                            "Some error occurred",
                            Snackbar.LENGTH_INDEFINITE);
                        errorSnackbar.setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(CreateMeterReadingActivity.this,
                                        MainActivity.class);
                                startActivity(i);
                                return;
                            }
                        });
                        errorSnackbar.show();
                    }

                    break;
            }
        } else {
            Log.d(TAG, "resutls = " + result.toString());
            // A failed reply ends the submit, so it can be sent again.
            simpleProgressBar.setVisibility(View.GONE);
            if (!result.get("msg").isJsonNull()) {
                Toast.makeText(this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Empty fields keep their last value, except the optional variation, which then counts as 0.
     * Text that is not a number, such as a lone "." or "-", counts as 0. Entered values are made
     * non-negative. For example,
     * previous 100, current 150, cash 30, MPESA 20 and rate 2 give quantity 50, waste 0 and sales
     * 100 plus variation.
     */
    private void refresh_edits(){
        if (!edtCurrentReading.getText().toString().isEmpty()) {

            currReading = Math.abs(readNumber(edtCurrentReading.getText()));
        }

        if (!edtQtyCash.getText().toString().isEmpty()) {

            qtyCash = Math.abs(readNumber(edtQtyCash.getText()));
        }

        if (!edtQtyMpesa.getText().toString().isEmpty()) {

            qtyMpesa = Math.abs(readNumber(edtQtyMpesa.getText()));
        }
        if (!edtAmountVariation.getText().toString().isEmpty()) {

            amountVariation = Math.abs(readNumber(edtAmountVariation.getText()));
        } else {
            amountVariation = 0;
        }

        // Negative when the current reading is below the previous one.
        qtyTotal = currReading - prevReading;
        // Waste is whatever the meter moved beyond cash and MPESA: previous 100, current 150, cash
        // 30 and MPESA 15 give waste 5.
        qtyWaste = qtyTotal - qtyMpesa - qtyCash;
        // Waste is left out of totalSales and appears only in its own fields.
        totalSales = qtyCash*rate + qtyMpesa*rate + amountVariation;

        tvPrevReadings.setText(String.valueOf(prevReading));
        // Formatted with the device's default locale.
        tvQty.setText(String.format("%.2f", qtyTotal));
        // Prices the whole quantity, waste included, so with waste 5 and rate 2 it exceeds cash
        // plus MPESA by 10.
        tvAmount.setText(String.format("%.2f", qtyTotal*rate));
        total_amount.setText(String.format("%.2f",totalSales));
        tvAmountCash.setText(String.format("%.2f",qtyCash*rate));
        tvAmountMpesa.setText(String.format("%.2f",qtyMpesa*rate));
        tvQtyWaste.setText(String.format("%.2f",qtyWaste));
        tvAmountWaste.setText(String.format("%.2f",qtyWaste*rate));
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

        // cal only formats the text; the chosen values go into mDate, which is also mTime, so hour
        // and minute are kept.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        transfer_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {

        // Year, month and day of 0 only serve the formatter; just the time text is used.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        transfer_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        // Seconds are not reset, so the submitted time keeps the seconds from when the screen
        // opened.
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }
}
