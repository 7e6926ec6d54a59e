/*
 * Shows the expenses of the cash account bound to the terminal stored in preferences, and lets the
 * user delete one. onCreateView reads the saved user and terminal JSON, builds an ActionHandler
 * with this fragment as its callback, and requests expenses only when the cash account id is
 * positive. Results come back asynchronously to handleResult, which either rebuilds the adapter
 * from the returned list or confirms a deletion. Each row's popup menu sends a delete through
 * delete_expense to the same ActionHandler, so both requests share the token, actionHandler and
 * recyclerView set up in onCreateView.
 */
package com.evnelia.icrm.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evnelia.icrm.R;
import com.evnelia.icrm.core.MainActivity;
import com.evnelia.icrm.core.servers.ActionHandler;
import com.evnelia.icrm.core.servers.AsyncTaskComplete;
import com.evnelia.icrm.models.ExpenseModel;
import com.evnelia.icrm.models.TerminalModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.util.DateHelper;
import com.evnelia.icrm.ui.util.EmptyRecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ExpenseFragment extends Fragment implements AsyncTaskComplete {
    /**
     * Tag used for the Log calls in handleResult.
     */
    private final String TAG = "BankingFragment";
    /**
     * Parsed from a string preference; -1 when no "socid" key is stored.
     */
    int socid;
    /**
     * Stays 0 when no terminal is stored, which skips the expense request.
     */
    int fk_account_cash;
    /**
     * Session token taken from the stored user and sent with both the fetch and the delete
     * requests.
     */
    String token;
    UserModel user;
    ActionHandler actionHandler;
    SharedPreferences settings;
    EmptyRecyclerView recyclerView;
    /**
     * Null until the first successful getExpenses result; replaced by a new instance on each load.
     */
    ExpenseFragment.ExpensesAdapter adapter;
    /**
     * Formats amounts with the device locale's separators, e.g. 1234.5 shows as 1,234.5 in an
     * English locale.
     */
    DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_expenses, container, false);
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // The logged-in user is kept as JSON; its token and server address drive every request
        // below.
        user = gson.fromJson(json, UserModel.class);
        token = user.getToken();
        // The value is stored as text, so it is parsed here; a non-numeric value would throw
        // NumberFormatException.
        socid = Integer.valueOf(settings.getString("socid", "-1"));
        // start of action fetch terminal and check fk_account_cash
        gson = new Gson();
        json = settings.getString("terminal", "");
        // Gson returns null for an empty string, so a missing "terminal" key gives null and
        // fk_account_cash keeps its default.
        TerminalModel terminal = gson.fromJson(json, TerminalModel.class);
        if(terminal != null) {
            fk_account_cash = terminal.getFk_account_cash();
        }
        // Start of expense action flow
        actionHandler = new ActionHandler(user.getServer_logged_in(), getContext(), this);
        // fetch expenses only when the terminal is bound to a cash account
        if (fk_account_cash > 0) {
            // Asynchronous; the list arrives later in handleResult with action "getExpenses".
            actionHandler.getExpenses(token, fk_account_cash);
        }
        // end of action fetch terminal and check fk_account_cash
        // start of recycler view mgmt
        recyclerView = root.findViewById(R.id.recycler_view);
        // Rows do not change the RecyclerView's own size, so layout can skip remeasuring it.
        recyclerView.setHasFixedSize(true);
        // grid layout in landscape, linear layout otherwise
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Two columns of expense cards when the screen is wider than tall.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
        }
        // end of recycler view mgmt
        recyclerView.setEmptyView(root.findViewById(R.id.empty_view));
        // On first creation adapter is still null because the fetch has not returned; handleResult
        // attaches the real one.
        recyclerView.setAdapter(adapter);
        // start of FloatingActionButton impl
        FloatingActionButton fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ExpenseActivity; this fragment does not reload the list when it returns.
                Intent intent = new Intent(getActivity(), ExpenseActivity.class);
                startActivity(intent);
            }
        });
        // end of FloatingActionButton impl
        return root;
    }

    /**
     * ActionHandler callback for both requests. result must hold an integer "success"; on failure
     * a "msg" string is shown, and param carries the id for a deletion.
     */
    public void handleResult(JsonObject result, String action, String param) throws JSONException {
        int actionCode = 0;
        System.out.println("This is the result" + result);
        // Any value other than 1 shows the server message and returns, so neither the list nor the
        // delete confirmation is touched.
        if(result.get("success").getAsInt() != 1){
            Snackbar snackbar =  Snackbar.make(getActivity().findViewById(android.R.id.content), result.get("msg").getAsString(), Snackbar.LENGTH_LONG);
            snackbar.show();
            return;
        }
        // Maps the action name to a code: 0 for the list, 1 for a deletion, -1 for anything else,
        // which matches no case below and is ignored.
        switch(action) {
            case "deleteExpense" :
                actionCode = 1;
                break;
        case "getExpenses":
            actionCode = 0;
            break;
        default:
            actionCode = -1;
            break;
        }
        switch (actionCode) {
            case 0:
                // getExpenses
                try {
                    // "value" is an array of objects, each needing amount, id, label and ref.
                    JsonArray resultsArray = result.get("value").getAsJsonArray();
                    List<ExpenseModel> expenseModelList = new ArrayList<ExpenseModel>();
                    for (int j=0; j < resultsArray.size(); j=j+1){
                        ExpenseModel expense = new ExpenseModel();
                        JsonObject obj = resultsArray.get(j).getAsJsonObject();
                        expense.setAmount(obj.get("amount").getAsDouble());
                        expense.setId(obj.get("id").getAsInt());
                        expense.setLabel(obj.get("label").getAsString());
                        expense.setRef(obj.get("ref").getAsString());
                        // datep may be JSON null or an empty string; then the date stays unset and
                        // the row shows no date text from this expense.
                        if(!obj.get("datep").isJsonNull() && !obj.get("datep").getAsString().isEmpty()) {
                            // datep is in seconds while Date takes milliseconds, e.g. 60 becomes
                            // 60000 ms.
                            long timeSeconds = obj.get("datep").getAsLong();
                            Date epoch = new java.util.Date(timeSeconds*1000);
                            expense.setDatep(epoch);
                        }
                        expenseModelList.add(expense);
                    }
                    // A new adapter per load rather than updating the old list in place.
                    adapter = new ExpensesAdapter(getContext(),expenseModelList);
                } catch (Exception e) {
                    // A missing field or wrong type in any element aborts the whole parse, so no
                    // partial list is shown.
                    Log.e(TAG, e.getMessage(), e);
                }
                // If parsing threw before the first adapter was built, adapter is still null and
                // the list stays empty; after an earlier load, the old list stays on screen.
                recyclerView.setAdapter(adapter);
                if (adapter != null) adapter.notifyDataSetChanged();
                break;
            case 1 :
                // deleteExpense
                Log.d(TAG , result.toString() );
                // Stays on screen until dismissed; param is the identifier given for the deleted
                // expense.
                final Snackbar deletedSnackbar =   Snackbar.make(getActivity().findViewById(android.R.id.content), "Payment# "+ param + " deleted", Snackbar.LENGTH_INDEFINITE);
                deletedSnackbar.setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ok restarts MainActivity; the list in this fragment is not refreshed
                        // here.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                    }
                });
                deletedSnackbar.show();
                break;
        }
    }

    /**
     * Inner (non-static) class so rows can reach actionHandler, token and DECIMAL_FORMATTER of the
     * enclosing fragment.
     */
    public class ExpensesAdapter extends RecyclerView.Adapter<ExpensesAdapter.ExpenseViewHolder> {
        private List<ExpenseModel> expenseModelList;
        private Context mContext;

        public class ExpenseViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
            TextView tvLabel, tvDate, tvAmount, tvRef;
            ImageView optionsMenu;
            View colorStripView;
            /**
             * Rewritten on every bind, so after recycling the menu acts on the expense currently
             * shown in this row.
             */
            long Id;

            public ExpenseViewHolder(View view) {
                super(view);

                tvLabel = view.findViewById(R.id.tvLabel);
                tvDate = view.findViewById(R.id.tvDate);
                tvAmount = view.findViewById(R.id.tvAmount);
                tvRef= view.findViewById(R.id.tvRef);
                optionsMenu = view.findViewById(R.id.options_menu);
                colorStripView = view.findViewById(R.id.color_strip);

                // Set once per holder; Id is read only when a menu item is clicked, so it always
                // reflects the latest bind.
                optionsMenu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //creating a popup menu
                        PopupMenu popup = new PopupMenu(mContext, v);
                        //menu item clicks are handled by this holder
                        popup.setOnMenuItemClickListener(ExpenseViewHolder.this);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.expenses_context_menu, popup.getMenu());
                        //displaying the popup
                        popup.show();
                    }

                });

            }


            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_expense_delete:
                        delete_expense(Id);
                        return true;
                    default:
                        return false;
                }
            }

        }

        public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.expenses_list, parent, false);

            return new ExpenseViewHolder(itemView);
        }

        /**
         * Fills the row from the model at this position; tvDate is set only when the expense has a
         * date.
         */
        public void onBindViewHolder(ExpenseViewHolder holder, int position) {
            final ExpenseModel expense = expenseModelList.get(position);
            holder.Id = expense.getId();
            holder.tvLabel.setText(expense.getLabel());
            holder.tvRef.setText(expense.getRef());
            holder.tvAmount.setText(DECIMAL_FORMATTER.format(expense.getAmount()));
            if(expense.getDatep() != null) holder.tvDate.setText(DateHelper.DATE_FORMATTER.format(expense.getDatep().getTime()));

            // Every row gets the same blue strip regardless of the expense.
            holder.colorStripView.setBackgroundColor(Color.BLUE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item clicks do nothing
                }
            });

        }

        /**
         * Keeps the given context for the popup menu and the given list as the data source.
         */
        public ExpensesAdapter(Context mContext, List<ExpenseModel> expenseModelList) {
            this.mContext = mContext;
            this.expenseModelList = expenseModelList;
        }

        @Override
        public int getItemCount() {
            // With an empty list this is 0 and the empty view set in onCreateView is shown instead
            // of rows.
            return expenseModelList.size();
        }

        /**
         * Sends the delete request; the row stays in the list, and the outcome arrives in
         * handleResult as "deleteExpense".
         */
        public void delete_expense(long Id) {
            actionHandler.deleteExpense(token, Id);
        }


    }
}
