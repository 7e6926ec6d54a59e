/*
 * Takes the items held in CheckOutSalesInvoiceActivity.temparraylist, lets the user pick a
 * transfer date, time and payment method, and turns them into a sales invoice that is posted,
 * validated and paid on the server. onCreate needs a stored signed-in user, then asks
 * ActionHandler for the customer's terminal and for the payment modes, and the replies are handled
 * in handleResult by action name. Tapping a payment method icon calls makePayment, which starts a
 * chain: postInvoice, then validateInvoice with the returned id, then enterInvoicePayment with the
 * validated invoice. The final Ok action empties the shared cart, resets the cart count and
 * returns to the cart screen.
 */
package com.evnelia.icrm.ui.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.Sign_in;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.CategoryModel;
import com.evnelia.icrm.models.PaymentMethodModel;
import com.evnelia.icrm.models.SalesInvoice;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;

/**
 * Implements AsyncTaskComplete to receive server replies, and the two picker listeners to receive
 * the chosen time and date.
 */
public class CreateAndPaySalesInvoiceActivity extends AppCompatActivity implements AsyncTaskComplete, RadialTimePickerDialogFragment.OnTimeSetListener, CalendarDatePickerDialogFragment.OnDateSetListener {
    private final String TAG = "PayActivity";
    ArrayList<PaymentMethodModel> arrayMethodsList = new ArrayList<>();
    UserModel user;
    String token;
    int socid;
    ArrayList<CategoryModel> categoryList;
    ActionHandler actionHandler;
    TerminalModel terminal;
    SharedPreferences settings;
    String mode_reglement_code = "LIQ";
    /**
     * Copied into every invoice that makePayment builds, while the invoice's mode_reglement_id
     * comes from the tapped payment method.
     */
    int cond_reglement_id = 1;
    int mode_reglement_id = 4;
    PaymentMethodAdapter adapter;
    RecyclerView recyclerView;
    PaymentMethodAdapter paymentMethodAdapter;
    SalesInvoice salesInvoice;
    /**
     * The invoice date is built from the year, month and day of mDate and the hour, minute and
     * second of mTime.
     */
    private Calendar mDate;
    private Calendar mTime;
    TextView transfer_date;

    TextView transfer_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // With no stored user (e.g. after a log out), user stays null: sign in first.
        if (!json.equals("")) {
            user = gson.fromJson(json, UserModel.class);
        }
        if (user == null) {
            startActivity(new Intent(this, Sign_in.class));
            finish();
            return;
        }

        token = user.getToken();
        // The customer id is stored as a string. The default "-1" makes socid negative when none
        // is saved, and a non-numeric value would make Integer.valueOf throw.
        socid = Integer.valueOf(settings.getString("socid", "-1"));
        actionHandler = new ActionHandler(user.getServer_logged_in(), this, this);

        // Without a positive socid no terminal is requested, so terminal stays null and
        // makePayment refuses to build an invoice.
        if (socid > 0) {
            actionHandler.getTerminal(token, socid);
        }

        // The payment modes reply replaces the grid's adapter with the methods the user can tap.
        actionHandler.getPaymentModes(token);

        transfer_date = findViewById(R.id.transfer_date);
        transfer_time = findViewById(R.id.transfer_time);

        Date dateNow = new Date(System.currentTimeMillis());
        transfer_date.setText(DateHelper.DATE_FORMATTER.format(dateNow));
        transfer_time.setText(DateHelper.TIME_FORMATTER.format(dateNow));

        // Both fields point at the same Calendar. onDateSet changes its day fields and onTimeSet
        // changes its hour and minute, so makePayment reads one combined instant, and its seconds
        // stay those of the moment the screen opened.
        mDate = mTime = Calendar.getInstance();

        transfer_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try to parse the existing time
                long currentTimeInMillis = 0L;

