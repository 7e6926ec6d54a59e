/*
 * Hosts the app's main screen. It reads the signed-in user, stored as JSON under "user" in the
 * default shared preferences, builds a fixed catalog that maps group names to menu entries and
 * their authorization lists, and keeps only the entries for groups the user belongs to. Those
 * entries fill a horizontal RecyclerView through MenuAdapter, which calls back into showMenu;
 * showMenu swaps the matching fragment into nav_content and passes the entry's authorizations
 * along. The options menu opens the tanks view or other screens, or logs out.
 */
package com.evnelia.icrm.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evnelia.icrm.R;
import com.evnelia.icrm.adapters.MenuAdapter;
import com.evnelia.icrm.models.Authorization;
import com.evnelia.icrm.models.MenuModel;
import com.evnelia.icrm.models.UserModel;
import com.evnelia.icrm.ui.business.POSFragment;
import com.evnelia.icrm.ui.business.SOSFragment;
import com.evnelia.icrm.ui.business.StocksAndMovementsFragment;
import com.evnelia.icrm.ui.business.TanksVisualFragment;
import com.evnelia.icrm.ui.common.InfoActivity;
import com.evnelia.icrm.ui.common.RemoteUserActivity;
import com.evnelia.icrm.ui.common.SettingsActivity;
import com.evnelia.icrm.ui.customer.BankingFragment;
import com.evnelia.icrm.ui.customer.ExpenseFragment;
import com.evnelia.icrm.ui.customer.InvoicesFragment;
import com.evnelia.icrm.ui.vendor.PurchaseInvoicesFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements MenuAdapter.MenuCallBack, so taps on menu entries arrive in showMenu.
 */
public class MainActivity extends AppCompatActivity implements MenuAdapter.MenuCallBack {
    private static final String TAG = "MainActivity";
    RecyclerView menuRecyclerView;
    MenuAdapter menuAdapter;
    /**
     * Entries shown to this user, filled by setupMenuForUser; after that call it always holds at
     * least one entry, because a placeholder is added when nothing matches.
     */
    ArrayList<MenuModel> userMenus;
    /**
     * Catalog of every group and its entries, rebuilt from scratch each time InitializeGroupMenu
     * runs.
     */
    ArrayList<GroupMenu> groupMenus;
    SharedPreferences settings;

    /**
     * Parsed from preferences in onCreate; stays null when no user JSON is stored.
     */
    private UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        menuRecyclerView = findViewById(R.id.menu_recycler_view);

        Gson gson = new Gson();
        String json = settings.getString("user", "");
        // The default returned for an absent key is checked here, so parsing is skipped when
        // nothing is stored.
        if(!json.equals("")){
            user = gson.fromJson(json, UserModel.class);
        }

        // Order matters: setupMenuForUser filters groupMenus, so the catalog must exist first, and
        // the adapter below is built from the userMenus that filtering produces.
        InitializeGroupMenu();
        setupMenuForUser();

        menuAdapter = new MenuAdapter(userMenus, this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        menuRecyclerView.setLayoutManager(layoutManager);
        menuRecyclerView.setAdapter(menuAdapter);

        // The tanks view is the initial content; the options menu can also bring it back.
        Fragment fragment = new TanksVisualFragment();
        loadFragment(fragment);
    }

    @Override
    public void showMenu(Context context, MenuModel menuModel) {
        Fragment fragment = null;
        switch (menuModel.getId()) {
            case R.id.menu_banking:
                fragment = new BankingFragment();
                break;
            case R.id.menu_expenses:
                fragment = new ExpenseFragment();
                break;
            case R.id.menu_invoices_purchases:
                fragment = new PurchaseInvoicesFragment();
                break;
            case R.id.menu_invoices_sales:
                fragment = new InvoicesFragment();
                break;
            case R.id.menu_orders_purchases:
                fragment = new POSFragment();
                break;
            case R.id.menu_orders_sales:
                fragment = new SOSFragment();
                break;
            case R.id.menu_stocks:
                fragment = new StocksAndMovementsFragment();
                break;
        }

        // Each fragment receives its entry's AuthorizationObject under the key AUTHO;
        // putSerializable requires that object to be Serializable.
        if(fragment != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("AUTHO", menuModel.getAuthorizationObject());
            fragment.setArguments(bundle);
        }

        loadFragment(fragment);

        setTitle(menuModel.getTitle());
    }