                // If the label can't be parsed, the millis stay 0 and the picker opens at the hour
                // and minute of time zero in the device's time zone.
                try {
                    Date currentDate = DateHelper.TIME_FORMATTER.parse(transfer_time.getText().toString());
                    currentTimeInMillis = currentDate.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTimeInMillis);

                RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(CreateAndPaySalesInvoiceActivity.this)
                        .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

                timePickerDialog.show(getSupportFragmentManager(), "time_picker_dialog_fragment");
            }
        });

        transfer_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback as the time label: on a parse failure the picker is preselected at
                // time zero.
                long currentDateInMillis = 0L;

                try {
                    Date currentDate = DateHelper.DATE_FORMATTER.parse(transfer_date.getText().toString());
                    currentDateInMillis = currentDate.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error converting input dateNow to Date object");
                }

                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentDateInMillis);

                // Calendar.MONTH is zero-based, so March gives 2, and the value goes to the picker
                // unchanged.
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                CalendarDatePickerDialogFragment datePickerDialog = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(CreateAndPaySalesInvoiceActivity.this)
                        .setPreselectedDate(currentYear, currentMonth, currentDay);

                datePickerDialog.show(getSupportFragmentManager(), "date_picker_fragment");
            }
        });


        recyclerView = findViewById(R.id.recycler_view);

        // Starts with the still-empty arrayMethodsList so the grid has an adapter before
        // getPaymentModes answers. That reply swaps in a new adapter.
        paymentMethodAdapter = new PaymentMethodAdapter(arrayMethodsList, this, token);
        // Two columns of payment method tiles, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(paymentMethodAdapter);

    }

    /**
     * Gives the MPE and LIQ entries of arrayMethodsList their icons and enables them, and leaves
     * every other entry untouched. The Id argument is not read.
     */
    private void addPaymentModelImages(int Id) {
        for (PaymentMethodModel pm : arrayMethodsList) {
            if (pm.getCode().equals("MPE")) {
                pm.setImage(R.drawable.ic_phone_android_black_24dp);
                pm.enabled = true;
            } else if (pm.getCode().equals("LIQ")) {
                pm.setImage(R.drawable.ic_attach_money_black_24dp);
                pm.enabled = true;
            }
        }
    }


    /**
     * Returns the id of the first category in categoryList whose type and label both match, or -1
     * when none does.
     */
    private int getCategory(int catTypeId, String label) {
        for (CategoryModel cat : categoryList) {
            if (cat.getType() == catTypeId && cat.getLabel().equals(label)) {
                return cat.getId();
            }
        }

        return -1;
    }

    /**
     * Holds one payment amount, set from an invoice total. The constructor leaves
     * multicurrency_amount null.
     */
    public class InvoicePayment {
        Double amount;
        Double multicurrency_amount;

        public InvoicePayment(Double total_ttc) {
            amount = total_ttc;
        }
    }

    @Override
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        System.out.println("This is the result" + result);

        // Any reply whose success field is not 1 shows the server's msg and stops there, so no
        // later step of the invoice chain runs.
        if (result.get("success").getAsInt() != 1) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }

        switch (action) {
            case "getTerminal":
                // Only the first terminal is used. An empty array leaves terminal as it was.
                JsonArray resultsArray = result.get("value").getAsJsonArray();
                // Only the first terminal is used
                if (resultsArray.size() > 0) {
                    terminal = new TerminalModel();
                    JsonObject obj = resultsArray.get(0).getAsJsonObject();
                    terminal.setId(obj.get("id").getAsInt());
                    terminal.setFk_account_bank(obj.get("fk_account_bank").getAsInt());
                    terminal.setFk_account_cash(obj.get("fk_account_cash").getAsInt());
                    terminal.setFk_account_mpesa(obj.get("fk_account_mpesa").getAsInt());
                    terminal.setFk_entrpot(obj.get("fk_entrpot").getAsInt());
                    terminal.setFk_project(obj.get("fk_project").getAsInt());
                    terminal.setFk_soc(obj.get("fk_soc").getAsInt());
                    terminal.setRef(obj.get("ref").getAsString());
                }
                break;
            case "getPaymentModes":

                try {

                    JsonArray pmArray = result.get("value").getAsJsonArray();
                    ArrayList<PaymentMethodModel> paymentMethodModels = new ArrayList<>();
                    // Each mode is parsed, but only MPE and LIQ are kept, in server order. A reply
                    // listing LIQ, CHQ and MPE gives two tiles, LIQ and then MPE.
                    for (int j = 0; j < pmArray.size(); j++) {
                        PaymentMethodModel pm = new PaymentMethodModel();
                        pm.id = pmArray.get(j).getAsJsonObject().get("id").getAsInt();
                        pm.code = pmArray.get(j).getAsJsonObject().get("code").getAsString();
                        pm.label = pmArray.get(j).getAsJsonObject().get("label").getAsString();
                        pm.type = pmArray.get(j).getAsJsonObject().get("type").getAsInt();
                        // Modes start disabled, and only the two kept codes are switched on below.
                        pm.enabled = false;

                        if (pm.getCode().equals("MPE")) {
                            pm.setImage(R.drawable.ic_phone_android_black_24dp);
                            pm.enabled = true;
                            paymentMethodModels.add(pm);
                        } else if (pm.getCode().equals("LIQ")) {
                            pm.setImage(R.drawable.ic_attach_money_black_24dp);
                            pm.enabled = true;
                            paymentMethodModels.add(pm);

                        } else {
                            // Other codes get a placeholder icon but are not added to the list, so
                            // they never show as tiles.
                            pm.image = R.drawable.ic_do_not_disturb_on_black_24dp;

                        }

                    }
                    // A fresh adapter is built over the filtered list, and arrayMethodsList stays
                    // empty.
                    paymentMethodAdapter = new PaymentMethodAdapter(paymentMethodModels, this, token);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // This runs even if parsing threw. In that case the adapter keeps its earlier
                // value, at the least the empty one built in onCreate.
                recyclerView.setAdapter(paymentMethodAdapter);
                paymentMethodAdapter.notifyDataSetChanged();
                break;
            case "postInvoice":
                // The value of a postInvoice reply is the new invoice's id.
                int invoiceId = result.get("value").getAsInt();

                // With no terminal the chain stops here without a message, since validation needs
                // the terminal's fk_entrpot.
                if (terminal != null) {
                    actionHandler.validateInvoice(token, invoiceId, terminal.getFk_entrpot());
                }

                break;
            case "validateInvoice":
                JsonObject jsonInvoice = result.get("value").getAsJsonObject();
                // fill loads the validated invoice from JSON. The payment then uses that invoice's
                // own id, date, mode_reglement_id and fk_account.
                SalesInvoice inv = new SalesInvoice();
                inv.fill(jsonInvoice);

                ArrayList<InvoicePayment> arrayofamounts = new ArrayList<>();
                arrayofamounts.add(new InvoicePayment(inv.total_ttc));
                actionHandler.enterInvoicePayment(token, inv.id, inv.date, inv.mode_reglement_id, "yes", inv.fk_account);
                break;

            case "enterInvoicePayment":

                Log.d(TAG, result.toString());


                // LENGTH_INDEFINITE keeps the message on screen until the user taps Ok. param is
                // shown as the invoice number.
                Snackbar s = Snackbar.make(findViewById(android.R.id.content), "SalesInvoice# " + param + " successfully posted", Snackbar.LENGTH_INDEFINITE);
                s.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shared cart list and count are reset before the cart screen starts,
                        // so it opens empty, and finish takes this screen off the back stack.
                        CheckOutSalesInvoiceActivity.temparraylist.clear();
                        CartSalesInvoiceActivity.cart_count = 0;
                        startActivity(new Intent(CreateAndPaySalesInvoiceActivity.this, CartSalesInvoiceActivity.class));
                        finish();
                    }
                });
                s.show();
                break;
        }
    }


    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // This calendar is used only to format the picked day for the label, while the day itself
        // is stored in mDate.
        Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        transfer_date.setText(DateHelper.DATE_FORMATTER.format(cal.getTime()));
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // Year, month and day of zero are placeholders. Only the hour and minute are formatted for
        // the label and stored in mTime.
        Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        transfer_time.setText(DateHelper.TIME_FORMATTER.format(cal.getTime()));
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
    }

    /**
     * Builds the invoice and posts it. It needs a terminal and at least one cart line, and
     * otherwise shows a toast and posts nothing.
     */
    private void makePayment(PaymentMethodModel payModel) {
        if (terminal == null) {
            Toast.makeText(this, "SalesInvoice not created. Shop not set. Go to settings", Toast.LENGTH_SHORT).show();
            return;
        }

        if (CheckOutSalesInvoiceActivity.temparraylist.size() > 0) {
            salesInvoice = new SalesInvoice();
            // Joins the chosen date and time. A picked 5 March and 14:30 gives 14:30 on 5 March,
            // with the seconds of the screen's opening.
            Calendar cal = new GregorianCalendar(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH), mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE), mTime.get(Calendar.SECOND));

            salesInvoice.date = cal.getTime();
            salesInvoice.socid = socid;
            salesInvoice.cond_reglement_id = cond_reglement_id;
            salesInvoice.mode_reglement_id = payModel.getId();

            // Cash (LIQ) posts to the terminal's cash account, and any other code, here MPE, posts
            // to its fk_account_mpesa account.
            if (payModel.getCode().equals("LIQ")) {
                salesInvoice.fk_account = terminal.getFk_account_cash();
            } else {
                salesInvoice.fk_account = terminal.getFk_account_mpesa();
            }

            salesInvoice.fk_project = terminal.getFk_project();
            // The invoice lines refer to the shared cart list itself, the same list the final Ok
            // action clears.
            salesInvoice.lines = CheckOutSalesInvoiceActivity.temparraylist;
            actionHandler.postInvoice(token, salesInvoice);
        } else {
            Toast.makeText(this, "SalesInvoice not created. No items.  Please go back to cart and pick items", Toast.LENGTH_SHORT).show();
        }

    }

    // Adapter for the recyclerview
    public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {
        public final String TAG = "PaymentMethodAdapter";
        Context context;
        public ArrayList<PaymentMethodModel> paymentMethodModels;
        private String token;

        /**
         * Keeps the given list as its data, and getItemCount and binding read it directly.
         */
        public PaymentMethodAdapter(ArrayList<PaymentMethodModel> paymentMethodModels, Context context, String token) {
            this.paymentMethodModels = paymentMethodModels;
            this.context = context;
            this.token = token;
        }

        @Override
        public PaymentMethodAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.payment_methods_adapter_layout, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // position is copied into a local so the click listener can use it. That listener pays
            // with the model at that index when tapped.
            int position = i;
            viewHolder.methodName.setText(paymentMethodModels.get(position).getLabel());
            int imageResourceId = this.paymentMethodModels.get(position).getImage();
            int paymentModelId = paymentMethodModels.get(position).getId();

            viewHolder.methodImage.setImageDrawable(ContextCompat.getDrawable(context, imageResourceId));
            // Only the icon is clickable. Tapping it starts the payment for that method.
            viewHolder.methodImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makePayment(paymentMethodModels.get(position));
                }
            });
        }


        @Override
        public int getItemCount() {
            // Zero until the payment modes reply arrives, so the grid starts empty.
            return paymentMethodModels.size();
        }

        //inner class viewholder
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView methodImage;
            TextView methodName;

            /**
             * Looks up the icon and label views once per tile so binding can reuse them.
             */
            ViewHolder(View itemView) {
                super(itemView);
                methodImage = itemView.findViewById(R.id.android_gridview_image);
                methodName = itemView.findViewById(R.id.android_gridview_text);

            }
        }
    }

}