    /**
     * Replaces whatever occupies nav_content and returns whether a transaction was committed; a
     * null fragment is ignored and yields false.
     */
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.nav_content, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Builds four groups: Shop Attendants, Leo Shop Attendants, Agent and Driver. Each group gets
     * newly created MenuModel and Authorization objects, so no instance is shared between groups.
     * Group names are matched against the user's groups with exact, case-sensitive equals, so they
     * must be spelled identically.
     */
    public void InitializeGroupMenu(){

        groupMenus = new ArrayList<>();

        //Shop Attendants
        GroupMenu shop_attendants = new GroupMenu("Shop Attendants");
        // A fresh list per group is needed because setMenu stores the list itself; reusing and
        // clearing one list would also empty the groups already added.
        ArrayList<MenuModel> menuModels = new ArrayList<>();

        MenuModel poMenu = new MenuModel(R.id.menu_orders_purchases, R.drawable.ic_dashboard_black_24dp, "P Orders");
        // Authorizations are built either with a name only, or with a name, a menu item id and the
        // type MENU.
        ArrayList<Authorization> authorizations = new ArrayList<>(Arrays.asList(
                new Authorization("po_create"),
                new Authorization("po_delete", R.id.menu_purchase_order_delete, "MENU"),
                new Authorization("po_send", R.id.menu_purchase_order_send, "MENU")
        ));
        poMenu.setAuthorizationObject(new AuthorizationObject(authorizations));
        menuModels.add(poMenu);

        MenuModel piMenu = new MenuModel(R.id.menu_invoices_purchases, R.drawable.ic_dashboard_black_24dp, "P Invoices");
        ArrayList<Authorization> auth_pi = new ArrayList<>(Arrays.asList(
                new Authorization("pi_create"),
                new Authorization("pi_details", R.id.menu_details, "MENU"),
                new Authorization("pi_validate", R.id.menu_purchase_invoice_validate, "MENU"),
                new Authorization("pi_delete", R.id.menu_purchase_invoice_delete, "MENU")
        ));
        piMenu.setAuthorizationObject(new AuthorizationObject(auth_pi));
        menuModels.add(piMenu);

        MenuModel salesInvoiceMenu = new MenuModel(R.id.menu_invoices_sales, R.drawable.ic_baseline_dashboard_24, "Sales");
        authorizations = new ArrayList<>(Arrays.asList(
                new Authorization("si_create"),
                new Authorization("si_pay_cash", R.id.menu_sales_invoice_pay_cash, "MENU"),
                new Authorization("si_download", R.id.menu_sales_invoice_download, "MENU")
        ));
        salesInvoiceMenu.setAuthorizationObject(new AuthorizationObject(authorizations));
        menuModels.add(salesInvoiceMenu);

        MenuModel bankingMenu = new MenuModel(R.id.menu_banking, R.drawable.ic_account_balance_black_24dp, "Banking");
        ArrayList<Authorization> bankingAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("banking_create")
        ));
        bankingMenu.setAuthorizationObject(new AuthorizationObject(bankingAuthorizations));
        menuModels.add(bankingMenu);

        MenuModel expMenu = new MenuModel(R.id.menu_expenses, R.drawable.ic_explicit_black_24dp, "Expenses");
        ArrayList<Authorization> expenseAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("expense_create"),
                new Authorization("expense_delete", R.id.menu_expense_delete, "MENU")
        ));
        expMenu.setAuthorizationObject(new AuthorizationObject(expenseAuthorizations));
        menuModels.add(expMenu);

        MenuModel stockMenu = new MenuModel(R.id.menu_stocks, R.drawable.ic_baseline_menu_book_24, "Stocks");
        ArrayList<Authorization> stockAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("stock_correct"),
                new Authorization("stock_transfer"),
                new Authorization("stock_meter_reading")
        ));
        stockMenu.setAuthorizationObject(new AuthorizationObject(stockAuthorizations));
        menuModels.add(stockMenu);

        shop_attendants.setMenu(menuModels);

        groupMenus.add(shop_attendants);

        //Leo Shop Attendants
        shop_attendants = new GroupMenu("Leo Shop Attendants");
        // The group and list variables are reassigned to new objects rather than modified, because
        // the previous group still holds references to the old ones.
        menuModels = new ArrayList<>();

        ArrayList<Authorization> leoAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("so_create"),
                new Authorization("so_delete", R.id.menu_sales_order_delete, "MENU")
        ));
        MenuModel salesOrderMenu = new MenuModel(R.id.menu_orders_sales, R.drawable.ic_dashboard_black_24dp, "S Orders");
        salesOrderMenu.setAuthorizationObject(new AuthorizationObject(leoAuthorizations));
        menuModels.add(salesOrderMenu);

        // Sales, Banking, Expenses and Stocks repeat the Shop Attendants entries with the same ids
        // and authorizations, but as separate objects.
        salesInvoiceMenu = new MenuModel(R.id.menu_invoices_sales, R.drawable.ic_baseline_dashboard_24, "Sales");
        leoAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("si_create"),
                new Authorization("si_pay_cash", R.id.menu_sales_invoice_pay_cash, "MENU"),
                new Authorization("si_download", R.id.menu_sales_invoice_download, "MENU")
        ));
        salesInvoiceMenu.setAuthorizationObject(new AuthorizationObject(leoAuthorizations));
        menuModels.add(salesInvoiceMenu);

        bankingMenu = new MenuModel(R.id.menu_banking, R.drawable.ic_account_balance_black_24dp, "Banking");
        leoAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("banking_create")
        ));
        bankingMenu.setAuthorizationObject(new AuthorizationObject(leoAuthorizations));
        menuModels.add(bankingMenu);

        expMenu = new MenuModel(R.id.menu_expenses, R.drawable.ic_explicit_black_24dp, "Expenses");
        leoAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("expense_create"),
                new Authorization("expense_delete", R.id.menu_expense_delete, "MENU")
        ));
        expMenu.setAuthorizationObject(new AuthorizationObject(leoAuthorizations));
        menuModels.add(expMenu);

        stockMenu = new MenuModel(R.id.menu_stocks, R.drawable.ic_baseline_menu_book_24, "Stocks");
        leoAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("stock_correct"),
                new Authorization("stock_transfer"),
                new Authorization("stock_meter_reading")
        ));
        stockMenu.setAuthorizationObject(new AuthorizationObject(leoAuthorizations));
        menuModels.add(stockMenu);

        shop_attendants.setMenu(menuModels);

        groupMenus.add(shop_attendants);

        //Agents
        GroupMenu agents = new GroupMenu("Agent");
        menuModels = new ArrayList<>();

        salesOrderMenu = new MenuModel(R.id.menu_orders_sales, R.drawable.ic_dashboard_black_24dp, "Orders");
        ArrayList<Authorization> agentAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("so_create"),
                new Authorization("so_delete", R.id.menu_sales_order_delete, "MENU")
        ));
        salesOrderMenu.setAuthorizationObject(new AuthorizationObject(agentAuthorizations));
        menuModels.add(salesOrderMenu);

        // Agents see sales invoices under the title Invoices, with si_pay_mpesa in place of
        // si_create and si_pay_cash.
        salesInvoiceMenu = new MenuModel(R.id.menu_invoices_sales, R.drawable.ic_baseline_dashboard_24, "Invoices");
        agentAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("si_pay_mpesa", R.id.menu_sales_invoice_pay_mpesa, "MENU"),
                new Authorization("si_download", R.id.menu_sales_invoice_download, "MENU")
        ));
        salesInvoiceMenu.setAuthorizationObject(new AuthorizationObject(agentAuthorizations));
        menuModels.add(salesInvoiceMenu);

        agents.setMenu(menuModels);

        groupMenus.add(agents);

        //Drivers
        GroupMenu drivers = new GroupMenu("Driver");
        menuModels = new ArrayList<>();

        // Drivers get the same sales order id as agents, but only the so_mark_delivered and
        // so_create_invoice authorizations.
        salesOrderMenu = new MenuModel(R.id.menu_orders_sales, R.drawable.ic_dashboard_black_24dp, "Orders");
        ArrayList<Authorization> driverAuthorizations = new ArrayList<>(Arrays.asList(
                new Authorization("so_mark_delivered", R.id.menu_sales_order_mark_delivered, "MENU"),
                new Authorization("so_create_invoice", R.id.menu_sales_order_create_invoice, "MENU")
        ));
        salesOrderMenu.setAuthorizationObject(new AuthorizationObject(driverAuthorizations));
        menuModels.add(salesOrderMenu);

        drivers.setMenu(menuModels);

        groupMenus.add(drivers);

    }

    /**
     * Collects entries following the user's group order, then catalog order within each group. It
     * reads user.getGroups(), so it expects onCreate to have parsed a stored user first.
     */
    private void setupMenuForUser(){
        userMenus = new ArrayList<>();
        for (String group: user.getGroups()) {
            for (GroupMenu menu: groupMenus) {
                if(menu.getGroup().equals(group)){
                    for (MenuModel m : menu.getMenu()){
                        // The duplicate check relies on MenuModel equality. For groups [Agent,
                        // Driver], the loop adds Agent's Orders and Invoices, then skips Driver's
                        // Orders only if that equality treats it as the same entry as Agent's
                        // Orders.
                        if(!userMenus.contains(m)){
                            userMenus.add(m);
                        }
                    }
                }
            }
        }

        // With no matching group, the bar still shows a single Not Authorized entry; its menu_home
        // id has no case in showMenu, so tapping it opens nothing.
        if(userMenus.isEmpty()){
            MenuModel nullMenu = new MenuModel(R.id.menu_home, R.drawable.ic_baseline_error_24, "Not Authorized");
            userMenus.add(nullMenu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Every handled case still falls through to the superclass call, whose result is returned. The
     * navigation cases other than tanks finish this activity, so coming back means a new onCreate
     * that rebuilds the menus.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id){
            case R.id.action_tanks:
                Fragment fragment = new TanksVisualFragment();
                loadFragment(fragment);
                break;
            case R.id.action_change_pwd:
                Intent i = new Intent(this, ChangePassword.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_remote_server:
                i = new Intent(this, RemoteUserActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_settings:
                i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_info:
                startActivity(new Intent(this, InfoActivity.class));
                finish();
                break;
            case R.id.action_log_out:
                LogOut();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void LogOut(){
        // Each removal is committed synchronously, so the keys are gone before Sign_in starts.
        // remote_users lives in the separate ICRM_App_Preferences file; all other keys are in the
        // default preferences.
        settings.edit().remove("user").commit();
        getSharedPreferences("ICRM_App_Preferences", MODE_PRIVATE).edit().remove("remote_users").commit();
        settings.edit().remove("terminal").commit();
        settings.edit().remove("contact_id").commit();
        settings.edit().remove("socid").commit();
        settings.edit().remove("socname").commit();
        settings.edit().remove("shopname").commit();

        Intent i = new Intent(this, Sign_in.class);
        startActivity(i);
        finish();
    }

    /**
     * Pairs a group name, compared against the user's group strings, with the entries that group
     * grants. As an inner class, each instance holds a reference to the activity.
     */
    public class GroupMenu {
        private String group;
        private ArrayList<MenuModel> menu = new ArrayList<>();

        public GroupMenu(){}

        public GroupMenu(String group) {
            this.group = group;
        }

        public GroupMenu(String group, ArrayList<MenuModel> menu) {
            this.group = group;
            this.menu = menu;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        /**
         * Returns the stored list itself, so changes made through it affect the group.
         */
        public ArrayList<MenuModel> getMenu() {
            return menu;
        }

        public void setMenu(ArrayList<MenuModel> menu) {
            this.menu = menu;
        }

        @Override
        public String toString() {
            return "GroupMenu{" +
                    "group='" + group + '\'' +
                    ", menu=" + menu +
                    '}';
        }
    }
}
